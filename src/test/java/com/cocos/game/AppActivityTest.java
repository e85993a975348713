/*
 * Checks that TestSupport.start brings up AppActivity with its helpers working together, one
 * observable result each: a loaded ad, a queried price, the device tracker's init and an analytics
 * event.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startSetsEveryHelperGoing() throws Exception {
        AppActivity activity = TestSupport.start();

        assertTrue(GoogleAdHelper.isAdLoaded());

        PlayStore.addProduct("gem_100", "$0.99");
        GooglePayHelper.queryProductDetail("[\"gem_100\"]");
        assertEquals("$0.99", GooglePayHelper.getPrice("gem_100"));

        JSONObject deviceInit = TestSupport.events("EventTracker", "init").get(0);
        assertEquals("game_mobile", deviceInit.getString("type"));
        // The device tracker's init event carries the app's version name, 1.0.0 in this test
        // build.
        assertEquals("1.0.0", deviceInit.getJSONObject("properties").getString("ver"));

        SingularHelper.logEvent("start");
        JSONObject event = TestSupport.events("AnalyticsTracker", "start").get(0);
        // Events logged through SingularHelper are expected to carry the install's distinct id as
        // the custom user id.
        assertEquals(ThinkingDataHelper.getDistinctID(), event.getString("custom_user_id"));
    }
}
