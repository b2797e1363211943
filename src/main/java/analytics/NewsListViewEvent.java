/*
 * A parameterless event; only its class name reaches the analytics log.
 */
package analytics;

public class NewsListViewEvent extends AnalyticsEvent {
}
