package app.museum;

import androidx.core.text.HtmlCompat;

/**
 * Formats content texts and tour durations for display.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** Content text as plain display text: HTML tags and entities in the content are resolved. */
    public static String format(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }

    /** A tour's duration, e.g. "1 h 30 min", or "45 min" under an hour. */
    public static String format(int minutes, int hours) {
        return hours > 0 ? hours + " h " + minutes + " min" : minutes + " min";
    }
}
