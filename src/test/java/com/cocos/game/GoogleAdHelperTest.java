/*
 * Robolectric tests of the rewarded-ad flow through GoogleAdHelper. A shown ad should award the
 * script with its number and custom data, report ad revenue to AnalyticsTracker and load the next
 * ad. A second show while one plays is dropped, custom data is escaped for the script, and a
 * failed load is retried five seconds later.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdHelperTest {
    @Test
    public void rewardedAdPaysRewardsAndReloads() throws Exception {
        TestSupport.start();
        assertTrue(GoogleAdHelper.isAdLoaded());

        GoogleAdHelper.showAd(3, "x");
        // Runs what the show posted to the main looper, so the award and the reload happen before
        // the assertions.
        TestSupport.idleMainLooper();

        assertEquals(Collections.singletonList("GoogleAdHelper.OnAdAward(3, 'x')"), TestSupport.scripts());
        JSONObject revenue = TestSupport.events("AnalyticsTracker", "ad_revenue").get(0).getJSONObject("attributes");
        assertEquals("AdMob", revenue.getString("ad_platform"));
        assertEquals("USD", revenue.getString("ad_currency"));
        // A delta of 0 demands exactly 0.012 as read back from the event's JSON.
        assertEquals(0.012, revenue.getDouble("ad_revenue"), 0);
        assertTrue(GoogleAdHelper.isAdLoaded());
    }

    @Test
    public void secondShowWhileShowingIsDropped() {
        TestSupport.start();

        GoogleAdHelper.showAd(1, "first");
        // Called before the looper runs, while the first ad is still showing, so only the first
        // award is expected.
        GoogleAdHelper.showAd(2, "second");
        TestSupport.idleMainLooper();

        assertEquals(Collections.singletonList("GoogleAdHelper.OnAdAward(1, 'first')"), TestSupport.scripts());
    }

    @Test
    public void customDataIsEscapedForTheScript() {
        TestSupport.start();

        GoogleAdHelper.showAd(4, "it's \"q\" \\ \n");
        TestSupport.idleMainLooper();

        // Traced: each ' becomes \', each " becomes \", a backslash becomes two backslashes and a
        // newline becomes backslash-n, so the data fits inside the single-quoted script argument.
        assertEquals("GoogleAdHelper.OnAdAward(4, 'it\\'s \\\"q\\\" \\\\ \\n')", TestSupport.scripts().get(0));
    }

    @Test
    public void failedLoadRetriesAfterFiveSeconds() {
        TestSupport.start();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the reload after the ad fails; the original network info is kept
        // to restore later.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The ad plays; the load after its dismissal fails, so there is nothing to show next.
        GoogleAdHelper.showAd(5, "last");
        TestSupport.idleMainLooper();
        assertFalse(GoogleAdHelper.isAdLoaded());
        // No ad is loaded now, so this show should do nothing and the script list still holds only
        // the first award.
        GoogleAdHelper.showAd(6, "none");
        TestSupport.idleMainLooper();
        assertEquals(Collections.singletonList("GoogleAdHelper.OnAdAward(5, 'last')"), TestSupport.scripts());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // 4999 ms is one short of the five-second retry delay, so still no ad; the next
        // millisecond reaches it and, with the network restored, the retried load succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(GoogleAdHelper.isAdLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(GoogleAdHelper.isAdLoaded());
    }
}
