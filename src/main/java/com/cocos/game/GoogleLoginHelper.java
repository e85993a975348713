/*
 * Runs Google Sign-In for a Cocos game and reports each outcome to the JavaScript side. init
 * stores the activity, and onCreate builds the sign-in client on the UI thread, asking for an ID
 * token for WEB_CLIENT_ID and the email. signIn, resignIn and bind all launch the same sign-in
 * intent and differ only in request code. The activity must forward its results to
 * onActivityResult, which reads the account from the returned intent and, by request code,
 * evaluates the matching success or failure script on the game thread.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public class GoogleLoginHelper {
    private static final String TAG = GoogleLoginHelper.class.getSimpleName();
    /**
     * Held weakly so the helper does not keep the activity alive; getActivity then yields null and
     * callers return early.
     */
    private static WeakReference<Activity> sActivity;                                                   // 静态引用
    /**
     * Set by initSDK and used by the three launch methods, so onCreate must have run before any
     * sign-in starts.
     */
    private static GoogleSignInClient sGoogleSignInClient;

    /**
     * Each request code selects which JavaScript callback receives the result; onActivityResult
     * ignores any other code.
     */
    private static final int RC_BIND = 1003;                                                            // 绑定
    private static final int RC_RESIGN_IN = 1002;                                                       // 重连
    private static final int RC_SIGN_IN = 1001;                                                         // 登录

    private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    // Escapes a value for use inside a quoted JS string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        // Backslashes are replaced first so the escapes added for quotes and line breaks are not
        // doubled; for example the email a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Runs on the UI thread via bind and is identical to _signIn and _resignIn apart from RC_BIND.
     */
    private static void _bind() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        Log.d(TAG, "GoogleLoginHelper._bind: startActivityForResult started");
        Intent signInIntent = sGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_BIND);
    }

    private static void _resignIn() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        Log.d(TAG, "GoogleLoginHelper._resignIn: startActivityForResult started");
        Intent signInIntent = sGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_RESIGN_IN);
    }

    private static void _signIn() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        Log.d(TAG, "GoogleLoginHelper._signIn: startActivityForResult started");
        Intent signInIntent = sGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void bind() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _bind();
            }
        });
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    /**
     * Maps the request code to an argument-free failure callback; for example 1002 gives
     * GoogleLoginHelper.OnResignInFailed(). An unknown code is only logged, and no script runs.
     */
    private static void handleFailed(final int requestCode) {
        Log.d(TAG, "GoogleLoginHelper.handleFailed: requestCode[" + requestCode + "]");
        String script;
        if (requestCode == RC_SIGN_IN) {
            script = "GoogleLoginHelper.OnSignInFailed()";

        } else if (requestCode == RC_RESIGN_IN) {
            script = "GoogleLoginHelper.OnResignInFailed();";

        } else if (requestCode == RC_BIND) {
            script = "GoogleLoginHelper.OnBindFailed();";

        } else {
            Log.w(TAG, "GoogleLoginHelper.handleFailed: invalid requestCode[" + requestCode + "]");
            return;
        }

        final String callbackScript = script;
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(callbackScript);
            }
        });
    }

    /**
     * The token is logged only as redacted or null. Both values go inside double quotes, so a null
     * token or email reaches JavaScript as the quoted text null; for example, RC_BIND with email
     * a"b@x gives OnBind("<token>","a\"b@x").
     */
    private static void handleResult(GoogleSignInAccount account, final int requestCode) {
        String idToken = account.getIdToken();
        String eMail = account.getEmail();
        Log.d(TAG, "GoogleLoginHelper.handleResult: " +
                "requestCode[" + requestCode + "], idToken[" + (idToken != null ? "<redacted>" : "null") + "], eMail[" + eMail + "]");
        String script;
        if (requestCode == RC_SIGN_IN) {
            script = "GoogleLoginHelper.OnSignIn(\"" + escapeJs(idToken) + "\",\"" + escapeJs(eMail) + "\");";

        } else if (requestCode == RC_RESIGN_IN) {
            script = "GoogleLoginHelper.OnResignIn(\"" + escapeJs(idToken) + "\",\"" + escapeJs(eMail) + "\");";

        } else if (requestCode == RC_BIND) {
            script = "GoogleLoginHelper.OnBind(\"" + escapeJs(idToken) + "\",\"" + escapeJs(eMail) + "\");";

        } else {
            Log.w(TAG, "GoogleLoginHelper.handleResult: invalid requestCode[" + requestCode + "]");
            return;
        }

        final String callbackScript = script;
        // The script is evaluated on the game thread, not on the thread that delivered the
        // activity result.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(callbackScript);
            }
        });
    }

    public static void init(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);
    }

    /**
     * requestIdToken is what lets account.getIdToken in handleResult return a token, and
     * requestEmail is what fills getEmail.
     */
    private static void initSDK() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        Log.d(TAG, "GoogleLoginHelper.initSDK: started");

        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(WEB_CLIENT_ID)
                .requestEmail()
                .build();

        sGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        Log.d(TAG, "GoogleLoginHelper.initSDK: ended");
    }

    /**
     * Must be called from the activity's own result handler; results with other request codes are
     * ignored here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "GoogleLoginHelper.onActivityResult: " +
                "requestCode[" + requestCode + "], resultCode[" + resultCode + "], intent: " + data);

        if (requestCode == RC_SIGN_IN
                ||requestCode == RC_RESIGN_IN
                || requestCode == RC_BIND) {
            try {
                // getResult throws ApiException when sign-in did not succeed; every catch branch
                // sends the failure callback, so an error in the lookup or in handleResult still
                // reaches the game.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleResult(account, requestCode);
            } catch (ApiException e) {
                Log.d(TAG, "GoogleLoginHelper.onActivityResult: getResult failed, ApiException:", e);
                handleFailed(requestCode);
            } catch (Exception e) {
                Log.d(TAG, "GoogleLoginHelper.onActivityResult: getResult failed, Exception:", e);
                handleFailed(requestCode);
            } catch (Throwable e) {
                Log.d(TAG, "GoogleLoginHelper.onActivityResult: getResult failed, Throwable:", e);
                handleFailed(requestCode);
            }
        }
    }

    /**
     * Call after init; it posts client creation to the UI thread.
     */
    public static void onCreate() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSDK();
            }
        });
    }

    /**
     * Posts the re-sign-in launch to the UI thread and returns; the result arrives later through
     * onActivityResult.
     */
    public static void resignIn() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _resignIn();
            }
        });
    }

    /**
     * Posts the sign-in launch to the UI thread; the game hears back through OnSignIn or
     * OnSignInFailed.
     */
    public static void signIn() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _signIn();
            }
        });
    }
}
