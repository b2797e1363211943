/*
 * Builds the player's user-agent string from the app name, the installed package's version name
 * and the Android release.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class AppUtils {

    private AppUtils() {
    }

    /** The user agent the player sends: "name/version (Linux;Android release)". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the agent is still built, with "?" in the version slot.
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
