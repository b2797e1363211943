/*
 * Builds and posts the media-player notification for the current exhibit, and handles the
 * broadcasts its buttons send. showNotification inflates a collapsed and an expanded RemoteViews
 * and wires play/pause, fast-forward, rewind and dismiss to broadcasts scoped to this package. It
 * then fills in the exhibit's title, description and thumbnail and posts the result under id 8.
 * NotificationButtonClickReceiver receives those broadcasts, drives the AudioPlayer singleton and
 * calls showNotification again so the play/pause icon follows the player. Both sides share
 * ContentManager singleton state: showing an exhibit clears the filtered flag, and dismissing the
 * notification sets it.
 */
package com.torvatec.museum.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import app.content.ContentManager;
import app.exhibition.Exhibit;
import logging.Logger;
import app.settings.AudioPlayer;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;
import com.bumptech.glide.Glide;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.NotificationTarget;

/**
 * The type Notification utils.
 */
public class NotificationUtils {

    /**
     * Used both to create the channel on Android O and later and to build the notification, so the
     * two ids always match.
     */
    private static final String CHANNEL_ID = "player";

    /**
     * Show notification.
     *
     * @param context the context
     * @param pausedFlag 0 while playing, 1 when paused
     */
    public static void showNotification(Context context, int pausedFlag) {
        ContentManager contentManager = ContentManager.getInstance();
        // Tapping the notification body opens MainActivity; a fresh request code from the
        // truncated clock is used on each call.
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Create a PendingIntent to respond to the click on the body of
        // the notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // The action string must match the one NotificationButtonClickReceiver compares against,
        // and setPackage limits the broadcast to this app.
        Intent dismissIntent =
                new Intent("NotificationDismissed").setPackage(context.getPackageName());

        // Request code 0 is shared with the other broadcast PendingIntents; they stay separate
        // because their intents carry different actions.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, dismissIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // create remote views
        RemoteViews collapsedRemoteView =
                new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);

        // Channels exist only from Android O; creating the same channel id again on each call does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_LOW));
        }
        // PRIORITY_MAX affects only pre-O devices, where there is no channel importance;
        // setOngoing(false) lets the user swipe the notification away, which fires deleteIntent.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_app)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();

        // The custom layouts are assigned to the built Notification's fields directly. They are
        // filled in below but before notify, so those later changes are part of what gets posted.
        notification.contentView = collapsedRemoteView;

        // The collapsed and expanded layouts each have their own play/pause button, set up by the
        // same helper.
        setupNotificationButton(context, collapsedRemoteView, pausedFlag,
                R.id.notification_collapsed_playpause);

        RemoteViews expandedRemoteView =
                new RemoteViews(context.getPackageName(), R.layout.notification_expanded);

        setupNotificationButton(context, expandedRemoteView, pausedFlag,
                R.id.notification_expanded_playpause);

        // Fast-forward and rewind exist only on the expanded layout.
        Intent fastForwardIntent = new Intent("FastForward").setPackage(context.getPackageName());
        PendingIntent pendingFastForwardIntent = PendingIntent.getBroadcast(context, 0,
                fastForwardIntent, PendingIntent.FLAG_IMMUTABLE);
        expandedRemoteView.setOnClickPendingIntent(R.id.notification_expanded_fastforward,
                pendingFastForwardIntent);

        Intent rewindIntent = new Intent("Rewind").setPackage(context.getPackageName());
        PendingIntent pendingRewindIntent = PendingIntent.getBroadcast(context, 0, rewindIntent,
                PendingIntent.FLAG_IMMUTABLE);
        expandedRemoteView.setOnClickPendingIntent(R.id.notification_expanded_rewind,
                pendingRewindIntent);

        notification.bigContentView = expandedRemoteView;

        // set up image
        Exhibit exhibit = contentManager.getCurrentExhibit();

        // With no current exhibit, favorite mode is turned on and the caller is finished if it is
        // an Activity. The notification is still posted below, with no title, description or
        // thumbnail set.
        if (null == exhibit) {
            Logger.log("restarting....currentExhibit is null");
            contentManager.setFavoriteMode(true);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            // Glide's NotificationTarget re-posts notification id 8 when the bitmap arrives, so
            // this 8 has to match the id passed to notify below.
            NotificationTarget notificationTarget =
                    new NotificationTarget(context, R.id.notification_collapsed_thumbnail,
                            collapsedRemoteView, notification,
                            8);

            collapsedRemoteView.setTextViewText(R.id.notification_collapsed_title,
                    exhibit.getTitle());
            collapsedRemoteView.setTextViewText(
                    R.id.notification_collapsed_description,
                    contentManager.describeExhibit(exhibit));

            // The placeholder shows until the image loads; DiskCacheStrategy.RESOURCE caches the
            // decoded image on disk.
            Glide
                    .with(context)
                    .asBitmap()
                    .load(exhibit.getImageUrl())
                    .placeholder(R.drawable.thumbnail_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(notificationTarget);

            // A second target is needed for the expanded thumbnail, so the same URL is requested
            // once per layout.
            notificationTarget =
                    new NotificationTarget(context, R.id.notification_expanded_thumbnail,
                            expandedRemoteView, notification,
                            8);

            expandedRemoteView.setTextViewText(R.id.notification_expanded_title,
                    exhibit.getTitle());
            expandedRemoteView.setTextViewText(
                    R.id.notification_expanded_description,
                    contentManager.describeExhibit(exhibit));
            Glide.with(context)
                    .asBitmap()
                    .load(exhibit.getImageUrl())
                    .placeholder(R.drawable.thumbnail_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(notificationTarget);
            // Records the shown exhibit as the tour id and clears the filtered and offline modes;
            // the dismiss broadcast later sets filtered back to true.
            contentManager.setTourId(exhibit.getId());
            contentManager.setFiltered(false);
            contentManager.setOfflineMode(false);
        }

        // Posting under the fixed id 8 replaces any earlier player notification instead of adding
        // another.
        NotificationManagerCompat.from(context).notify(8,
                notification);
    }

    /**
     * Points the button at the PlayPause broadcast and picks its icon: pause when pausedFlag is 0
     * or privacy is enabled, otherwise play. Example: pausedFlag 1 with privacy off shows play,
     * while pausedFlag 1 with privacy on still shows pause.
     */
    private static void setupNotificationButton(Context context, RemoteViews view,
                                                int pausedFlag, int viewId) {
        Intent playPauseIntent = new Intent("PlayPause").setPackage(context.getPackageName());
        PendingIntent pendingPlayPauseIntent = PendingIntent.getBroadcast(context, 0,
                playPauseIntent, PendingIntent.FLAG_IMMUTABLE);

        view.setOnClickPendingIntent(viewId, pendingPlayPauseIntent);

        boolean isPlaying = pausedFlag == 0;
        ContentManager contentManager = ContentManager.getInstance();
        boolean isPrivacyEnabled = contentManager.isPrivacyEnabled();
        int resId = isPlaying || isPrivacyEnabled ?
                R.drawable.icon_audio_control_pause : R.drawable.icon_audio_control_play;

        view.setImageViewResource(viewId, resId);
    }

    /** Handles the broadcast messages of notification widget */
    public static class NotificationButtonClickReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the action case-insensitively; any other action is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("action = %s", intent.getAction());
            AudioPlayer audioPlayer = AudioPlayer.getInstance();
            String action = intent.getAction();

            if ("PlayPause".equalsIgnoreCase(action)) {
                // The notification is redrawn for the state the player is about to enter before
                // pause or play runs: flag 1 (paused) when it is playing now, 0 otherwise.
                if (audioPlayer.isPlaying()) {
                    NotificationUtils.showNotification(context, 1);
                    audioPlayer.pause();
                } else {
                    NotificationUtils.showNotification(context, 0);
                    audioPlayer.play();
                }
            } else if ("FastForward".equalsIgnoreCase(action)) {
                // Seeking does not redraw the notification.
                audioPlayer.seekForward();
            } else if ("Rewind".equalsIgnoreCase(action)) {
                audioPlayer.seekBackward();
            } else if ("NotificationDismissed".equalsIgnoreCase(action)) {
                // Counterpart of showNotification's setFiltered(false).
                ContentManager.getInstance().setFiltered(true);
            }
        }
    }
}
