/*
 * Toggles the shared player in MainActivity each time it receives the play/pause action, then,
 * from Android O on, keeps itself in the foreground with a notification. That notification's
 * single button is a PendingIntent carrying the same action back to this service, so every tap
 * re-enters onStartCommand and flips the state again. The service reads and writes MainActivity's
 * static player and views directly, so it relies on MainActivity.onCreate having run first. It
 * returns START_STICKY for every start, including restarts with a null intent.
 */
package com.mibenix.musicdownloader;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;

import com.mibenix.musicdownloader.activities.MainActivity;

/**
 * Started by Play: each "action_notification_play_pause" toggles MainActivity's player and posts
 * a notification whose button sends the same action back here.
 */
public class MediaPlayerService extends Service {

    public static final String ACTION_PLAY_PAUSE = "action_notification_play_pause";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and any other action is ignored; both skip the
        // toggle and the notification but still return START_STICKY.
        if (intent != null && ACTION_PLAY_PAUSE.equals(intent.getAction())) {
            try {
                // isPlaying decides the direction, so the same intent both pauses and resumes. The
                // bar's two play icons are set together so they always show the same state.
                if (MainActivity.mediaPlayer.isPlaying()) {
                    MainActivity.mediaPlayer.pause();
                    MainActivity.playButton.setImageResource(R.drawable.ic_play);
                    MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_play);
                } else {
                    MainActivity.mediaPlayer.start();
                    MainActivity.playButton.setImageResource(R.drawable.ic_pause);
                    MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_pause);
                }
            } catch (Exception e) {

            }
            // The notification needs a NotificationChannel, which exists only from API 26. Below
            // that, the toggle still happens but the service is not moved to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showNotification();
            }
        }
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showNotification() {
        Intent playIntent = new Intent(this, MediaPlayerService.class);
        playIntent.setAction(ACTION_PLAY_PAUSE);
        // Request code 0 with this component and action always yields the same PendingIntent, so
        // repeated calls reuse it rather than stacking new ones.
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        String CHANNEL_ID = "CHANNEL ID";
        // Creating a channel whose id already exists does not add a second channel, so calling
        // this on every toggle is harmless. IMPORTANCE_LOW shows the notification without a sound.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "My Background Service", NotificationManager.IMPORTANCE_LOW);
        getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);

        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Music Downloader")
                .addAction(new Notification.Action.Builder(
                        Icon.createWithResource(this, R.drawable.playpause), "Play / Pause", playPendingIntent).build())
                .build();

        // 103, apart from the 101 and 102 of the two player notification services.
        startForeground(103, notification);
    }
}
