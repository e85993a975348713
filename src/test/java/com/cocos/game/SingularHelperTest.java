/*
 * Checks through Robolectric that SingularHelper's event calls reach the AnalyticsTracker log with
 * filled attributes: the player ID, the ThinkingData distinct ID, a running sequence number and a
 * stamp in seconds. Each test first calls TestSupport.start, which clears the shadow log, and then
 * reads the logged events back as JSON by name. The tests also cover the 450-character cut of
 * script-error values, caller attributes being overwritten, and ad revenue being dropped when its
 * first argument is empty or its currency is empty or null.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import analytics.AdRevenueJson;
import analytics.AnalyticsTracker;

@RunWith(RobolectricTestRunner.class)
public class SingularHelperTest {
    /**
     * Returns the attributes of the one event logged under name. It fails, with the name as
     * message, when there is none or more than one, so each name may be logged only once per test.
     */
    private static JSONObject attributes(String name) throws Exception {
        List<JSONObject> events = TestSupport.events("AnalyticsTracker", name);
        assertEquals(name, 1, events.size());
        return events.get(0).getJSONObject("attributes");
    }

    @Test
    public void eventsCarryThePlayerAndTheirOrder() throws Exception {
        TestSupport.start();
        // Read before any event is logged, to compare with each event's ta_id and with the custom
        // user ID that events carry until setCustomUserID runs.
        String distinctID = ThinkingDataHelper.getDistinctID();
        AppHelper.setPlayerID("p1");
        // Taken in seconds, like the stamp attribute, and before the first event, so every stamp
        // must fall between this and the time of the check.
        long before = System.currentTimeMillis() / 1000;

        SingularHelper.logEvent("plain");
        SingularHelper.logEvent("keyed", "k", "v");
        SingularHelper.logEvent("object", new JSONObject().put("k", 2));
        SingularHelper.logEventJson("json", "{\"k\":1}");
        SingularHelper.logEventScriptError("1.2.0", "42", "boom");
        SingularHelper.logEventTARegistration();
        SingularHelper.logEventLogin();
        SingularHelper.setCustomUserID("u9");
        SingularHelper.logEvent("after");

        // These are the names as logged, in call order. logEventScriptError,
        // logEventTARegistration and logEventLogin log under ScriptError, ta_registration and
        // sng_login.
        List<String> names = Arrays.asList("plain", "keyed", "object", "json", "ScriptError", "ta_registration", "sng_login", "after");
        int firstSN = attributes("plain").getInt("sn");
        for (int i = 0; i < names.size(); i++) {
            JSONObject event = TestSupport.events("AnalyticsTracker", names.get(i)).get(0);
            JSONObject attributes = event.getJSONObject("attributes");
            assertEquals("p1", attributes.getString("player_id"));
            assertEquals(distinctID, attributes.getString("ta_id"));
            // sn rises by one per event in call order across all the helper's methods. For
            // example, if plain got 5, after must have 12.
            assertEquals(firstSN + i, attributes.getInt("sn"));
            assertTrue(attributes.getLong("stamp") >= before && attributes.getLong("stamp") <= System.currentTimeMillis() / 1000);
            // The first seven events, up to sng_login (i = 6), carry the distinct ID as custom
            // user ID. Only after, which is logged once setCustomUserID("u9") has run, carries u9.
            assertEquals(i < 7 ? distinctID : "u9", event.getString("custom_user_id"));
        }
        assertEquals("v", attributes("keyed").getString("k"));
        assertEquals(2, attributes("object").getInt("k"));
        assertEquals(1, attributes("json").getInt("k"));
        JSONObject scriptError = attributes("ScriptError");
        // The three arguments must land in game_version, build_version and value, in that order.
        assertEquals("1.2.0|42|boom", scriptError.getString("game_version") + "|" + scriptError.getString("build_version") + "|" + scriptError.getString("value"));
        assertEquals("p1|" + distinctID, attributes("ta_registration").getString("ta_account_id") + "|" + attributes("ta_registration").getString("ta_distinct_id"));
        assertTrue(attributes("sng_login").getBoolean("sng_attr_success"));
    }

    @Test
    public void scriptErrorValueIsCutAt450Characters() throws Exception {
        TestSupport.start();
        // Holds 451 'a' characters, one over the limit.
        String longValue = new String(new char[451]).replace('\0', 'a');

        SingularHelper.logEventScriptError("1", "1", longValue);
        String sent = attributes("ScriptError").getString("value");
        // Clears the first ScriptError, so that attributes() finds exactly one when the cut value
        // is sent again.
        ShadowLog.clear();
        SingularHelper.logEventScriptError("1", "1", sent);

        assertEquals(longValue.substring(0, 450), sent);
        // A value of exactly 450 characters goes through unchanged.
        assertEquals(sent, attributes("ScriptError").getString("value"));
    }

    @Test
    public void callerAttributesAreOverwrittenByTheFilledOnes() throws Exception {
        TestSupport.start();
        AppHelper.setPlayerID("p2");

        // The caller's JSON gives all four filled keys false values and adds one key of its own.
        SingularHelper.logEventJson("spoof", "{\"player_id\":\"x\",\"ta_id\":\"x\",\"sn\":-1,\"stamp\":-1,\"own\":\"kept\"}");

        JSONObject attributes = attributes("spoof");
        assertEquals("p2", attributes.getString("player_id"));
        assertEquals(ThinkingDataHelper.getDistinctID(), attributes.getString("ta_id"));
        // This only checks that sn and stamp were replaced by positive values, not what those
        // values are.
        assertTrue(attributes.getInt("sn") > 0 && attributes.getLong("stamp") > 0);
        assertEquals("kept", attributes.getString("own"));
    }

    @Test
    public void adRevenueWithoutItsRequiredKeysIsDropped() throws Exception {
        TestSupport.start();

        // Each of these three events lacks a required key: the first argument is empty, the
        // currency is empty, or the currency is null.
        AnalyticsTracker.adRevenue(new AdRevenueJson("", "USD", 0.5));
        AnalyticsTracker.adRevenue(new AdRevenueJson("AdMob", "", 0.5));
        AnalyticsTracker.adRevenue(new AdRevenueJson("AdMob", null, 0.5));
        assertTrue(TestSupport.events("AnalyticsTracker", "ad_revenue").isEmpty());

        AnalyticsTracker.adRevenue(new AdRevenueJson("AdMob", "EUR", 0.5));
        // The currency is logged under ad_currency.
        assertEquals("EUR", attributes("ad_revenue").getString("ad_currency"));
    }
}
