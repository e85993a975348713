/*
 * Callback receiving a billing result with a raw list of product details.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface SkuDetailsListener {
    void onQueryResponse(BillingResult billingResult, List details);
}
