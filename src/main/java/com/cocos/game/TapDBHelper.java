/*
 * Forwards app lifecycle events and player profile data to GameTracker. init stores the activity.
 * onCreate initializes the tracker on the UI thread with the client ID, the channel name google
 * and the app's version name. onResume and onStop report activity start and stop. The setters pass
 * level, server, name and user ID through, using AppHelper's player ID where needed.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

import tracker.GameTracker;

public class TapDBHelper {
    private static final String TAG = TapDBHelper.class.getSimpleName();

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";

    private static WeakReference<Activity> sActivity;

    /**
     * Passes permission results straight to the tracker, unchanged.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static Activity getActivity() {
        // Dereferences sActivity with no null check, so init has to run first.
        return sActivity.get();
    }

    public static void init(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);

    }

    public static void onCreate() {
        Activity activity = TapDBHelper.getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TapDBHelper.initSDK();
            }
        });
    }

    private static void initSDK() {
        Activity activity = TapDBHelper.getActivity();
        if (activity == null) {
            return;
        }
        String versionName = AppHelper.GetPackageVersionName();
        Log.d(TAG, "TapDBHelper.initSDK: TapDB.init started, versionName[" + versionName + "]");
        GameTracker.init(activity, CLIENT_ID, "google", versionName, true);
        Log.d(TAG, "TapDBHelper.initSDK: TapDB.init ended");
    }

    public static void onResume() {
        Activity activity = TapDBHelper.getActivity();
        if (activity == null) {
            return;
        }
        // Reported as an activity start on every resume and paired with the stop reported in
        // onStop.
        GameTracker.onActivityStarted(activity);
    }

    public static void onStop() {
        Activity activity = TapDBHelper.getActivity();
        if (activity == null) {
            return;
        }
        GameTracker.onActivityStopped(activity);
    }

    public static void setLevel(int level) {
        Log.d(TAG, "TapDBHelper.setLevel: TapDB.setLevel, level[" + level + "]");
        GameTracker.setLevel(level);
    }

    public static void setName(String name) {
        Log.d(TAG, "TapDBHelper.setName: TapDB.setName, name[" + name + "]");
        // Uses AppHelper's player ID with fixed anonymous type, unknown gender and 0. setUser
        // makes the same call with an empty name in place of name.
        GameTracker.setUser(AppHelper.getPlayerID(), GameTracker.UserType.TGTTypeAnonymous, GameTracker.Gender.TGTSexUnknown, 0, name);
    }

    public static void setServer(String server) {
        Log.d(TAG, "TapDBHelper.setServer: TapDB.setServer, server[" + server + "]");
        GameTracker.setServer(server);
    }

    public static void setUser(String userID) {
        Log.d(TAG, "TapDBHelper.setUser: TapDB.setUser, userID[" + userID + "]");
        // The caller supplies the user ID here, while setName always sends AppHelper's player ID.
        GameTracker.setUser(userID, GameTracker.UserType.TGTTypeAnonymous, GameTracker.Gender.TGTSexUnknown, 0, "");
    }


}
