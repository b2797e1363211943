package app.ui;

/**
 * An activity that ContentManager refreshes after a share has been handed to the chooser.
 */
public interface RefreshableActivity {
    void refresh();
}
