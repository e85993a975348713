/*
 * Callback receiving a billing result with a raw list of history records.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchaseHistoryListener {
    void onQueryResponse(BillingResult billingResult, List records);
}
