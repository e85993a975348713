package identity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UserKeyHelper {
    /**
     * A key derived from the advertising id and the Android id, so the same ids give the same key.
     * Either may be null; with neither there is nothing to derive from, and the key is random.
     */
    public static String buildKey(String advertisingId, String androidId) {
        if (advertisingId == null && androidId == null) {
            return UUID.randomUUID().toString();
        }
        String ids = advertisingId + "|" + androidId;
        return UUID.nameUUIDFromBytes(ids.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
