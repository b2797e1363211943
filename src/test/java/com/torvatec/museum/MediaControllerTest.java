/*
 * Checks how MuseumMediaController formats its elapsed and total time labels, which media keys it
 * consumes, and what they do to playback. The first test gives Robolectric's media player a fixed
 * duration, fast-forwards, pauses, and reads both labels through PlayerTest.times. The second test
 * sends key events straight to the controller's dispatchKeyEvent. After each key it compares
 * AudioPlayer.isPlaying, and at some points the pause icons of the notification and the player.
 */
package com.torvatec.museum;

import android.app.Activity;
import android.view.KeyEvent;

import com.torvatec.museum.audioplayer.MuseumMediaController;
import com.torvatec.museum.us.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.settings.AudioPlayer;

import static com.torvatec.museum.PlayerTest.times;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MuseumMediaController's rules: time labels and media key handling. */
@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {

    @Test
    public void timesShowMinutesAndSecondsAndHoursFromOneHour() throws Exception {
        Activity activity = AppRunner.startApp();
        // Every source reports 3725000 ms, which is 1 h 2 min 5 s. The total label therefore shows
        // 1:02:05 with hours, while the elapsed label stays at 00:00 in minutes and seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
        AudioPlayer.getInstance().loadSource(activity, "http://localhost:8765/guide.mp3", false);
        AppRunner.run(500);
        assertEquals("00:00 1:02:05", times(activity));
        // After four fast-forward clicks and a pause, the elapsed label must read 01:05, which is
        // 65 s.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.ffwd).performClick();
            AppRunner.run(100);
        }
        activity.findViewById(R.id.pause).performClick();
        AppRunner.run(5500);
        assertEquals("01:05 1:02:05", times(activity));
    }

    @Test
    public void mediaKeysPlayPauseAndStopOnTheFirstDownOnly() throws Exception {
        Activity activity = AppRunner.startApp();
        MuseumMediaController controller = activity.findViewById(R.id.media_controller);
        AudioPlayer player = AudioPlayer.getInstance();

        // The first down starts playback. A repeated down (repeat 1) and the up are consumed but
        // change nothing, so the audio keeps playing.
        key(controller, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN, 0, true);
        assertTrue(NotificationTest.showsPause(activity));
        key(controller, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN, 1, true);
        key(controller, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP, 0, true);
        // PLAY while playing keeps playing, and PAUSE pauses. STOP leaves the audio stopped, and a
        // later PLAY restarts it with the pause icon back.
        key(controller, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN, 0, true);
        key(controller, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN, 0, false);
        assertFalse(NotificationTest.showsPause(activity));
        assertTrue(PlayerTest.shows(activity, R.id.pause, R.drawable.icon_main_player_play));
        key(controller, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN, 0, false);
        key(controller, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_DOWN, 0, true);
        assertTrue(PlayerTest.shows(activity, R.id.pause, R.drawable.icon_main_player_pause));
        key(controller, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN, 0, false);
        // HEADSETHOOK starts playback from stopped, and BACK is consumed with playback left on.
        // Volume up is not consumed.
        key(controller, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, true);
        key(controller, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, 0, true);
        assertFalse(controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(player.isPlaying());
    }

    /** Sends a key that the controller consumes and checks whether the audio plays afterwards. */
    private static void key(MuseumMediaController controller, int code, int action, int repeat, boolean playing)
            throws Exception {
        // The KeyEvent gets zero down and event times. The assertion requires the controller to
        // report the key as handled.
        assertTrue(controller.dispatchKeyEvent(new KeyEvent(0, 0, action, code, repeat)));
        AppRunner.run(200);
        assertEquals(KeyEvent.keyCodeToString(code), playing, AudioPlayer.getInstance().isPlaying());
    }
}
