/*
 * An event whose only parameter, "Exhibit", holds the object passed in.
 */
package analytics;

public class ShareEvent extends AnalyticsEvent {
    public ShareEvent(Object exhibit) {
        getParams().put("Exhibit", exhibit);
    }
}
