/*
 * Drives the exhibit player through the started app and through the AudioPlayer singleton. It
 * checks that the panel's labels, progress bars and play/pause images follow playback, and that
 * the half-played and completion analytics events are each logged once per track. It also checks
 * that preparation, buffering and error states swap the spinner and the control button, and how
 * audio focus changes stop and resume playback. Each test starts the app with AppRunner and then
 * advances with AppRunner.run, so every assertion sits at a known offset into the 20 s track. The
 * static helpers read label texts, compare drawables, count Museum-tagged log lines and tap the
 * seek bar.
 */
package com.torvatec.museum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvatec.museum.us.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.settings.AudioPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6 (the player panel) and the rules of AudioPlayer's states and audio focus. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Source handed to loadSource in the state test, whose media info provider returns the same
     * scheduled info whatever source it is asked about.
     */
    private static final String AUDIO = "http://localhost:8765/guide.mp3";

    @Test
    public void panelShowsCurrentExhibitAndFollowsPlayback() throws Exception {
        Activity activity = AppRunner.startApp();
        // Before any tap, the mini player already names the first exhibit; title and description
        // are trimmed before comparing, the dates label is not.
        assertEquals("Steam Tricycle", text(activity, R.id.mini_player_audio_title).trim());
        assertEquals("1 | Ground Floor - MUSEUM COLLECTION", text(activity, R.id.mini_player_audio_description).trim());
        assertEquals("1885", text(activity, R.id.exhibitDatesLabel));
        // Two pager pages, matching the Description and Transcript tabs checked below.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.exhibit_viewpager)).getAdapter().getCount());
        TabLayout tabs = activity.findViewById(R.id.tabsliding);
        assertEquals("Description", tabs.getTabAt(0).getText());
        assertEquals("Transcript", tabs.getTabAt(1).getText());
        assertTrue(AppRunner.visibleTexts(activity.findViewById(R.id.viewpagersliding))
                .contains("A three-wheeled steam vehicle. It reached twelve kilometres an hour."));
        // Elapsed label, then total label, before playback has started.
        assertEquals("00:00 00:20", times(activity));

        activity.findViewById(R.id.layout_miniplayer).performClick();
        // Alternates 50 ms runs with a draw of the whole window into a 1x1 bitmap, 20 rounds
        // making one second, so draw-driven work in the sliding panel gets its passes before the
        // panel state is checked.
        for (int i = 0; i < 20; i++) {
            AppRunner.run(50);
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState());

        // On a stopped player this control starts playback; the same control pauses it again
        // further down.
        activity.findViewById(R.id.pause).performClick();
        AppRunner.run(3500);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertTrue(shows(activity, R.id.control_button, R.drawable.icon_audio_control_pause));
        assertEquals("00:03 00:20", times(activity));
        SeekBar seekBar = activity.findViewById(R.id.mediacontroller_progress);
        int progress = seekBar.getProgress();
        // The expected value treats the bar as 1000 steps over a 20160 ms track: 3000 × 1000 /
        // 20160 = 148 in integer division, with ±3 allowed for timing.
        assertEquals(3000 * 1000 / 20160, progress, 3);
        // The mini player's bar must hold the same value as the seek bar.
        assertEquals(progress, ((ProgressBar) activity.findViewById(R.id.mini_player_progressbar)).getProgress());

        // Each jump is checked after one more second of playback, and the two-second lo..hi window
        // absorbs the timing of the runs.
        activity.findViewById(R.id.ffwd).performClick();
        assertAt(activity, 18, 19);
        activity.findViewById(R.id.rew).performClick();
        assertAt(activity, 4, 5);
        // A tap at the middle of the track seeks to half of the 20 s total, 10 s, which the extra
        // second in assertAt can carry to 11.
        touch(seekBar, 0.5f);
        assertAt(activity, 10, 11);

        // A second click pauses, and both the large control and the mini player's button then show
        // their play images.
        activity.findViewById(R.id.pause).performClick();
        AppRunner.run(1000);
        assertFalse(AudioPlayer.getInstance().isPlaying());
        assertTrue(shows(activity, R.id.pause, R.drawable.icon_main_player_play));
        assertTrue(shows(activity, R.id.control_button, R.drawable.icon_audio_control_play));
    }

    @Test
    public void endShowsPlayAndTracksHalfAndCompletionOnce() throws Exception {
        Activity activity = AppRunner.startApp();
        // Starts playback from the mini player's button.
        activity.findViewById(R.id.control_button).performClick();
        // Half of the 20160 ms track is about 10080 ms, so the half event must be absent at 9.5 s
        // and present at 11.5 s.
        AppRunner.run(9500);
        assertEquals(0, logged("Analytics: HalfPlayedEvent"));
        AppRunner.run(2000);
        assertEquals(1, logged("Analytics: HalfPlayedEvent"));
        // At 21.5 s the track is over and both buttons are back to their play images.
        AppRunner.run(10000);
        assertTrue(AudioPlayer.getInstance().isPlaybackEnded());
        assertFalse(AudioPlayer.getInstance().isPlaying());
        assertTrue(shows(activity, R.id.control_button, R.drawable.icon_audio_control_play));
        assertTrue(shows(activity, R.id.pause, R.drawable.icon_main_player_play));
        assertEquals(1, logged("Analytics: PlaybackCompletedEvent"));

        // Replaying the ended track restarts it from zero: 1.5 s later the label reads 00:01.
        activity.findViewById(R.id.control_button).performClick();
        AppRunner.run(1500);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertEquals("00:01 00:20", times(activity));
        // A second full playthrough leaves both counts at one, so the replay raises neither event
        // again.
        AppRunner.run(20000);
        assertTrue(AudioPlayer.getInstance().isPlaybackEnded());
        assertEquals(1, logged("Analytics: HalfPlayedEvent"));
        assertEquals(1, logged("Analytics: PlaybackCompletedEvent"));
    }

    @Test
    public void statesDriveSpinnerAndButtonAndAnErrorIsNoCompletion() throws Exception {
        Activity activity = AppRunner.startApp();
        // MediaInfo(20000, 1000) is a 20 s track with a 1000 ms preparation delay. A 1000 ms
        // buffer underrun is scheduled at playback offset 2000, and an unknown error at offset
        // 5000.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(20000, 1000);
        info.scheduleBufferUnderrunAtOffset(2000, 1000);
        info.scheduleErrorAtOffset(5000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        View button = activity.findViewById(R.id.control_button);
        View spinner = activity.findViewById(R.id.buffering);

        // Loads with autoplay; while the player prepares, the spinner takes the control button's
        // place.
        AudioPlayer.getInstance().loadSource(activity, AUDIO, true);
        // 500 ms falls inside the 1000 ms preparation.
        AppRunner.run(500);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.INVISIBLE, button.getVisibility());
        // At 1500 ms preparation is over and playback runs, so the button is back and shows pause.
        AppRunner.run(1000);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(shows(activity, R.id.control_button, R.drawable.icon_audio_control_pause));
        // 3300 ms falls inside the underrun, which starts about 3000 ms after loading (offset 2000
        // of playback begun after the 1000 ms preparation) and lasts 1000 ms.
        AppRunner.run(1800);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.INVISIBLE, button.getVisibility());
        // At 4500 ms the underrun is over.
        AppRunner.run(1200);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());

        // By 9500 ms playback has passed offset 5000 and the error has fired; it is logged once,
        // and it must count neither as a completion nor as an ended track.
        AppRunner.run(5000);
        assertEquals(1, logged("[AudioManager] Player error: MediaPlayer error 1, extra 0"));
        assertEquals(0, logged("Analytics: PlaybackCompletedEvent"));
        assertFalse(AudioPlayer.getInstance().isPlaybackEnded());
    }

    @Test
    public void focusLossPausesAndOnlyTransientLossResumes() throws Exception {
        Activity activity = AppRunner.startApp();
        // Starting playback makes the player request audio focus; the last request's listener is
        // the one fed focus changes below.
        activity.findViewById(R.id.control_button).performClick();
        AppRunner.run(500);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager(activity)).getLastAudioFocusRequest().listener;
        AudioPlayer player = AudioPlayer.getInstance();
        // A transient loss pauses, and the following gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        // A permanent loss after a transient one cancels the pending resume, so the later gain
        // leaves playback stopped.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());
    }

    @Test
    public void refusedFocusDoesNotPlayAndDelayedFocusPlaysOnGain() throws Exception {
        Activity activity = AppRunner.startApp();
        AudioPlayer player = AudioPlayer.getInstance();
        // The shadow refuses the next focus request, so play() must not start playback.
        shadowOf(audioManager(activity)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        player.play();
        AppRunner.run(500);
        assertFalse(player.isPlaying());
        // A delayed grant also holds playback back until the request's listener receives a gain.
        shadowOf(audioManager(activity)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
        player.play();
        AppRunner.run(500);
        assertFalse(player.isPlaying());
        shadowOf(audioManager(activity)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
    }

    private static AudioManager audioManager(Activity activity) {
        return activity.getSystemService(AudioManager.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Elapsed label, a space, then the total label, e.g. "00:03 00:20".
     */
    static String times(Activity activity) {
        return text(activity, R.id.time_current) + " " + text(activity, R.id.time);
    }

    /** Runs playback on for a second, then checks the elapsed time label against lo..hi seconds. */
    static void assertAt(Activity activity, int lo, int hi) throws InterruptedException {
        AppRunner.run(1000);
        // Parses the mm:ss elapsed label, e.g. "01:05" gives 1 × 60 + 5 = 65 s; on failure the
        // message is the label pair.
        String[] time = text(activity, R.id.time_current).split(":");
        int seconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        assertTrue(times(activity), seconds >= lo && seconds <= hi);
    }

    /** Whether the image view shows the drawable resource res. */
    static boolean shows(View root, int id, int res) {
        ImageView view = root.findViewById(id);
        // Drawables loaded from the same resource share a ConstantState, so identity of the two
        // states tells whether the view's image came from res without comparing pixels.
        return view.getDrawable().getConstantState() == root.getContext().getDrawable(res).getConstantState();
    }

    static boolean shows(Activity activity, int id, int res) {
        return shows(activity.getWindow().getDecorView(), id, res);
    }

    /**
     * Counts Museum-tagged log lines that begin with message, so lines with extra detail after
     * that prefix count too.
     */
    static int logged(String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Museum")) {
            if (item.msg.startsWith(message)) {
                count++;
            }
        }
        return count;
    }

    /** A tap on the seek bar at the given fraction of its track. */
    private static void touch(SeekBar bar, float fraction) {
        // x lies on the track between the paddings: with width 300 and 16 px padding each side,
        // 0.5 gives 16 + 0.5 × 268 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the same instant and point, halfway down the bar's height; each
            // event is recycled once dispatched.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
