package analytics;

/**
 * The flag that skips tracking the next exhibit view: an exhibit opened from Find is already
 * tracked as a search result.
 */
public final class PlaybackEventBus {
    public static final PlaybackEventBus INSTANCE = new PlaybackEventBus();

    private boolean viewTrackingSuppressed;

    private PlaybackEventBus() {
    }

    public boolean isViewTrackingSuppressed() {
        return viewTrackingSuppressed;
    }

    public void setViewTrackingSuppressed(boolean suppressed) {
        viewTrackingSuppressed = suppressed;
    }
}
