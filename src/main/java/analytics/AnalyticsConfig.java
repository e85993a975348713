package analytics;

/**
 * Settings for AnalyticsTracker.init; the secret would sign requests to a collector, and none is
 * configured here. Each with* method changes this config and returns it.
 */
public class AnalyticsConfig {
    final String apiKey;
    String customUserId;
    boolean loggingEnabled;
    int logLevel;

    public AnalyticsConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }

    public AnalyticsConfig withCustomUserId(String customUserId) {
        this.customUserId = customUserId;
        return this;
    }

    /**
     * Lets the tracker log its own progress to logcat.
     */
    public AnalyticsConfig withLoggingEnabled() {
        this.loggingEnabled = true;
        return this;
    }

    /**
     * The lowest android.util.Log priority of the tracker's own messages that is written.
     */
    public AnalyticsConfig withLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
