/*
 * Tests GameTracker's rules through TapDBHelper and an app started by TestSupport. It covers which
 * calls are dropped, when level events carry cost_time, how the set of logged users is stored,
 * restored and capped, and when a session ends. Each test waits on the tracker's executor before
 * reading the EventTracker log, since the tracker does its work there. daysBetween is private and
 * is reached by reflection.
 */
package tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.cocos.game.AppActivity;
import com.cocos.game.TapDBHelper;
import com.cocos.game.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTrackerTest {
    /**
     * This is the preference key of the logged-user list. The refusal test writes a Base64-encoded
     * serialized set under it.
     */
    private static final String LOGGED_USERS_KEY = "__TyrantdbGameTracker_YOUR_CLIENT_ID_LoggedUsers__";

    private static List<JSONObject> events(String name) {
        return TestSupport.events("EventTracker", name);
    }

    private static List<Object> values(String name, String key) throws Exception {
        List<Object> values = new ArrayList<>();
        for (JSONObject event : events(name)) {
            values.add(event.getJSONObject("properties").opt(key));
        }
        return values;
    }

    /**
     * Sets the user and waits until the tracker has handled it, so the events that follow are
     * logged in order.
     */
    private static void setUser(String userID) {
        TapDBHelper.setUser(userID);
        TestSupport.awaitTracker();
    }

    @Test
    public void earlyAndInvalidCallsAreDropped() throws Exception {
        TestSupport.start();

        // No user is set yet, so these level and server calls are dropped and neither level 1 nor
        // s0 is logged.
        TapDBHelper.setLevel(1);
        TapDBHelper.setServer("s0");
        // An empty user ID and a user ID of 257 characters are both refused.
        TapDBHelper.setUser("");
        TapDBHelper.setUser(new String(new char[257]).replace('\0', 'u'));
        setUser("u1");
        // After login, a negative level, an empty server and a 257-character server are all
        // refused, while level 0 and s1 are kept.
        TapDBHelper.setLevel(-1);
        TapDBHelper.setServer("");
        TapDBHelper.setServer(new String(new char[257]).replace('\0', 's'));
        TapDBHelper.setLevel(0);
        TapDBHelper.setServer("s1");
        TestSupport.awaitTracker();

        // Only u1 got in: the device init and u1's, and u1's two logins.
        assertEquals(2, events("init").size());
        assertEquals(2, events("login").size());
        // Only level 0 is logged, so 0 is a valid level and -1 is not.
        assertEquals(Arrays.asList(0), values("level", "level"));
        assertEquals(Arrays.asList("s1"), values("server", "server"));
    }

    @Test
    public void costTimeOnlyForAOneLevelStep() throws Exception {
        TestSupport.start();
        setUser("u1");

        // The steps are 4 (the first), 6 (+2), 7 (+1), 7 (0) and 9 (+2), so only the +1 step is
        // timed.
        for (int level : new int[]{4, 6, 7, 7, 9}) {
            TapDBHelper.setLevel(level);
        }
        TestSupport.awaitTracker();

        List<Boolean> timed = new ArrayList<>();
        for (Object costTime : values("level", "cost_time")) {
            timed.add(costTime != null);
        }
        assertEquals(Arrays.asList(false, false, true, false, false), timed);
    }

    @Test
    public void loggedUsersAreKeptAcrossRestarts() throws Exception {
        // With external storage mounted, the list is also written there, so it survives when the
        // preferences are cleared below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.start();
        setUser("u1");
        assertEquals(Arrays.asList(1), values("user_count", "user_count"));

        // Without the default preferences the list comes from the external store.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        TestSupport.start();
        setUser("u1");
        // u1 is already in the restored list, so only u2 logs a user_count, and its count is 2.
        setUser("u2");
        assertEquals(Arrays.asList(2), values("user_count", "user_count"));

        // Without the external store the list comes from the default preferences.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TestSupport.start();
        setUser("u2");
        // With storage removed, u2 is found in the preferences and u3 brings the count to 3.
        setUser("u3");
        assertEquals(Arrays.asList(3), values("user_count", "user_count"));
    }

    @Test
    public void loggedUsersAreCappedAt100() throws Exception {
        TestSupport.start();

        // Logs in 101 distinct users, u0 to u100.
        for (int i = 0; i <= 100; i++) {
            setUser("u" + i);
        }

        List<Object> userCounts = values("user_count", "user_count");
        // Only the first 100 new users log a user_count; the 101st logs none, and the count stops
        // at 100.
        assertEquals(100, userCounts.size());
        assertEquals(100, userCounts.get(99));
    }

    @Test
    public void storedUsersOfAForeignClassAreRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A plain LinkedHashSet holding u1, which is not the class the tracker accepts from
            // the store.
            out.writeObject(new LinkedHashSet<>(Arrays.asList("u1")));
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LOGGED_USERS_KEY, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        TestSupport.start();

        setUser("u1");

        // The stored set was refused, so u1 counts as a new user and the count starts again at 1.
        assertEquals(Arrays.asList(1), values("user_count", "user_count"));
    }

    @Test
    public void sessionGoesOnWhileAnotherActivityRuns() throws Exception {
        ActivityController<AppActivity> app = TestSupport.launch();
        TestSupport.answerStoragePermission(app.get());

        // Another activity starts before the game activity stops, so not all activities are
        // stopped and the session is kept.
        GameTracker.onActivityStarted(Robolectric.buildActivity(Activity.class).setup().get());
        app.pause().stop();
        TestSupport.awaitTracker();

        assertFalse(ShadowLog.getLogsForTag("TyrantdbGameTracker").stream().anyMatch(item -> item.msg.equals("all activities stopped.")));
    }

    @Test
    public void daysBetweenCountsCalendarDaysInUtcPlus8() throws Exception {
        // daysBetween is private and static; invoke boxes its long result, so the expected values
        // are written as Long.
        Method daysBetween = GameTracker.class.getDeclaredMethod("daysBetween", long.class, long.class);
        daysBetween.setAccessible(true);
        long hour = 3600000L;

        // Midnight in UTC+8 after the epoch falls at 16:00 UTC, so 16 hours minus 1 ms is still
        // day 0 and 16 hours is day 1.
        assertEquals(0L, daysBetween.invoke(null, 0L, 16 * hour - 1));
        assertEquals(1L, daysBetween.invoke(null, 0L, 16 * hour));
        // 72 hours from 08:00 UTC+8 on day 0 ends at 08:00 three calendar days later, which gives
        // 3.
        assertEquals(3L, daysBetween.invoke(null, 0L, 72 * hour));
        // An end before the start gives 0 here, not -1.
        assertEquals(0L, daysBetween.invoke(null, 16 * hour, 0L));
    }
}
