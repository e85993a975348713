package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (not served): an ad that failed to load.
 */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
