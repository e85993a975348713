/*
 * Robolectric tests of Google sign-in through GoogleLoginHelper. Sign-in, re-sign-in and bind each
 * start the sign-in screen for a result under their own request code; the activity forwards the
 * result, which becomes a script call with the account's ID token and email, or a failure call
 * when no account comes back. answerSignIn plays Android's part in returning that result.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginHelperTest {
    /**
     * Builds the result Intent the sign-in screen would give, carrying the account under
     * GoogleSignIn.EXTRA_ACCOUNT.
     */
    private static Intent account(String idToken, String email) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, new GoogleSignInAccount(idToken, email));
    }

    /**
     * Hands the sign-in screen's result back to the activity, as Android does when it closes.
     */
    private static int answerSignIn(AppActivity activity, Intent result) {
        // Takes the next activity started for a result; its request code lets a test tell which
        // flow started it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        return started.requestCode;
    }

    @Test
    public void signInResignInAndBindReachTheScript() {
        AppActivity activity = TestSupport.start();

        GoogleLoginHelper.signIn();
        // Expected request codes: 1001 for sign-in, 1002 for re-sign-in and 1003 for bind.
        assertEquals(1001, answerSignIn(activity, account("token-1", "ann@example.com")));
        GoogleLoginHelper.resignIn();
        assertEquals(1002, answerSignIn(activity, account("token-2", "ann@example.com")));
        GoogleLoginHelper.bind();
        assertEquals(1003, answerSignIn(activity, account("token-3", "ann@example.com")));

        assertEquals(Arrays.asList(
                "GoogleLoginHelper.OnSignIn(\"token-1\",\"ann@example.com\");",
                "GoogleLoginHelper.OnResignIn(\"token-2\",\"ann@example.com\");",
                "GoogleLoginHelper.OnBind(\"token-3\",\"ann@example.com\");"), TestSupport.scripts());
    }

    @Test
    public void resultWithoutAccountFails() {
        AppActivity activity = TestSupport.start();

        GoogleLoginHelper.signIn();
        // A null result Intent and an Intent without the account extra are both expected to end in
        // a failure call.
        answerSignIn(activity, null);
        GoogleLoginHelper.resignIn();
        answerSignIn(activity, new Intent());
        GoogleLoginHelper.bind();
        answerSignIn(activity, null);

        assertEquals(Arrays.asList(
                "GoogleLoginHelper.OnSignInFailed()",
                "GoogleLoginHelper.OnResignInFailed();",
                "GoogleLoginHelper.OnBindFailed();"), TestSupport.scripts());
    }

    @Test
    public void otherRequestCodesAreIgnored() {
        AppActivity activity = TestSupport.start();

        // The answer goes to this activity, started with request code 7, which no login flow owns,
        // so nothing should reach the script.
        activity.startActivityForResult(new Intent("other"), 7);
        answerSignIn(activity, account("token", "ann@example.com"));

        assertTrue(TestSupport.scripts().isEmpty());
    }

    @Test
    public void tokenAndEmailAreEscapedForTheScript() {
        AppActivity activity = TestSupport.start();

        GoogleLoginHelper.signIn();
        answerSignIn(activity, account("a\"b\\c", "it's\n"));

        // Traced: the token a"b\c becomes a\"b\\c, and the email's quote and newline become \' and
        // \n, so both fit inside double-quoted script arguments.
        assertEquals("GoogleLoginHelper.OnSignIn(\"a\\\"b\\\\c\",\"it\\'s\\n\");", TestSupport.scripts().get(0));
    }
}
