package com.google.android.gms.internal.play_billing;

import android.util.Log;

/**
 * Stand-in for Google Play Billing's internal logger: zzk writes a warning.
 */
public final class zzb {
    public static void zzk(String tag, String message) {
        Log.w(tag, message);
    }
}
