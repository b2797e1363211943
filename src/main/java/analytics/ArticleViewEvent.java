/*
 * A parameterless event; the tracker logs it under this class's simple name.
 */
package analytics;

public class ArticleViewEvent extends AnalyticsEvent {
}
