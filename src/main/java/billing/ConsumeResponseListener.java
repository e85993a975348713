package billing;

import com.android.billingclient.api.BillingResult;

public interface ConsumeResponseListener {
    /**
     * Receives the consume call's BillingResult with the token of the purchase it was asked to
     * consume.
     */
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
