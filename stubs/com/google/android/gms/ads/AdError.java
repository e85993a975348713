package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served): an error of an ad.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
