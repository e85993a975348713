package tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the events of one identity type (a device or a user) of one tracker store. The identity is
 * the key of the last init and is kept in the app's preferences, so a later start is ready at
 * once. No collector endpoint is configured for this app, so each event is delivered as one line
 * of JSON to logcat under the tag EventTracker.
 */
class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();

    private SharedPreferences preferences;
    private String storeName;
    private String moduleName;
    private String identifyType;
    private String identity;

    /**
     * debug is accepted for the callers' signature and changes nothing here.
     */
    void init(Context context, String storeName, String moduleName, String identifyType, boolean debug) {
        this.preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        this.storeName = storeName;
        this.moduleName = moduleName;
        this.identifyType = identifyType;
        this.identity = preferences.getString(identityKey(), null);
    }

    private String identityKey() {
        return identifyType + "_identity";
    }

    /**
     * True once an init with a key has given this tracker an identity, in this start or an
     * earlier one.
     */
    boolean isReady() {
        return identity != null;
    }

    String getIdentity() {
        return identity;
    }

    void reportInit(JSONObject properties) {
        report("init", properties);
    }

    /**
     * Makes key this tracker's identity, keeps it, and sends the init under it.
     */
    void reportInitWithKey(String key, JSONObject properties) {
        identity = key;
        preferences.edit().putString(identityKey(), key).commit();
        report("init", properties);
    }

    void reportUserCount(JSONObject properties) {
        report("user_count", properties);
    }

    /**
     * Events are dropped until the tracker has an identity.
     */
    void report(String name, JSONObject properties) {
        if (!isReady()) {
            Log.w(TAG, "event dropped, no identity yet: " + identifyType + " " + name);
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("store", storeName);
            event.put("module", moduleName);
            event.put("type", identifyType);
            event.put("identity", identity);
            event.put("name", name);
            event.put("properties", properties);
        } catch (JSONException e) {
            Log.e(TAG, "event dropped, not built: " + name, e);
            return;
        }
        Log.i(TAG, event.toString());
    }
}
