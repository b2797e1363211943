package app.content2;

/**
 * The icon name of a visitor information entry, keyed by the entry's id.
 */
public final class MoreIcons {

    private MoreIcons() {
    }

    public static String getIcon(int id) {
        return "icon_more_" + id;
    }
}
