/*
 * A parameterless event; the tracker logs its class name and an empty map.
 */
package analytics;

public class MediaViewEvent extends AnalyticsEvent {
}
