/*
 * Shows the audio player's on-screen controls and turns clicks, media keys, touches and seek-bar
 * drags into calls on the attached MediaPlayerControl and on AudioPlayer. The constructor inflates
 * the layout and wires every control before any player is attached, so setMediaPlayer has to be
 * called before the buttons, keys or seek bar are used, because those paths call the player
 * without a null check. A Handler loop reads the player's position about once per playback second
 * and pushes it to ProgressTracker, the time labels and the play/pause icon. The loop stops when
 * playback stops or a drag begins. The showing and dragging flags, shared by show, hide, the
 * handler and the seek listener, decide whether refreshes run.
 */
package com.torvatec.museum.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvatec.museum.us.R;
import com.torvatec.museum.utils.NotificationUtils;

import analytics.AnalyticsTracker;

import app.settings.AudioPlayer;

import app.content.ContentManager;

import app.museum.Environment;
import core.ProgressTracker;

import logging.Logger;

import app.exhibition.Exhibit;

import android.widget.MediaController.MediaPlayerControl;

import analytics.HalfPlayedEvent;
import analytics.ShareEvent;

import java.util.Formatter;
import java.util.Locale;

/**
 * <p>
 * A view containing the playback controls of the audio player: play/pause,
 * skip forward/back, a share button and a progress slider. It keeps the
 * controls in sync with the state of the media player.
 * </p>
 */
public class MuseumMediaController extends FrameLayout {

    /**
     * True while the user's finger is on the seek bar; updateProgress then returns 0 without
     * touching any view, and the handler stops queuing ticks.
     */
    private boolean dragging;
    /**
     * Set by show only when anchorView is non-null and cleared by hide, so the one-time refresh in
     * show runs once per showing.
     */
    private boolean showing;
    /**
     * Read in show: while touch exploration is enabled, no fade-out is queued, so the controls
     * stay up.
     */
    private final AccessibilityManager accessibilityManager;

    /**
     * Null until setMediaPlayer; it is the source of position, duration, buffer level and the
     * can-seek and can-pause answers.
     */
    private MediaPlayerControl mediaPlayer;
    private Context context;
    private ProgressBar progressBar;
    private TextView currentTimeLabel, durationLabel;
    private ImageButton pauseButton, fastForwardButton, rewindButton, shareButton;
    StringBuilder formatBuilder;
    Formatter formatter;
    private ProgressTracker tracker;
    private View rootView, anchorView;
    private AudioPlayer playbackManager;
    private CharSequence playDescription, pauseDescription;

    /**
     * The constructor sets both flags to true, so initControls leaves the skip buttons at the
     * visibility the layout gives them.
     */
    private final boolean showSkipControls;
    private boolean skipControlsHidden;

    /**
     * Message 1 hides the controls. Message 2 refreshes the progress and, while not dragging and
     * playing, queues itself again. The delay lands the next tick on the next whole
     * second of playback: at 12,340 ms it waits 660 ms.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FADE_OUT:
                    hide();
                    break;
                case MESSAGE_UPDATE_PROGRESS:
                    int pos = updateProgress();
                    if (!dragging && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        msg = obtainMessage(MESSAGE_UPDATE_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    private static final int MESSAGE_UPDATE_PROGRESS = 2;
    private static final int MESSAGE_FADE_OUT = 1;

    private void onPauseClicked(View v) {
        togglePlayback();
        show(3000);
    }

    private void onFastForwardClicked(View v) {
        seekForward();
    }

    private void onRewindClicked(View v) {
        seekBackward();
    }

    /**
     * Casts the view's context to Activity, so the controller must live in an Activity for sharing
     * to work.
     */
    private void onShareClicked(final Exhibit exhibit, final View v) {
        final ContentManager contentManager = ContentManager.getInstance();
        AnalyticsTracker.INSTANCE.track(new ShareEvent(exhibit.getId()));
        // Repeated taps are ignored from here until enableShareButton makes the button clickable
        // again.
        v.setClickable(false);
        contentManager.shareExhibit((Activity)context, exhibit, 0);
    }
    
    private void handleBackKey( boolean initialDown ) {
	    if( initialDown ) {
	    	hide();
	    }
    }
    
    private void handleStopKey( boolean initialDown ) {
        // Acts only on the first down event and only while playing, so a held stop or pause key
        // pauses once; it shows the same notification state, 1, that togglePlayback uses for
        // pause.
        if ( initialDown && mediaPlayer.isPlaying() ) {
            AudioPlayer.getInstance().pause();
            NotificationUtils.showNotification(context, 1);
            updatePlayPauseIcon();
        }
    }
    
    private void handlePlayKey( boolean initialDown ) {
        if ( initialDown && !mediaPlayer.isPlaying() ) {
            AudioPlayer.getInstance().play();
            updatePlayPauseIcon();
            // Restarts the tick loop here because the handler stops queuing ticks whenever the
            // player is not playing.
            handler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
        }
    }
 
    private void handlePlayPauseKey( boolean initialDown ) {
        if ( initialDown ) {
            togglePlayback();
            show(3000);
            requestPauseFocus();
        }
    }

    /**
     * Returns the position in ms that the handler uses to align its next tick, or 0 when there is
     * no player or a drag is in progress.
     */
    private int updateProgress() {
        if (mediaPlayer == null || dragging) {
            return 0;
        }
        
        final int position = mediaPlayer.getCurrentPosition();
        final int duration = mediaPlayer.getDuration();
        
        if ( progressBar != null ) {
            // A duration of zero or less skips the fraction and the half-played check, which
            // avoids dividing by zero; the buffer level is still updated.
            if ( duration > 0 ) {

                // Scales the position to the 0–1000 range that ProgressSeekListener divides by:
                // 45,000 ms of a 180,000 ms track gives 250. Multiplying as a long keeps 3,000,000
                // ms × 1000 from overflowing an int.
                final long pos = 1000L * position / duration;
                ProgressTracker.updatePosition(pos);
                // Fires once: 90,000 ms into a 180,000 ms track. setHalfPlayedEventSent(true) keeps later
                // ticks from firing it again until the flag is cleared.
                if (position >= (duration / 2) && !playbackManager.isHalfPlayedEventSent())
		    {
                	AnalyticsTracker.INSTANCE.track(new HalfPlayedEvent());	
                	playbackManager.setHalfPlayedEventSent(true);
		    }
            }
            ProgressTracker.updateBuffer(mediaPlayer.getBufferPercentage());
        }
        
        if (durationLabel != null) {
            durationLabel.setText(formatTime(duration));
        }
        if (currentTimeLabel != null) {
            // Refreshing the icon on every tick keeps it in step with play or pause started from
            // outside this view, such as a notification.
            updatePlayPauseIcon();
            currentTimeLabel.setText(formatTime(position));
        }
        return position;
    }
    
    private boolean isBackKey(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU);
    }
    
    private boolean isStopKey(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
	            || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE);
    }
    
    private boolean isPlayPauseKey(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
	            || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
	            || keyCode == KeyEvent.KEYCODE_SPACE);
    }
    
    private boolean isVolumeKey( int keyCode ) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                 || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                 || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                 || keyCode == KeyEvent.KEYCODE_CAMERA;
    }

    /**
     * Example: 3,725,000 ms gives 1:02:05 and 125,000 ms gives 02:05; sub-second remainders are
     * dropped, so 59,999 ms shows 00:59.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends into formatBuilder, so the builder is cleared first; without this
        // each result would include the previous text.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Chooses the icon from isPlaying, treating a missing player as paused. The content
     * description flips with it so accessibility reads the action a tap will perform, and
     * AudioPlayer's own button image is kept in step.
     */
    private void updatePlayPauseIcon() {
        if ( rootView == null || pauseButton == null ) {
            return;
        }

        if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
            pauseButton.destroyDrawingCache();
            pauseButton.setImageResource(R.drawable.icon_main_player_pause);
            pauseButton.setContentDescription(pauseDescription);
            playbackManager.setButtonImage(R.drawable.icon_audio_control_pause);
        } else {
            pauseButton.destroyDrawingCache();
            pauseButton.setImageResource(R.drawable.icon_main_player_play);
            pauseButton.setContentDescription(playDescription);
            playbackManager.setButtonImage(R.drawable.icon_audio_control_play);
        }
    }

    private void updateFastForwardState() {
        if ( fastForwardButton != null ) {
            if ( !mediaPlayer.canSeekForward() ) {
                fastForwardButton.setEnabled(false);
            }
        }
    }
    
    private void updatePauseState() {
    	if ( pauseButton != null ) {
	        if ( !mediaPlayer.canPause() ) {
	            pauseButton.setEnabled(false);
	        }
        }
    }
    
    private void updateProgressState() {
	    if ( progressBar != null ) {
	        // The seek bar stays enabled while either direction can seek.
	        if ( !mediaPlayer.canSeekBackward() && !mediaPlayer.canSeekForward() ) {
		        progressBar.setEnabled(false);
	        }
        }
    }
    
    private void updateRewindState() {
        if ( rewindButton != null ) {
	        if ( !mediaPlayer.canSeekBackward() ) {
	            rewindButton.setEnabled(false);
	        }
        }
    }

    /**
     * Each check only disables a control and none re-enables one. setEnabled(true) therefore
     * enables everything first and then calls this to switch the unsupported controls off again.
     */
    private void updateButtonStates() {
        try {
            if ( mediaPlayer != null ) {
                updatePauseState();
                updateRewindState();
                updateFastForwardState();
                updateProgressState();
            }
        }
        catch( IncompatibleClassChangeError e ) {
            Logger.logError(e);
        }
    }

    private void seekForward() {
        // Requests the current position plus 15,000 ms, so at 170,000 ms it asks for 185,000, and
        // the sum is passed to seekTo as is.
        int pos = mediaPlayer.getCurrentPosition();
        mediaPlayer.seekTo(pos + 15 * 1000);
        updateProgress();
        show(3000);
    }

    private void togglePlayback() {
        if ( mediaPlayer.isPlaying() )
	    {
            AudioPlayer.getInstance().pause();
            NotificationUtils.showNotification(context, 1);
	        
	    }
        else
	    {
	        // After the track has ended, it rewinds to 0 first so that play starts from the
	        // beginning.
	        if(playbackManager.isPlaybackEnded()) mediaPlayer.seekTo(0);
	        AudioPlayer.getInstance().play();
	        NotificationUtils.showNotification(context, 0);
	    }

        updatePlayPauseIcon();
    }

    private void seekBackward() {
        // Requests the current position minus 15,000 ms, so at 10,000 ms it asks for -5,000, and
        // the result is passed to seekTo as is.
        int pos = mediaPlayer.getCurrentPosition();
        mediaPlayer.seekTo(pos - 15 * 1000);
        updateProgress();
        show(3000);
    }

    private void requestPauseFocus() {
	    if ( pauseButton != null ) {
	        pauseButton.requestFocus();
	    }
    }

    /** @param context  The context for this view.
     * @param attrs    The XML attributes of this view.
     */
    public MuseumMediaController( Context context, AttributeSet attrs ) {
        super(context, attrs);
        this.context = context;
        this.rootView = this;
        this.showSkipControls = true;
        this.skipControlsHidden = true;
        this.accessibilityManager =
                (AccessibilityManager) context.getSystemService(Activity.ACCESSIBILITY_SERVICE);
        // initView wires the controls while mediaPlayer is still null, so its show(0) only queues
        // one tick, and that tick returns without rescheduling.
        initView();
    }
    
    private void initControls( View v) {
    	playbackManager = AudioPlayer.getInstance();
        // Looked up on rootView, which initView passes as v, so it is the same tree as the other
        // controls.
        shareButton = rootView.findViewById(R.id.share_button);
    	playDescription = "Play";
    	pauseDescription = "Pause";
    	
        pauseButton = v.findViewById(R.id.pause);
        if ( pauseButton != null ) {
            // Starting with focus on play/pause means keyboard and D-pad input lands on the main
            // action.
            pauseButton.requestFocus();
            pauseButton.setOnClickListener( this::onPauseClicked);
        }
        
        fastForwardButton = v.findViewById(R.id.ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(this::onFastForwardClicked);
            if ( !skipControlsHidden ) {
                fastForwardButton.setVisibility(showSkipControls ? View.VISIBLE : View.GONE);
            }
        }

        rewindButton = v.findViewById(R.id.rew);
        if ( rewindButton != null ) {
            rewindButton.setOnClickListener(this::onRewindClicked);
            if ( !skipControlsHidden ) {
                rewindButton.setVisibility(showSkipControls ? View.VISIBLE : View.GONE);
            }
        }

        progressBar = v.findViewById(R.id.mediacontroller_progress);
        ProgressTracker.bindSeekBar(progressBar);
        if (progressBar != null) {
            // Only a SeekBar can be dragged; a plain ProgressBar just shows the position and gets
            // no listener.
            if ( progressBar instanceof SeekBar ) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(new ProgressSeekListener() );
            }
        }

        durationLabel = v.findViewById(R.id.time);
        currentTimeLabel = v.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        show(0);
    }
    
    private class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener
    {
		@Override
		public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser) {
	        // Skips changes not made by the user, so when code moves the bar no seek is triggered.
	        if ( !fromUser ) {
	            return;
	        }

		    // Maps the 0–1000 value back to ms: progress 250 on a 180,000 ms track seeks to
		    // 45,000. The long cast keeps duration × progress from overflowing an int.
		    long newposition = (long)mediaPlayer.getDuration() * progress / 1000L;
	        mediaPlayer.seekTo( (int)newposition );
	        if (currentTimeLabel != null)
            {
	        	show(0);
	        	currentTimeLabel.setText(formatTime((int)newposition));	
            }
	    }

	    // while the user drags the seekbar, keep the controls shown
	    // and pause the updateProgress messages
	    
		@Override
	    public void onStartTrackingTouch( SeekBar bar) {
	        show(60 * 60 * 1000);
	        dragging = true;
	        handler.removeMessages( MESSAGE_UPDATE_PROGRESS );
	    }

		@Override
	    public void onStopTrackingTouch( SeekBar bar) {
	        // Dragging is cleared before updateProgress, which would otherwise return 0 without
	        // refreshing. The tick loop cancelled in onStartTrackingTouch is then restarted.
	        dragging = false;
	        updateProgress();
	        updatePlayPauseIcon();
	        show(3000);
	        handler.sendEmptyMessage( MESSAGE_UPDATE_PROGRESS );
	    }
    }
    
    /**
     * True only for the first ACTION_DOWN of a press, so the key handlers ignore auto-repeats and
     * ACTION_UP.
     */
    private boolean isInitialKeyDown( final KeyEvent event ) {
        return event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
    }

    protected void initView()
    {
        // Inflating with this view as root attaches the layout and returns this view, so rootView
        // remains the controller itself.
        rootView = FrameLayout.inflate(getContext(), R.layout.media_controller, this);
        tracker = ProgressTracker.getInstance();
        initControls(rootView);
    }

    /**
     * Starts the periodic progress updates.
     */
    public void startProgressUpdates()
    {
        // The loop ends on its own once the player stops playing or a drag starts.
        handler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
    }
    
    /**
     * Refreshes the controls and schedules them to fade out
     * after the given timeout (0 for no fade out).
     */
    public void show(int timeout) 
    {
        if ( mediaPlayer != null )
        {
            // The refresh and fade-out run only while the buffer is below 100%. At 100% a paused
            // player has its ticks cancelled, while a playing player or no player gets one queued
            // tick and no fade-out.
            if ( mediaPlayer.getBufferPercentage() < 100 )
            {
                if (!showing && anchorView != null) 
                {
                	updateProgress();
                    requestPauseFocus();
                    updateButtonStates();
                    showing = true;
                }

                updatePlayPauseIcon();
                
                handler.sendEmptyMessage( MESSAGE_UPDATE_PROGRESS );
                
                // A timeout of 0 queues no fade-out and also leaves any fade-out that is already
                // pending in place.
                if (timeout != 0 && !accessibilityManager.isTouchExplorationEnabled()) 
                {
                    // Removing the pending fade first restarts the countdown, so each interaction
                    // gets the full timeout.
                    handler.removeMessages(MESSAGE_FADE_OUT);
                    Message msg = handler.obtainMessage(MESSAGE_FADE_OUT);
                    handler.sendMessageDelayed(msg, timeout);
                }
                return;
            }
            if ( !mediaPlayer.isPlaying() )
            {
                handler.removeMessages(MESSAGE_UPDATE_PROGRESS);
                return;
            }
        }

        handler.sendEmptyMessage( MESSAGE_UPDATE_PROGRESS );
    }


    /**
     * Marks the controls as hidden and stops the progress updates.
     */
    public void hide() {
        // Without an anchor view nothing is changed, and pending ticks are not cancelled either.
        if (anchorView == null) {
            return;
        }
        
        if (showing) 
        {
            try {
                handler.removeMessages(MESSAGE_UPDATE_PROGRESS);
            } catch (IllegalArgumentException ex) {
                Logger.logWarning(ex);
            }
            showing = false;
        }
    }
    
    /**
     * Unlike updatePlayPauseIcon, this leaves the content description and the AudioPlayer button
     * image as they are; pauseButton must exist.
     */
    public void setPauseIcon(final int id)
    {
        pauseButton.destroyDrawingCache();
        pauseButton.setImageResource(id);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Play/pause, play, stop, pause, back and menu keys are consumed for both down and up, so
        // they never reach child views. Volume, mute and camera keys pass through without touching
        // the controls. Any other key shows the controls for 3 s and then dispatches normally.
        int keyCode = event.getKeyCode();
        
        final boolean initialDown = isInitialKeyDown( event );
        
        if ( isPlayPauseKey(keyCode) ) {
            handlePlayPauseKey( initialDown );
        }
	    else if ( keyCode == KeyEvent.KEYCODE_MEDIA_PLAY ) {
            handlePlayKey( initialDown );
	    }
	    else if ( isStopKey(keyCode) ) {
            handleStopKey( initialDown );
	    }
	    else if ( isBackKey(keyCode) ) {
            handleBackKey( initialDown );
	    }
	    else {
	    	if( isVolumeKey(keyCode) ) {
	    		return super.dispatchKeyEvent(event);
	    	}
	    	
            show(3000);
            return super.dispatchKeyEvent(event);	    	
	    }
        return true;
    }
    
    @Override
    public CharSequence getAccessibilityClassName() {
        return MuseumMediaController.class.getName();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down shows the controls with no fade-out and up shows them with a 3-second fade-out.
        // Cancel hides them, and every event is consumed, moves included.
        int delay = 0;
        
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            delay = 0;
        } else if ( event.getAction() == MotionEvent.ACTION_UP ) {
            delay = 3000;
        } else if ( event.getAction() == MotionEvent.ACTION_CANCEL ) {
	        hide();
	        return true;
        } else {
	        return true;
        }

        show(delay);

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(3000);
        // Returning false lets the trackball event continue to other handlers after the controls
        // are shown.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if ( pauseButton != null ) {
            pauseButton.setEnabled(enabled);
        }
        if ( fastForwardButton != null ) {
            fastForwardButton.setEnabled(enabled);
        }
        if ( rewindButton != null ) {
            rewindButton.setEnabled(enabled);
        }
        if ( progressBar != null ) {
            // The seek bar's enabled state is set through ProgressTracker, which initControls
            // bound to it.
            ProgressTracker.setEnabled(enabled);
        }
        updateButtonStates();
        
        super.setEnabled(enabled);
    }

    public void setMediaPlayer( MediaPlayerControl player ) {
        // This only swaps the player and its icon; the tick loop starts through show or
        // startProgressUpdates.
        mediaPlayer = player;
        updatePlayPauseIcon();
    }

    public void setUpShareButton(final Exhibit exhibit)
    {
        // Each call replaces the listener, so a tap shares the exhibit passed last; shareButton
        // exists only after initControls.
        shareButton.setOnClickListener((View v) -> onShareClicked(exhibit, v));
        if (Environment.instance.isShareHidden())
        {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    public void enableShareButton()
    {
        shareButton.setClickable(true);
    }
}
