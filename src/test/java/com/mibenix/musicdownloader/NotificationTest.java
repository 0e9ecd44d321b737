/*
 * Checks the three foreground services that the player starts. Each test plays something in a
 * fresh MainActivity, takes the service intent that was started, and drives the service through
 * Robolectric's ServiceController. checkService covers the start, then the pause and stop actions
 * that the notification buttons send, and finally a sticky restart with a null intent. The
 * Play-screen test follows MediaPlayerService's notification button round trip instead. tearDown
 * stops the catalogue server, which only the remote test starts.
 */
package com.mibenix.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenix.musicdownloader.activities.MainActivity;
import com.mibenix.musicdownloader.helper.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Catalogue.stop();
    }

    private static Intent nextStartedService(Class<? extends Service> service) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails if the next started service is a different class, which also catches a wrong
        // adapter-to-service pairing.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs the adapter's start intent through the service, then the play and close actions that
     * the notification's buttons send.
     */
    private void checkService(Class<? extends Service> service, int id, String trackName) {
        ServiceController<? extends Service> controller =
                Robolectric.buildService(service, nextStartedService(service)).create().startCommand(0, 1);
        // Each service has its own notification id: 101 for NotificationService and 102 for
        // NotificationService_new.
        assertEquals(id, shadowOf(controller.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The expanded RemoteViews are inflated into a throwaway FrameLayout so the track name can
        // be read back.
        TextView name = notification.bigContentView.apply(activity, new FrameLayout(activity))
                .findViewById(R.id.status_bar_track_name);
        assertEquals(trackName, name.getText().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getImportance());

        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // The play action toggles the already playing player to paused and resets both play icons
        // in the bar.
        controller.withIntent(new Intent(activity, service).setAction("com.mibenix.musicdownloader.action.play")).startCommand(0, 2);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(MainActivity.playButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_play, shadowOf(MainActivity.secondPlayIcon.getDrawable()).getCreatedFromResId());

        // The stopforeground action must leave the foreground, remove the notification and stop
        // the service.
        controller.withIntent(new Intent(activity, service).setAction("com.mibenix.musicdownloader.action.stopforeground")).startCommand(0, 3);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // A sticky restart after the process was killed.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 4));
    }

    @Test
    public void remoteTrackNotification() throws Exception {
        // Starts the server with the ids the app actually uses, so the search is accepted.
        Catalogue.start(Config.CLIENT_IDS);
        RecyclerView list = Catalogue.search(activity, "night", 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardview).performClick();
        // 10 ms of looper time is enough for the zero-delay prepare to fire and the service to be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        checkService(NotificationService.class, 101, "Night Drive");
    }

    @Test
    public void localFileNotification() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Mp3Downloader");
        folder.mkdirs();
        assertTrue(new File(folder, "song.mp3").createNewFile());
        activity.findViewById(R.id.tab_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.download_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Fires the prepared event by hand, as DownloadsTest does for local files.
        shadowOf(MainActivity.mediaPlayer).invokePreparedListener();
        checkService(NotificationService_new.class, 102, "song.mp3");
    }

    @Test
    public void playScreenTogglesThroughMediaPlayerService() throws Exception {
        // Prepared but not started, so the first toggle should start playback.
        MainActivity.mediaPlayer.setDataSource("/music/song.mp3");
        MainActivity.mediaPlayer.prepare();
        Play play = Robolectric.buildActivity(Play.class).setup().get();
        play.findViewById(R.id.launch_notification).performClick();
        Intent intent = nextStartedService(MediaPlayerService.class);
        assertEquals("action_notification_play_pause", intent.getAction());

        ServiceController<MediaPlayerService> controller =
                Robolectric.buildService(MediaPlayerService.class, intent).create().startCommand(0, 1);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(MainActivity.playButton.getDrawable()).getCreatedFromResId());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(103, shadowOf(controller.get()).getLastForegroundNotificationId());
        // The notification's only action must carry the same action string back to
        // MediaPlayerService.
        Intent sent = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("action_notification_play_pause", sent.getAction());
        assertEquals(MediaPlayerService.class.getName(), sent.getComponent().getClassName());

        // Replaying the saved intent toggles again, this time to paused.
        controller.withIntent(sent).startCommand(0, 2);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 3));
    }
}
