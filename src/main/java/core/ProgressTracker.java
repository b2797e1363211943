/*
 * Static holder for the playback position and buffer level that mirrors both onto up to two
 * progress bars, all on a 0 to 1000 scale. Each update rewrites both bars. A bar bound later is
 * brought up to date at once, so values set before binding are not lost.
 */
package core;

import android.widget.ProgressBar;

/**
 * The playback progress, shown on the player's seek bar and the mini player's progress bar:
 * position per mille of the duration, buffer in percent.
 */
public final class ProgressTracker {
    private static final ProgressTracker INSTANCE = new ProgressTracker();
    private static final int MAX = 1000;

    private static ProgressBar seekBar;
    private static ProgressBar miniPlayerBar;
    private static int position;
    private static int buffer;

    private ProgressTracker() {
    }

    public static ProgressTracker getInstance() {
        return INSTANCE;
    }

    public static void bindSeekBar(ProgressBar bar) {
        seekBar = bar;
        show(seekBar);
    }

    public static void setProgressBar(ProgressBar bar) {
        miniPlayerBar = bar;
        show(miniPlayerBar);
    }

    public static void reset() {
        position = 0;
        buffer = 0;
        showAll();
    }

    public static void updatePosition(long perMille) {
        position = (int) perMille;
        showAll();
    }

    public static void updateBuffer(int percent) {
        // Percent becomes per mille: 45 gives 45 * 1000 / 100 = 450. Multiplying first keeps
        // integer division from turning 45 / 100 into 0.
        buffer = percent * MAX / 100;
        showAll();
    }

    public static void setEnabled(boolean enabled) {
        // Requires bindSeekBar to have run first; unlike show, this does not skip a null bar.
        seekBar.setEnabled(enabled);
    }

    private static void showAll() {
        show(seekBar);
        show(miniPlayerBar);
    }

    private static void show(ProgressBar bar) {
        if (bar != null) {
            bar.setMax(MAX);
            bar.setProgress(position);
            bar.setSecondaryProgress(buffer);
        }
    }
}
