package app.content2;

/**
 * A content date range for display, e.g. "May 1, 2024 - Jun 30, 2024".
 */
public final class DateRangeFormatter {

    private DateRangeFormatter() {
    }

    public static String format(String startDate, String endDate) {
        return NewsDateUtils.format(startDate) + " - " + NewsDateUtils.format(endDate);
    }
}
