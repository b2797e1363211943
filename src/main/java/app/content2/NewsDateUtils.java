package app.content2;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the content are "yyyy-MM-dd"; they are shown in the device locale's medium format.
 */
public final class NewsDateUtils {

    private NewsDateUtils() {
    }

    /** The content date, or null if it is not a date; a null text throws NullPointerException. */
    public static Date parseDate(String text) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text, new ParsePosition(0));
    }

    /** The content date for display; an unparseable date is shown as it is. */
    public static String format(String text) {
        Date date = parseDate(text);
        return date == null ? text : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** A news item's date and source, e.g. "May 3, 2024 | Museum Press". */
    public static String formatDate(String date, String source) {
        return TextUtils.isEmpty(source) ? format(date) : format(date) + " | " + source;
    }
}
