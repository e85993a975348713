package com.cocos.game;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Holds what the game script tells about the player, and the app's own version.
 */
public class AppHelper {
    private static final String TAG = AppHelper.class.getSimpleName();

    private static WeakReference<Activity> sActivity;

    /**
     * Set by the game script after login; empty until then.
     */
    private static String sPlayerID = "";

    public static void init(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    public static void setPlayerID(String playerID) {
        Log.d(TAG, "AppHelper.setPlayerID: playerID[" + playerID + "]");
        sPlayerID = playerID;
    }

    public static String getPlayerID() {
        return sPlayerID;
    }

    /**
     * The versionName of this package, or "" when it cannot be read.
     */
    public static String GetPackageVersionName() {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "AppHelper.GetPackageVersionName: failed", e);
            return "";
        }
    }
}
