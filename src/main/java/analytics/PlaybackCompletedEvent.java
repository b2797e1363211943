/*
 * A parameterless event, logged by the tracker under this class's simple name.
 */
package analytics;

public class PlaybackCompletedEvent extends AnalyticsEvent {
}
