package analytics;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;
import util.Utils;

/**
 * Checks and builds each analytics event: its name, the custom user id and its attributes. No
 * collector endpoint is configured for this app, so each event is delivered as one line of JSON
 * to logcat under the tag AnalyticsTracker.
 */
public class AnalyticsTracker {
    private static final String TAG = AnalyticsTracker.class.getSimpleName();
    private static final Logger logger = Logger.create(TAG);

    private static AnalyticsConfig sConfig;
    private static String sPackageName;

    /**
     * Events sent before init are dropped.
     */
    public static synchronized void init(Context context, AnalyticsConfig config) {
        sConfig = config;
        sPackageName = context.getPackageName();
        debug("init: package[" + sPackageName + "], customUserId[" + config.customUserId + "]");
    }

    public static synchronized void setCustomUserId(String customUserId) {
        if (sConfig == null) {
            Log.w(TAG, "setCustomUserId: not initialized");
            return;
        }
        sConfig.customUserId = customUserId;
    }

    public static void eventJSON(String name, JSONObject attributes) {
        deliver(name, attributes);
    }

    /**
     * Dropped with an error unless the platform, currency and revenue are all present.
     */
    public static void adRevenue(AdRevenueJson adRevenue) {
        if (!adRevenue.hasRequiredKeys()) {
            logger.error("adRevenue: missing ad_platform, ad_currency or ad_revenue, dropped", null);
            return;
        }
        deliver("ad_revenue", adRevenue);
    }

    /**
     * Sends an in-app purchase with its receipt, so the purchase can be verified later.
     */
    public static void revenue(String currency, double amount, Purchase purchase) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("pcc", currency);
            attributes.put("r", amount);
            attributes.put("is_revenue_event", true);
            attributes.put("receipt", purchase.b());
            attributes.put("receipt_signature", purchase.f());
        } catch (JSONException e) {
            logger.error("Error in constructing revenue data", e);
            return;
        }
        deliver("revenue", attributes);
    }

    private static synchronized void deliver(String name, JSONObject attributes) {
        if (sConfig == null) {
            Log.w(TAG, "event dropped, not initialized: " + name);
            return;
        }
        if (Utils.isEmpty(name)) {
            Log.w(TAG, "event dropped, no name");
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("app_key", sConfig.apiKey);
            event.put("package", sPackageName);
            event.put("custom_user_id", sConfig.customUserId);
            event.put("attributes", attributes);
        } catch (JSONException e) {
            logger.error("Error in constructing event " + name, e);
            return;
        }
        Log.i(TAG, event.toString());
    }

    private static void debug(String message) {
        if (sConfig.loggingEnabled && sConfig.logLevel <= Log.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
