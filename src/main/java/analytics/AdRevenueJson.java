/*
 * Builds the JSON payload for one ad revenue event and checks that it is usable. The constructor
 * writes the platform, currency and amount, some of them under two keys, and sets two flags to
 * true. hasRequiredKeys then verifies the three core keys before the payload is relied on.
 */
package analytics;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;
import util.Utils;

public class AdRevenueJson extends JSONObject {
    private static final Logger logger = Logger.create(AdRevenueJson.class.getSimpleName());
    private final String[] requiredKeys = new String[]{"ad_platform", "ad_currency", "ad_revenue"};

    public AdRevenueJson(String adPlatform, String adCurrency, double adRevenue) {
        try {
            this.put("ad_platform", adPlatform);
            this.put("ad_currency", adCurrency);
            this.put("ad_revenue", adRevenue);
            this.put("r", adRevenue);
            this.put("pcc", adCurrency);
            this.put("is_admon_revenue", true);
            this.put("is_revenue_event", true);
            this.put("ad_mediation_platform", adPlatform);
        } catch (JSONException e) {
            logger.error("Error in constructing ad data", e);
        }
    }

    boolean hasRequiredKeys() {
        for (String key : requiredKeys) {
            try {
                if (!this.has(key) || Utils.isEmpty(this.get(key).toString())) {
                    return false;
                }
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }
}
