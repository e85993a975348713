package com.cocos.game;

import android.app.Activity;

import java.lang.ref.WeakReference;

import identity.InstallIdHelper;

public class ThinkingDataHelper {
    private static WeakReference<Activity> sActivity;

    public static void init(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    /**
     * This install's distinct id: made on first use and kept, so it stays the same across starts.
     */
    public static String getDistinctID() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return InstallIdHelper.getInstallId(activity);
    }
}
