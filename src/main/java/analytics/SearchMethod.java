package analytics;

/**
 * How an exhibit was found on the Find screen.
 */
public enum SearchMethod {
    SEARCH_METHOD_EXHIBIT_CODE("Exhibit Code"),
    SEARCH_METHOD_KEYWORD("Keyword");

    private final String value;

    SearchMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
