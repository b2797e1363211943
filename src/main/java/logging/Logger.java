/*
 * Static wrappers around android.util.Log, all under one tag. logError, logException and error
 * share a single path. Formatted messages pass through format, and the throwable overloads hand
 * the throwable to Log so its stack trace is logged.
 */
package logging;

import android.util.Log;

/**
 * The app's logger: messages (format strings with their arguments) and throwables go to
 * android.util.Log under one tag.
 */
public final class Logger {
    private static final String TAG = "Museum";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void log(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void logFormat(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void logError(String format, Object... args) {
        error(format, args);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logWarning(Throwable t) {
        Log.w(TAG, t);
    }

    public static void d(Throwable t) {
        Log.d(TAG, String.valueOf(t), t);
    }

    private static String format(String format, Object... args) {
        // String.format runs only when arguments are given, so a plain message such as "100% done"
        // is logged as it is instead of being read as a format.
        return args.length == 0 ? format : String.format(format, args);
    }
}
