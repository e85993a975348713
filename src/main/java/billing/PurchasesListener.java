/*
 * Callback receiving a billing result with the raw list of purchases.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchasesListener {
    void onQueryResponse(BillingResult billingResult, List purchases);
}
