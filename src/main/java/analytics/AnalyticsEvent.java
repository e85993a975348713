package analytics;

/**
 * Like AnalyticsAttribute, toString returns the stored key rather than the constant name.
 */
public enum AnalyticsEvent {
    sngLogin("sng_login");

    private final String value;

    AnalyticsEvent(String v) {
        value = v;
    }

    @Override
    public String toString() {
        return value;
    }
}
