/*
 * Checks the player notification that the app posts once started: its tap target, its collapsed
 * and expanded layouts, their thumbnails, and whether its play/pause, fast-forward and rewind
 * buttons drive AudioPlayer. The notification is read by id from Robolectric's NotificationManager
 * shadow. Its RemoteViews are inflated into real views so the test can read texts and click
 * buttons. showsPause re-reads the notification on every call, so it checks the latest posted
 * state.
 */
package com.torvatec.museum;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.AudioPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the player notification and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void notificationShowsExhibitAndItsButtonsDriveThePlayer() throws Exception {
        Activity activity = AppRunner.startApp();
        AppRunner.run(1000);
        Notification notification = notification(activity);
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        View collapsed = apply(notification.contentView);
        View expanded = apply(notification.bigContentView);
        // Both layouts must show the same title and location line, joined here with a slash so one
        // assertion compares both.
        String texts = "Steam Tricycle / 1 | Ground Floor - MUSEUM COLLECTION";
        assertEquals(texts, text(collapsed, R.id.notification_collapsed_title) + " / "
                + text(collapsed, R.id.notification_collapsed_description));
        assertEquals(texts, text(expanded, R.id.notification_expanded_title) + " / "
                + text(expanded, R.id.notification_expanded_description));
        // Both thumbnails must hold a bitmap 320 pixels wide.
        for (View view : new View[] {collapsed.findViewById(R.id.notification_collapsed_thumbnail),
                expanded.findViewById(R.id.notification_expanded_thumbnail)}) {
            assertEquals(320, ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth());
        }
        assertFalse(showsPause(activity));

        // After the click, 3.2 s of running; playback, both notification buttons and the player's
        // control button must then all show the playing state.
        collapsed.findViewById(R.id.notification_collapsed_playpause).performClick();
        AppRunner.run(3200);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertTrue(showsPause(activity));
        assertTrue(PlayerTest.shows(activity, R.id.control_button, R.drawable.icon_audio_control_pause));

        // The expanded views are inflated again from the current notification, because the views
        // inflated earlier are a snapshot of the old state.
        expanded = apply(notification(activity).bigContentView);
        expanded.findViewById(R.id.notification_expanded_fastforward).performClick();
        // Fast-forward and then rewind move the playback position; PlayerTest.assertAt gets bounds
        // of 18 to 19 and then 4 to 5.
        PlayerTest.assertAt(activity, 18, 19);
        expanded.findViewById(R.id.notification_expanded_rewind).performClick();
        PlayerTest.assertAt(activity, 4, 5);
        expanded.findViewById(R.id.notification_expanded_playpause).performClick();
        AppRunner.run(200);
        assertFalse(AudioPlayer.getInstance().isPlaying());
        assertFalse(showsPause(activity));
    }

    private static Notification notification(Context context) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(8);
    }

    /** The notification's views as the system's notification area inflates them. */
    private static View apply(RemoteViews views) {
        Context context = RuntimeEnvironment.getApplication();
        // The new FrameLayout serves only as the parent for layout params; the inflated view is
        // returned on its own.
        return views.apply(context, new FrameLayout(context));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether both of the notification's play/pause buttons show the pause icon. */
    static boolean showsPause(Context context) {
        // Fails the test when the two layouts disagree, so callers only ever see a state that both
        // buttons share.
        Notification notification = notification(context);
        boolean collapsed = PlayerTest.shows(apply(notification.contentView), R.id.notification_collapsed_playpause,
                R.drawable.icon_audio_control_pause);
        assertEquals(collapsed, PlayerTest.shows(apply(notification.bigContentView),
                R.id.notification_expanded_playpause, R.drawable.icon_audio_control_pause));
        return collapsed;
    }
}
