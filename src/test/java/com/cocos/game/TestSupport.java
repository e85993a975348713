package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android would and reads what reached the game script and the trackers.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Puts the Play Store app on the device, which the billing client needs to connect.
     */
    public static void installPlayStore() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
    }

    public static AppActivity start() {
        installPlayStore();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Grants the storage permission that the game tracker asks for and forwards the answer until
     * the tracker has gone on with its start.
     */
    public static void answerStoragePermission(AppActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        await(() -> {
            activity.onRequestPermissionsResult(154, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            return !events("EventTracker", "init").isEmpty();
        });
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The scripts the game script got through the engine's bridge.
     */
    public static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * The events named name that a tracker delivered as log lines under tag.
     */
    public static List<JSONObject> events(String tag, String name) {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type != Log.INFO) {
                continue;
            }
            try {
                JSONObject event = new JSONObject(item.msg);
                if (event.getString("name").equals(name)) {
                    events.add(event);
                }
            } catch (JSONException e) {
                throw new AssertionError(item.msg, e);
            }
        }
        return events;
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
