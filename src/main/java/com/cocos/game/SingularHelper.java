/*
 * Reports analytics through AnalyticsTracker. init stores the activity, and initSDK configures the
 * tracker with the key pair and, as custom user ID, the distinct ID from ThinkingDataHelper. The
 * log methods forward ad revenue, purchase revenue and named events. Every event-building method
 * ends in logEvent(String, JSONObject). That method adds player ID, distinct ID, a running
 * sequence number and a Unix timestamp in seconds on the UI thread, then sends the event. Most
 * calls do nothing once the activity is gone.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdValue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AdRevenueJson;
import analytics.AnalyticsAttribute;
import analytics.AnalyticsConfig;
import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

public class SingularHelper {
    private static final String TAG = SingularHelper.class.getSimpleName();

    private static final String SDK_KEY = "YOUR_SDK_KEY";
    private static final String SDK_SECRET = "YOUR_SDK_SECRET";

    private static WeakReference<Activity> sActivity;
    /**
     * Sequence number shared by all events. fillEvent increments it before storing it, so the
     * first event in a process gets 1.
     */
    private static int sSN;

    public static void init(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);
    }

    public static void initSDK() {
        Activity activity = SingularHelper.getActivity();
        if (activity == null) {
            return;
        }

        // The distinct ID read here becomes the tracker's custom user ID at init; setCustomUserID
        // can replace it later.
        String taDistinctID = ThinkingDataHelper.getDistinctID();
        Log.d(TAG, "SingularHelper.initSDK: Singular.init started, taDistinctID[" + taDistinctID + "]");

        AnalyticsConfig config = new AnalyticsConfig(SDK_KEY, SDK_SECRET)
                .withCustomUserId(taDistinctID)
                .withLoggingEnabled()
                .withLogLevel(1);

        AnalyticsTracker.init(activity, config);
        Log.d(TAG, "SingularHelper.initSDK: Singular.init ended");
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    public static void logAdmobPaidEvent(final AdValue adValue) {
        Activity activity = SingularHelper.getActivity();
        if (activity == null) {
            return;
        }

        Log.d(TAG, "SingularHelper.logAdmobPaid: Singular.adRevenue started");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRevenueJson adRevenueJson = new AdRevenueJson(
                        "AdMob",
                        adValue.getCurrencyCode(),
                        adValue.getValueMicros() / 1000000.0);
                AnalyticsTracker.adRevenue(adRevenueJson);
            }
        });
    }

    /**
     * Called from GooglePayHelper after a consume succeeds.
     */
    public static void logPurchase(final String productID, final String currency, final int price, final Purchase purchase) {
        Activity activity = SingularHelper.getActivity();
        if (activity == null) {
            return;
        }

        // price is read as hundredths of the currency unit: 499 becomes 4.99.
        final double amount = price / 100.0;
        Log.d(TAG, "SingularHelper.logPurchase: Singular.revenue started, productID[" + productID + "], currency[" + currency + "], price[" + price + "], amount[" + amount + "]");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.revenue(currency, amount, purchase);
            }
        });
    }

    public static void logEvent(String eventName) {
        JSONObject att = new JSONObject();
        logEvent(eventName, att);
    }

    public static void logEvent(final String eventName, final String eventKey, final String eventValue) {
        JSONObject att = new JSONObject();

        try {
            att.put(eventKey, eventValue);
        } catch (JSONException e) {
            Log.e(TAG, "SingularHelper.logEvent: att.put failed, eventName[" + eventName + "], eventKey[" + eventKey + "], Exception: " + e);
        }
        logEvent(eventName, att);
    }

    /**
     * att is filled and sent later on the UI thread, so any changes the caller makes to att after
     * this call are part of what is sent.
     */
    public static void logEvent(final String eventName, final JSONObject att) {
        Activity activity = SingularHelper.getActivity();
        if (activity == null) {
            return;
        }

        Log.d(TAG, "SingularHelper.logEvent: Singular.eventJSON started, eventName[" + eventName + "]");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If filling fails, the error is logged and the event is still sent with
                    // whatever fields were added before the failure.
                    fillEvent(att);
                } catch (JSONException e) {
                    Log.e(TAG, "SingularHelper.logEvent: fillEvent failed, eventName[" + eventName + "], Exception: " + e);
                }
                AnalyticsTracker.eventJSON(eventName, att);
            }
        });
    }

    /**
     * Fields are added in a fixed order. A throw skips the remaining fields, including the
     * sequence increment if it comes earlier.
     */
    private static void fillEvent(JSONObject att) throws JSONException {
        String playerID = AppHelper.getPlayerID();
        att.put("player_id", playerID);

        String taDistinctID = ThinkingDataHelper.getDistinctID();
        att.put("ta_id", taDistinctID);

        att.put("sn", ++sSN);

        // Milliseconds divided by 1000 give whole seconds, so 1,700,000,123,456 becomes
        // 1,700,000,123.
        long timeStamp = System.currentTimeMillis() / 1000;
        att.put("stamp", timeStamp);
    }

    public static void setCustomUserID(String uuid) {
        Log.d(TAG, "SingularHelper.setCustomUserId: " + uuid);
        AnalyticsTracker.setCustomUserId(uuid);
    }

    public static void logEventScriptError(String gameVersion, String buildVersion, String value) {
        JSONObject att = new JSONObject();

        try {
            att.put("game_version", gameVersion);
        } catch (JSONException e) {
            Log.e(TAG, "SingularHelper.logEventScriptError: att.put failed, gameVersion["+gameVersion+"], Exception: " + e);
        }

        try {
            att.put("build_version", buildVersion);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Caps the text at 450 characters: a 600-character value is cut to its first 450, and a
        // 10-character value is kept whole.
        int valueLength = value.length();
        if (valueLength > 450) {
            valueLength = 450;
        }
        value = value.substring(0, valueLength);
        try {
            att.put("value", value);
        } catch (JSONException e) {
            Log.e(TAG, "SingularHelper.logEventScriptError: att.put failed, value["+value+"], Exception: " + e);
        }

        logEvent("ScriptError", att);
    }

    public static void logEventTARegistration() {
        JSONObject att = new JSONObject();
        String playerID = AppHelper.getPlayerID();
        try {
            att.put("ta_account_id", playerID);
        } catch (JSONException e) {
            Log.e(TAG, "SingularHelper.logEventTARegistration: att.put failed, ta_account_id["+playerID+"], Exception: " + e);
        }
        String taDistinctID = ThinkingDataHelper.getDistinctID();
        try {
            att.put("ta_distinct_id", taDistinctID);
        } catch (JSONException e) {
            Log.e(TAG, "SingularHelper.logEventTARegistration: att.put failed, ta_distinct_id["+taDistinctID+"], Exception: " + e);
        }

        logEvent("ta_registration", att);
    }

    public static void logEventJson(final String eventName, String eventJson) {
        Gson gson = new Gson();
        // eventJson must parse to a JSON object. The Gson tree is turned back into text and parsed
        // as an org.json JSONObject because logEvent takes that type.
        JsonObject item = gson.fromJson(eventJson, JsonElement.class).getAsJsonObject();
        JSONObject att = null;

        try {
            att = new JSONObject(item.toString());
            logEvent(eventName, att);
        } catch (JSONException e) {
            Log.e(TAG, "SingularHelper.logEvent: att.put failed, eventName[" + eventName + "], eventJson[" + eventJson + "], Exception: " + e);
        }
    }

    public static void logEventLogin() {
        JSONObject att = new JSONObject();
        try {
            // The login event carries one attribute: success set to true.
            att.put(AnalyticsAttribute.sngAttrSuccess.toString(), true);
        } catch (JSONException e) {
            Log.e(TAG, "SingularHelper.logEventLogin: att.put failed, eventKey["+ AnalyticsAttribute.sngAttrSuccess.toString()+"], Exception: " + e);
        }
        logEvent(AnalyticsEvent.sngLogin.toString(), att);
    }
}
