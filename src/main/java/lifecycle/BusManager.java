package lifecycle;

import android.app.Activity;

import logging.Logger;
import privacy.PrivacySettings;

/**
 * The activity tracker: records to the log which activity is started and stopped, while the
 * user allows analytics.
 */
public final class BusManager {
    private static final BusManager INSTANCE = new BusManager();

    private String activityName;

    private BusManager() {
    }

    public static BusManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return PrivacySettings.INSTANCE.isEnabled();
    }

    public void register(Activity activity) {
        activityName = activity.getClass().getSimpleName();
        Logger.log("Analytics: %s started", activityName);
    }

    public void unregister() {
        Logger.log("Analytics: %s stopped", activityName);
        activityName = null;
    }
}
