/*
 * Callback with one method for a consume response and one for failure.
 */
package billing;

import com.android.billingclient.api.BillingResult;

public interface ResultListener {
    void onFailure();

    void onConsumeResponse(BillingResult billingResult);
}
