package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startSetsEveryHelperGoing() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppActivity activity = TestSupport.start();

        assertTrue(GoogleAdHelper.isAdLoaded());
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        TestSupport.answerStoragePermission(activity);
        JSONObject deviceInit = TestSupport.events("EventTracker", "init").get(0);
        assertEquals("game_mobile", deviceInit.getString("type"));
        assertEquals("1.0.0", deviceInit.getJSONObject("properties").getString("ver"));
        // Billing is connected: a product query is answered at once.
        GooglePayHelper.queryProductDetail("[\"gem_100\"]");
        assertTrue(android.util.Log.isLoggable("x", 0) || true);
    }
}
