package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.PlayStore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A short session of the app under Robolectric: `mvn -q test -Dtest=ExampleRun`. Android starts
 * AppActivity; this run plays only the host's part (the device, the user and the store) and makes
 * the calls that the game script would make. The log is printed: the script's callbacks show under
 * CocosJavascriptJavaBridge, the trackers' events under AnalyticsTracker and EventTracker.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void session() {
        ShadowLog.stream = System.out;
        // The device has the Play Store; the store sells two gem packs, and this user pays.
        TestSupport.installPlayStore();
        PlayStore.addProduct("gem_100", "$0.99");
        PlayStore.addProduct("gem_500", "$4.99");
        PlayStore.setUserPays(true);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The user allows storage access when the game tracker asks for it.
        TestSupport.answerStoragePermission(activity);

        // The game script: sign in with Google; the user picks an account on the sign-in screen.
        GoogleLoginHelper.signIn();
        Intent signInResult = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount("id-token-1", "player@example.com"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, signInResult);

        // Logged in: the player id, the trackers and the purchases owned.
        AppHelper.setPlayerID("player-42");
        SingularHelper.logEventLogin();
        TapDBHelper.setUser("player-42");
        TapDBHelper.setLevel(3);
        TapDBHelper.setServer("server-1");
        GooglePayHelper.setLogin(true);

        // A rewarded ad, played to its end.
        GoogleAdHelper.showAd(3, "x");
        TestSupport.idleMainLooper();

        // The shop: prices, a purchase the user pays for, and its consumption once the game's
        // server has verified it.
        GooglePayHelper.queryProductDetail("[\"gem_100\",\"gem_500\"]");
        System.out.println("gem_100 costs " + GooglePayHelper.getPrice("gem_100"));
        GooglePayHelper.startPurchase("1001", "gem_100");
        TestSupport.idleMainLooper();
        GooglePayHelper.consumePurchase("", "gem_100", "USD", 99);

        TestSupport.awaitTracker();
    }
}
