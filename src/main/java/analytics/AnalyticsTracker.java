package analytics;

import logging.Logger;
import privacy.PrivacySettings;

/**
 * Records each analytics event with its parameters to the log, only while the user allows
 * analytics (PrivacySettings).
 */
public final class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public void track(AnalyticsEvent event) {
        if (PrivacySettings.INSTANCE.isEnabled()) {
            Logger.log("Analytics: %s %s", event.getClass().getSimpleName(), event.getParams());
        }
    }
}
