package advertising;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdHelper {
    private static final String TAG = AdvertisingIdHelper.class.getSimpleName();

    public static class AdvertisingIdInfo {
        private final String id;

        AdvertisingIdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Asks Google Play services for the advertising id. Blocks, so it must not run on the main
     * thread. Returns null when Play services cannot tell it.
     */
    public static AdvertisingIdInfo getInfo(Context context) {
        try {
            return new AdvertisingIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (Exception e) {
            Log.w(TAG, "getInfo: advertising id unavailable: " + e);
            return null;
        }
    }
}
