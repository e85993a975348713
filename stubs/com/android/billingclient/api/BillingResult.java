package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing: the answer to a billing call. b() is the response code.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
