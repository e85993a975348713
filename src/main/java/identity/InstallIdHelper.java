package identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallIdHelper {
    private static final String PREFS_NAME = "install_id";
    private static final String KEY = "install_id";

    /**
     * A random UUID made on first use and kept in the app's preferences, so it lasts until the app
     * is uninstalled or its data cleared.
     */
    public static synchronized String getInstallId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String installId = preferences.getString(KEY, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY, installId).commit();
        }
        return installId;
    }
}
