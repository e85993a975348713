package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads (not served): there are no mediation adapters to report on.
 */
public class InitializationStatus {
}
