/*
 * Works like NotificationService, a started service with a media-control notification driven by
 * intent actions. The differences are the track source and the notification ID. The name shown
 * comes from LocalTrackListAdapter's static tracks and currentIndex. The service posts under ID
 * 102. The start action builds the notification (API 26+), the play action toggles MainActivity's
 * static player and both play icons, and the stop action removes the notification and stops the
 * service. The play and collapse buttons target this class, so their taps return to this
 * onStartCommand.
 */
package com.mibenix.musicdownloader;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.mibenix.musicdownloader.activities.MainActivity;

import unnamed.AlbumArt;
import unnamed.LocalTrackListAdapter;

public class NotificationService_new extends Service {

    /**
     * Holds the last notification this class built; null before the first start action.
     */
    public static Notification foregroundNotification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart after the process was killed passes a null intent, which matches no
        // action.
        String action = intent == null ? "" : intent.getAction();

        if (action.equals("com.mibenix.musicdownloader.action.startforeground")){

            // Channels and Builder(Context, String) need API 26, so below that the start action
            // has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                showForegroundNotification();
            }

        }else if (action.equals("com.mibenix.musicdownloader.action.prev")){


        }else if (action.equals("com.mibenix.musicdownloader.action.play")){

            try{

                // Playing leads to pause with play icons; anything else leads to start with pause
                // icons.
                if (MainActivity.mediaPlayer.isPlaying()) {
                    MainActivity.mediaPlayer.pause();
                    MainActivity.playButton.setImageResource(R.drawable.ic_play);
                    MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_play);
                } else {
                    MainActivity.mediaPlayer.start();
                    MainActivity.playButton.setImageResource(R.drawable.ic_pause);
                    MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_pause);
                }

            }catch(Exception e){

            }

        }else if (action.equals("com.mibenix.musicdownloader.action.next")){


        }else if (action.equals("com.mibenix.musicdownloader.action.stopforeground")){


            // Removes the notification along with foreground status, then stops the service.
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showForegroundNotification(){

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        Bitmap albumArtBitmap = AlbumArt.createAlbumArt(NotificationService_new.this);
        remoteViews.setImageViewBitmap(R.id.status_bar_album_art, albumArtBitmap);


        // The body tap relaunches MainActivity in a cleared task.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.mibenix.musicdownloader.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent prevIntent = new Intent(this, NotificationService_new.class);
        prevIntent.setAction("com.mibenix.musicdownloader.action.prev");
        PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

        // Intents differing only by action stay distinct PendingIntents despite the shared request
        // code 0.
        Intent playIntent = new Intent(this, NotificationService_new.class);
        playIntent.setAction("com.mibenix.musicdownloader.action.play");
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent nextIntent = new Intent(this, NotificationService_new.class);
        nextIntent.setAction("com.mibenix.musicdownloader.action.next");
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent closeIntent = new Intent(this, NotificationService_new.class);
        closeIntent.setAction("com.mibenix.musicdownloader.action.stopforeground");
        PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);

        // Taps on play and collapse come back to this service's onStartCommand.
        remoteViews.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.status_bar_collapse, closePendingIntent);


        remoteViews.setImageViewResource(R.id.status_bar_play, R.drawable.playpause);
        // Needs LocalTrackListAdapter.tracks non-empty with currentIndex in range, or get throws
        // and no notification is posted; the name is a one-time snapshot.
        remoteViews.setTextViewText(R.id.status_bar_track_name, LocalTrackListAdapter.tracks.get(LocalTrackListAdapter.currentIndex).getName());


        //Build Notification

        int NOTIFICATION_ID = 102;
        String CHANNEL_ID = "CHANNEL ID";

        // Reuses the same channel ID string as NotificationService, so both services post to one
        // channel.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "My Background Service",  NotificationManager.IMPORTANCE_LOW);

        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManagerChannel = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManagerChannel != null;
        notificationManagerChannel.createNotificationChannel(notificationChannel);

        Notification.Builder notificationBuilder = new Notification.Builder(this, CHANNEL_ID);

        // Only the channel is set through the builder; the fields below overwrite it directly,
        // with flags reduced to the ongoing flag.
        foregroundNotification = notificationBuilder.build();

        foregroundNotification.bigContentView = remoteViews;
        foregroundNotification.flags = Notification.FLAG_ONGOING_EVENT;
        foregroundNotification.icon = R.drawable.ic_launcher;
        foregroundNotification.contentIntent = pendingIntent;


        // Ties the service's foreground state to this notification until the stop action calls
        // stopForeground.
        startForeground(NOTIFICATION_ID, foregroundNotification);

    }



}
