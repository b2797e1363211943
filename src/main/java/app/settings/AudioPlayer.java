/*
 * Plays one audio source at a time through a single shared instance and keeps its on-screen
 * controls in step with it. Callers run initialize, then bindViews, then loadSource; the views and
 * controller from bindViews are used without null checks by loadSource and the state callbacks. On
 * API 26 and later, play and pause go through an audio focus request, and onFocusChanged pauses or
 * resumes the player as focus is lost or regained. Player state changes come back through
 * onPlayerStateChanged, which switches the spinner, button icons and progress updates and sends
 * one completion analytics event per loaded source.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torvatec.museum.audioplayer.MuseumMediaController;
import com.torvatec.museum.us.R;
import com.torvatec.museum.utils.NotificationUtils;

import analytics.AnalyticsTracker;
import analytics.PlaybackCompletedEvent;
import util.AppUtils;
import logging.Logger;

public class AudioPlayer implements ExoPlayerWrapper.Listener {
    @SuppressLint("StaticFieldLeak")
    private static AudioPlayer instance;
    private final AudioManager audioManager;
    private ExoPlayerWrapper playerWrapper;
    /**
     * Focus request in effect; cleared when a request fails or a pause abandons it with GRANTED,
     * so pause knows whether there is focus to give up.
     */
    private AudioFocusRequest focusRequest;
    /**
     * Only changed through setHalfPlayedEventSent and reset to false by loadSource; this class
     * never reads it.
     */
    private boolean halfPlayedEventSent;
    /**
     * Guards onEnded so PlaybackCompletedEvent is tracked at most once per loaded source, even if
     * the ended state is reported again.
     */
    private boolean endEventSent;
    /**
     * Set in onEnded and cleared by every other state and by resumePlayer, so it is true only
     * while the player sits at its end.
     */
    private boolean playbackEnded;
    /**
     * Set when focus is lost for a short time or a request is DELAYED; the next GAIN or
     * GAIN_TRANSIENT then starts playback and clears it.
     */
    private boolean resumeOnFocusGain;
    private Context context;
    private MuseumMediaController mediaController;
    private ImageButton playButton;
    private ProgressBar progressBar;

    AudioPlayer(AudioManager audioManager) {
        this.audioManager = audioManager;
        resumeOnFocusGain = false;
    }

    private void resumePlayer() {
        if (playerWrapper != null) {
            // After the end is reached, rewinding to 0 first makes play restart the track instead
            // of starting at its end.
            if (playbackEnded) {
                playerWrapper.seekTo(0L);
                playbackEnded = false;
            }
            playerWrapper.getPlayer().start();
        }
    }

    private AudioFocusRequest createFocusRequest() {
        // Below API 26 this returns null, but play only calls it on API 26 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? buildFocusRequest() : null;
    }

    public static synchronized AudioPlayer getInstance() {
        return instance;
    }

    private ExoDataSourceFactory createDataSource(Context context, String audioUri) {
        String userAgent = AppUtils.getUserAgent(context, "MuseumAudioPlayer");
        return new ExoDataSourceFactory(context, userAgent, audioUri);
    }

    public static synchronized void initialize(AudioManager audioManager) {
        instance = new AudioPlayer(audioManager);
    }

    private void togglePlayback(View v) {
        // Passed to showNotification: 0 after starting playback, 1 after pausing, the same value
        // onEnded uses.
        int pausedFlag;
        if (!playerWrapper.getPlayer().isPlaying()) {
            play();
            playButton.destroyDrawingCache();
            playButton.setImageResource(R.drawable.icon_audio_control_pause);
            pausedFlag = 0;
        } else {
            pause();
            playButton.destroyDrawingCache();
            playButton.setImageResource(R.drawable.icon_audio_control_play);
            pausedFlag = 1;
        }
        NotificationUtils.showNotification(context, pausedFlag);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private AudioFocusRequest buildFocusRequest() {
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
        builder.setUsage(AudioAttributes.USAGE_MEDIA);
        AudioAttributes playbackAttributes = builder.build();

        AudioFocusRequest.Builder focusRequestBuilder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
        focusRequestBuilder.setAudioAttributes(playbackAttributes);
        // Focus changes arrive here; accepting a delayed gain is what lets requestAudioFocus in
        // play return DELAYED.
        focusRequestBuilder.setOnAudioFocusChangeListener(this::onFocusChanged);
        focusRequestBuilder.setAcceptsDelayedFocusGain(true);
        return focusRequestBuilder.build();
    }

    private void onFocusChanged(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger.info("[AudioManager] Audio focus change: AUDIOFOCUS_GAIN");
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;
                    resumePlayer();
                }
                break;
            // Permanent loss clears the resume flag, so a later gain does not restart playback on
            // its own.
            case AudioManager.AUDIOFOCUS_LOSS:
                Logger.info("[AudioManager] Audio focus change: AUDIOFOCUS_LOSS");
                resumeOnFocusGain = false;
                pausePlayer();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Logger.info("[AudioManager] Audio focus change: AUDIOFOCUS_GAIN_TRANSIENT");
                if (resumeOnFocusGain) {
                    resumeOnFocusGain = false;
                    resumePlayer();
                }
                break;
            // Pauses and sets the flag after pausing, so the matching GAIN resumes where playback
            // stopped.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logger.info("[AudioManager] Audio focus change: AUDIOFOCUS_LOSS_TRANSIENT");
                pausePlayer();
                resumeOnFocusGain = true;
                break;
            default:
                break;
        }
    }

    /**
     * Preparing and buffering both show the spinner in place of the play button; only buffering
     * also starts progress updates.
     */
    private void onBuffering() {
        playbackEnded = false;
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        mediaController.startProgressUpdates();
        Logger.debug("[AudioManager] ExoPlayer.STATE_BUFFERING");
    }

    private void onEnded() {
        Logger.debug("[AudioManager] ExoPlayer.STATE_ENDED");
        playbackEnded = true;
        // Pausing at the end keeps the player from being left in a playing state, so
        // togglePlayback's isPlaying check next offers play.
        playerWrapper.getPlayer().pause();
        playButton.destroyDrawingCache();
        playButton.setImageResource(R.drawable.icon_audio_control_play);
        mediaController.setPauseIcon(R.drawable.icon_main_player_play);
        if (!endEventSent) {
            AnalyticsTracker.INSTANCE.track(new PlaybackCompletedEvent());
            endEventSent = true;
        }
        NotificationUtils.showNotification(context, 1);
    }

    private void onPreparing() {
        playbackEnded = false;
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
        Logger.debug("[AudioManager] ExoPlayer.STATE_PREPARING");
    }

    /**
     * isPlaying is playWhenReady, so the icons show the state the player will be in, not whether
     * sound is already coming out.
     */
    private void onReady(boolean isPlaying) {
        playbackEnded = false;
        if (isPlaying) {
            mediaController.setPauseIcon(R.drawable.icon_main_player_pause);
            playButton.setImageResource(R.drawable.icon_audio_control_pause);
        } else {
            mediaController.setPauseIcon(R.drawable.icon_main_player_play);
            playButton.setImageResource(R.drawable.icon_audio_control_play);
        }
        mediaController.startProgressUpdates();
        progressBar.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        Logger.debug("[AudioManager] ExoPlayer.STATE_READY");
    }

    private void pausePlayer() {
        if (playerWrapper != null) {
            playerWrapper.getPlayer().pause();
        }
    }

    public void bindViews(Context context, MuseumMediaController mediaController
            , ImageButton playButton, ProgressBar progressBar) {
        this.context = context;
        this.mediaController = mediaController;
        this.playButton = playButton;
        this.progressBar = progressBar;
        // Clicking the button toggles play or pause, based on the player's isPlaying.
        playButton.setOnClickListener(view -> togglePlayback(view));
    }

    public void play() {
        Logger.info("[AudioManager] Start Player");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any earlier request is abandoned before a new one is built, so at most one request
            // is held.
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
            focusRequest = createFocusRequest();
            switch (audioManager.requestAudioFocus(focusRequest)) {
                // On FAILED the player is not started, and the focus request is cleared.
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    focusRequest = null;
                    Logger.warn("[AudioManager] requestAudioFocus result: AUDIOFOCUS_REQUEST_FAILED");
                    return;
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    Logger.info("[AudioManager] requestAudioFocus result: AUDIOFOCUS_REQUEST_GRANTED");
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                    Logger.info("[AudioManager] requestAudioFocus result: AUDIOFOCUS_REQUEST_DELAYED");
                    // The DELAYED case returns without starting; playback begins in onFocusChanged
                    // once focus is granted.
                    resumeOnFocusGain = true;
                    return;
                default:
                    return;
            }
        }
        // Reached on GRANTED, or directly below API 26 where no focus request is made.
        resumePlayer();
    }

    public void setButtonImage(int img) {
        if (this.playButton != null) {
            this.playButton.destroyDrawingCache();
            this.playButton.setImageResource(img);
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        // Errors are only logged; the player state and views stay as they are.
        Logger.error("[AudioManager] Player error: %s", e.getMessage());
    }

    // playback states: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Each known state updates the views or flags; unknown values are only logged.
        switch (playbackState) {
            case ExoPlayerWrapper.STATE_IDLE:
                playbackEnded = false;
                Logger.debug("[AudioManager] ExoPlayer.STATE_IDLE");
                break;
            case ExoPlayerWrapper.STATE_BUFFERING:
                onBuffering();
                break;
            case ExoPlayerWrapper.STATE_READY:
                onReady(playWhenReady);
                break;
            case ExoPlayerWrapper.STATE_ENDED:
                onEnded();
                break;
            case ExoPlayerWrapper.STATE_PREPARING:
                onPreparing();
                break;
            default:
                Logger.debug("[AudioManager] ExoPlayer.STATE_UNKNOWN");
        }
    }

    public void seekForward() {
        if (playerWrapper != null) {
            // Target is the current position plus 15000, cast to int before the addition.
            playerWrapper.getPlayer().seekTo((int) playerWrapper.getCurrentPosition() + 15000);
        }
    }

    public boolean isHalfPlayedEventSent() {
        return halfPlayedEventSent;
    }

    public boolean isPlaying() {
        return playerWrapper != null && playerWrapper.getPlayer().isPlaying();
    }

    public boolean isPlaybackEnded() {
        return playbackEnded;
    }

    public void pause() {
        Logger.info("[AudioManager] Pause Player");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the player is paused only when a held request is abandoned with
            // GRANTED; with no request held, nothing is paused.
            if (focusRequest != null) {
                switch (audioManager.abandonAudioFocusRequest(focusRequest)) {
                    case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                        Logger.warn("[AudioManager] abandonAudioFocus result: AUDIOFOCUS_REQUEST_FAILED");
                        return;
                    case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                        Logger.info("[AudioManager] abandonAudioFocus result: AUDIOFOCUS_REQUEST_GRANTED");
                        pausePlayer();
                        focusRequest = null;
                        return;
                    default:
                        return;
                }
            }
        } else {
            // Below API 26 no focus is held, so pausing is direct.
            pausePlayer();
        }
    }

    /**
     * Any previous player is released first, so only one wrapper exists at a time.
     * halfPlayedEventSent and endEventSent start fresh for the new source. bindViews must have run
     * already, since mediaController is used directly.
     */
    public void loadSource(Context context, String audioUri, boolean autoplay) {
        // Also drops the wrapper before the new data source is built.
        release();

        this.halfPlayedEventSent = false;
        this.endEventSent = false;
        playerWrapper = new ExoPlayerWrapper(this.createDataSource(context, audioUri));
        this.playerWrapper.setListener(this);
        this.playerWrapper.seekTo(0L);
        // The controller is attached to the new player before prepare, so its progress updates
        // read the current source.
        this.mediaController.setMediaPlayer(this.playerWrapper.getPlayer());
        this.mediaController.setEnabled(true);
        this.playerWrapper.prepare();
        if (autoplay) {
            play();
        } else {
            playerWrapper.setPaused(false);
        }
    }

    public void release() {
        if (this.playerWrapper != null) {
            // Nulling the reference makes the null-guarded methods such as isPlaying and
            // seekForward do nothing until another source is loaded.
            playerWrapper.release();
            playerWrapper = null;
        }
    }

    public void seekBackward() {
        if (playerWrapper != null) {
            // Target is the current position minus 15000, cast to int; a position under 15000
            // gives a negative target.
            playerWrapper.getPlayer().seekTo((int) playerWrapper.getCurrentPosition() - 15000);
        }
    }

    public void setHalfPlayedEventSent(boolean halfPlayedEventSent) {
        this.halfPlayedEventSent = halfPlayedEventSent;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playerWrapper != null) {
            // Passed to the wrapper only while a source is loaded; otherwise the call is ignored.
            playerWrapper.setPlayWhenReady(playWhenReady);
        }
    }
}
