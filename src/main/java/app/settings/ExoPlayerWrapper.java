/*
 * Drives one MediaPlayer and reports to one Listener a numeric state from 1 to 5 together with a
 * playing flag. prepare sets the data source and starts async preparation. Until onPrepared runs,
 * seeks and play requests are stored in startPosition and playWhenReady, and applied there.
 * MediaPlayer callbacks map to states: buffering start and end, completion, and errors to idle.
 * setState reports only when the state or the playing flag changes. The MediaPlayerControl from
 * getPlayer is the surface for start, pause and seek, and release frees the MediaPlayer for good.
 */
package app.settings;

import android.media.MediaPlayer;
import android.widget.MediaController.MediaPlayerControl;

import java.io.IOException;

/** Plays on android.media.MediaPlayer and reports ExoPlayer r1's five playback states. */
public class ExoPlayerWrapper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);
    }

    /**
     * Numbering follows the playback states the Listener receives, from 1 (idle) to 5 (ended).
     */
    static final int STATE_IDLE = 1;
    static final int STATE_PREPARING = 2;
    static final int STATE_BUFFERING = 3;
    static final int STATE_READY = 4;
    static final int STATE_ENDED = 5;

    private final ExoDataSourceFactory dataSourceFactory;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final MediaPlayerControl playerControl = new PlayerControl();
    private Listener listener;
    private int state = STATE_IDLE;
    /**
     * The playing flag last sent to the listener, so a change in playing alone also produces a
     * report.
     */
    private boolean reportedPlaying;
    /**
     * True only between onPrepared and release or an error; it guards each call that needs a
     * prepared MediaPlayer.
     */
    private boolean prepared;
    private boolean playWhenReady;
    /**
     * A seek requested before preparation and applied in onPrepared; e.g. seekTo(30000) while
     * preparing starts playback at 30 s.
     */
    private long startPosition;
    private int bufferPercentage;

    public ExoPlayerWrapper(ExoDataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public MediaPlayerControl getPlayer() {
        return playerControl;
    }

    public void prepare() {
        try {
            dataSourceFactory.setDataSource(mediaPlayer);
            mediaPlayer.prepareAsync();
            // Reached only if setDataSource and prepareAsync did not throw; on failure the catch
            // reports the error and sets the idle state instead.
            setState(STATE_PREPARING);
        } catch (IOException e) {
            onPlayerError(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * Only pausing is acted on: setPaused(false) does nothing, and resuming goes through the
     * control's start.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            playerControl.pause();
        }
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            // MediaPlayer takes int milliseconds, so the long position is narrowed here.
            mediaPlayer.seekTo((int) positionMs);
            // A seek after completion makes the track playable again, so the ended state turns
            // back into ready.
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
        } else {
            startPosition = positionMs;
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : startPosition;
    }

    public void release() {
        prepared = false;
        playWhenReady = false;
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // 0 means no stored seek, so the track starts from its beginning.
        if (startPosition > 0) {
            mp.seekTo((int) startPosition);
        }
        if (playWhenReady) {
            mp.start();
        }
        // Reported after start, so the listener sees playing as true when play was requested.
        setState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onPlayerError(new IOException("MediaPlayer error " + what + ", extra " + extra));
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setState(STATE_READY);
        }
        // Only buffering start and end change the state; other info codes are left unhandled.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    private void onPlayerError(Exception e) {
        // Clearing prepared sends later control calls to the stored values instead of the failed
        // MediaPlayer.
        prepared = false;
        if (listener != null) {
            listener.onPlayerError(e);
        }
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        // Read from the control, which falls back to playWhenReady before preparation, so a
        // requested play counts as playing while preparing.
        boolean playing = playerControl.isPlaying();
        if (newState != state || playing != reportedPlaying) {
            state = newState;
            reportedPlaying = playing;
            if (listener != null) {
                listener.onPlayerStateChanged(playing, newState);
            }
        }
    }

    private class PlayerControl implements MediaPlayerControl {
        @Override
        public void start() {
            // Stored first, so a start before preparation is applied in onPrepared.
            playWhenReady = true;
            if (prepared) {
                mediaPlayer.start();
                setState(STATE_READY);
            }
        }

        @Override
        public void pause() {
            playWhenReady = false;
            if (prepared) {
                // Only a playing player is paused; the state call below still reports the change
                // in the playing flag.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // The state is unchanged, so the listener hears of this only through the changed
                // playing flag.
                setState(state);
            }
        }

        @Override
        public int getDuration() {
            // 0 before preparation, when MediaPlayer has no duration to give.
            return prepared ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return (int) ExoPlayerWrapper.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            ExoPlayerWrapper.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Before preparation this reports the play request, not actual playback.
            return prepared ? mediaPlayer.isPlaying() : playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            // The last percent from onBufferingUpdate, 0 until the first update.
            return bufferPercentage;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return mediaPlayer.getAudioSessionId();
        }
    }
}
