package privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvatec.museum.application.MuseumApplication;

/**
 * The user's analytics switch (More entry 15), stored in the data privacy preferences.
 */
public final class PrivacySettings {
    public static final PrivacySettings INSTANCE = new PrivacySettings();

    private static final String KEY_ANALYTICS = "Analytics";

    private PrivacySettings() {
    }

    /** Whether the user allows analytics; allowed until switched off. */
    public boolean isEnabled() {
        return prefs(MuseumApplication.getContext()).getBoolean(KEY_ANALYTICS, true);
    }

    public void setEnabled(Context appContext, boolean enabled, Context context) {
        prefs(appContext).edit().putBoolean(KEY_ANALYTICS, enabled).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("DATA PRIVACY", Context.MODE_PRIVATE);
    }
}
