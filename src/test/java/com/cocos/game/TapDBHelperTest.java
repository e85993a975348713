/*
 * Drives TapDBHelper through a launched AppActivity and checks the events the game tracker logs
 * under EventTracker, each of which has a type and an identity. The tracker holds back its device
 * init until the storage permission is answered. After that it reports users, names, levels and
 * servers. It ends a play session once the app has been in the background for 30 seconds.
 * Identities are compared as one space-separated string of type:identity pairs built from the
 * logged events.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import identity.UserKeyHelper;

@RunWith(RobolectricTestRunner.class)
public class TapDBHelperTest {
    private static List<JSONObject> events(String name) {
        return TestSupport.events("EventTracker", name);
    }

    /**
     * Joins the events as type:identity pairs separated by spaces, e.g. "game_mobile:K
     * game_user:u1", so one assert checks both order and count.
     */
    private static String identities(List<JSONObject> events) throws Exception {
        StringBuilder identities = new StringBuilder();
        for (JSONObject event : events) {
            identities.append(event.getString("type")).append(':').append(event.getString("identity")).append(' ');
        }
        return identities.toString().trim();
    }

    /**
     * Sets the ANDROID_ID that Settings.Secure returns on the Robolectric device, which feeds the
     * expected device key.
     */
    private static void setAndroidId(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @Test
    public void trackerReportsDeviceUserLevelAndServer() throws Exception {
        setAndroidId("android-1");
        TestSupport.installPlayStore();
        AppActivity activity = TestSupport.launch().get();
        TestSupport.await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Gives the tracker time to act, so the test can check that nothing is sent before the
        // permission is answered.
        Thread.sleep(300);
        assertTrue(events("init").isEmpty());

        TestSupport.answerStoragePermission(activity);
        // This is the expected device identity, built by UserKeyHelper from null and the Android
        // ID set above.
        String deviceKey = UserKeyHelper.buildKey(null, "android-1");
        JSONObject device = events("init").get(0);
        assertEquals("game_mobile:" + deviceKey, identities(events("init")));
        assertEquals(ThinkingDataHelper.getDistinctID(), device.getJSONObject("properties").getString("install_uuid"));

        TapDBHelper.setUser("u1");
        AppHelper.setPlayerID("p1");
        TapDBHelper.setName("Ann");
        TapDBHelper.setLevel(4);
        TapDBHelper.setLevel(5);
        TapDBHelper.setServer("s1");
        // The setters hand their work to the tracker's executor, so the test waits until it has
        // done all of it before reading the log.
        TestSupport.awaitTracker();

        List<JSONObject> inits = events("init");
        // AppHelper.setPlayerID also logs in a user, so p1 gets a user init just as u1 does.
        assertEquals("game_mobile:" + deviceKey + " game_user:u1 game_user:p1", identities(inits));
        // The user init sent for u1 has the placeholder name "undefined", while the one for p1 has
        // Ann.
        assertEquals("undefined", inits.get(1).getJSONObject("properties").getString("user_name"));
        assertEquals("Ann", inits.get(2).getJSONObject("properties").getString("user_name"));
        // Each user login is followed by a login under the device identity, so two users give four
        // login events.
        assertEquals("game_user:u1 game_mobile:" + deviceKey + " game_user:p1 game_mobile:" + deviceKey, identities(events("login")));
        assertEquals("u1", events("login").get(1).getJSONObject("properties").getString("user_id"));
        List<JSONObject> userCounts = events("user_count");
        // The second user_count is 2, because u1 and p1 are both counted as logged users.
        assertEquals(2, userCounts.get(1).getJSONObject("properties").getInt("user_count"));
        List<JSONObject> levels = events("level");
        // levels.get(1) is the step from 4 to 5, a single-level step, so it carries cost_time.
        assertEquals(5, levels.get(1).getJSONObject("properties").getInt("level"));
        assertTrue(levels.get(1).getJSONObject("properties").has("cost_time"));
        assertEquals("s1", events("server").get(0).getJSONObject("properties").getString("server"));

        // A later start: the device keeps the identity it got, whatever its ids are now.
        setAndroidId("android-2");
        // start clears the log, so only this start's init is read.
        TestSupport.start();
        assertEquals("game_mobile:" + deviceKey, identities(events("init")));
    }

    @Test
    public void sessionEndsAfterThirtySecondsAway() throws Exception {
        TestSupport.installPlayStore();
        ActivityController<AppActivity> app = TestSupport.launch();
        TestSupport.answerStoragePermission(app.get());
        TapDBHelper.setUser("u1");
        // Lets more than a second pass after login, so the session's play_time can reach 1.
        Thread.sleep(1100);

        app.pause().stop();
        // Coming back shortly after going to the background continues the session instead of
        // ending it.
        app.restart().start().resume();
        TestSupport.await(() -> ShadowLog.getLogsForTag("TyrantdbGameTracker").stream().anyMatch(item -> item.msg.equals("session continue.")));

        app.pause().stop();
        // Stays in the background for the full 30 seconds, so the session end fires.
        Thread.sleep(30000);
        // The session end logs two play_game events. The first is under game_user:u1, and the
        // second holds the play_time.
        TestSupport.await(() -> events("play_game").size() == 2);
        assertEquals("game_user:u1", identities(events("play_game").subList(0, 1)));
        assertTrue(events("play_game").get(1).getJSONObject("properties").getLong("play_time") >= 1);
    }
}
