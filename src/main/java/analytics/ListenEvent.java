/*
 * A parameterless event, logged by the tracker under this class's simple name.
 */
package analytics;

public class ListenEvent extends AnalyticsEvent {
}
