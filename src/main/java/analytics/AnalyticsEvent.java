package analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: named by its class, with one map of parameters.
 */
public class AnalyticsEvent {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public Map<String, Object> getParams() {
        return params;
    }
}
