package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tracker.GameTracker;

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

    /**
     * Starts the app on a device with the Play Store, where the user allows storage access.
     */
    public static AppActivity start() {
        installPlayStore();
        AppActivity activity = launch().get();
        answerStoragePermission(activity);
        return activity;
    }

    /**
     * Starts the app as Android would, as in a new process: the game tracker of an earlier start
     * in this JVM is stopped and forgotten, and so is what it logged.
     */
    public static ActivityController<AppActivity> launch() {
        try {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) trackerField("executor").get(null);
            Thread sessionTimer = (Thread) trackerField("sessionTimer").get(null);
            if (executor != null) {
                executor.shutdownNow();
                executor.awaitTermination(10, TimeUnit.SECONDS);
            }
            if (sessionTimer != null) {
                sessionTimer.interrupt();
                sessionTimer.join();
            }
            for (String name : new String[]{"executor", "permissionSemaphore", "sessionTimer", "sessionEnd",
                    "userTracker", "lastLevel", "levelStartTime"}) {
                trackerField(name).set(null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLog.clear();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Waits until the game tracker has done all that it was asked so far.
     */
    public static void awaitTracker() {
        try {
            ((ThreadPoolExecutor) trackerField("executor").get(null)).submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field trackerField(String name) throws NoSuchFieldException {
        Field field = GameTracker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Grants the storage permission that the game tracker asks for and forwards the answer until
     * the tracker has sent the device init of the latest launch.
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
        await(condition, 10);
    }

    public static void await(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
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
