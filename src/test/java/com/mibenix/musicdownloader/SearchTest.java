/*
 * Exercises the Search tab end to end against the local catalogue server: listing results with
 * their artwork, toasts for failures, streaming a tapped row, queueing downloads, and stepping
 * through results with the bar's buttons. Every media source lasts 180 s and takes 10 ms to
 * prepare, so prepared() idles 20 ms after each play step. streams() accepts any configured client
 * id on the stream URL, because the test cannot tell which id the request used. Each test's setUp
 * restarts the server and tearDown stops it.
 */
package com.mibenix.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import unnamed.TrackListAdapter;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Catalogue.start(Config.CLIENT_IDS);
        // The 10 ms preparation delay makes playback asynchronous, as it is for streams.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 10));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Catalogue.stop();
    }

    private static TrackListAdapter.TrackViewHolder row(RecyclerView list, int position) {
        return (TrackListAdapter.TrackViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static boolean streams(String streamUrl) {
        DataSource playing = shadowOf(MainActivity.mediaPlayer).getDataSource();
        for (String id : Config.CLIENT_IDS) {
            // The stream URL carries the client id as its only query parameter, and any configured
            // id counts as a match.
            if (DataSource.toDataSource(streamUrl + "?client_id=" + id).equals(playing)) {
                return true;
            }
        }
        return false;
    }

    private static void prepared() {
        // 20 ms of looper time passes the 10 ms preparation, so the player has started by the time
        // this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void searchListsMatchingTracksWithArtwork() throws Exception {
        // The upper-case query still matches three titles. The row order is the order the server
        // returned.
        RecyclerView list = Catalogue.search(activity, "MORNING", 3);
        assertEquals("Morning Rain", row(list, 0).trackName.getText().toString());
        assertEquals("Morning Light", row(list, 1).trackName.getText().toString());
        assertEquals("Blue Morning", row(list, 2).trackName.getText().toString());
        // The stand-in's artwork is 64 px wide; the placeholder is 48.
        for (int i = 0; i < 3; i++) {
            TrackListAdapter.TrackViewHolder holder = row(list, i);
            ImageView thumbnail = holder.itemView.findViewById(R.id.track_thumbnail);
            // Waits until each row's thumbnail has been replaced by a bitmap 64 px wide, which
            // tells the loaded artwork apart from the 48 px placeholder.
            Catalogue.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                    && thumbnail.getDrawable().getIntrinsicWidth() == 64);
        }
    }

    @Test
    public void searchFailuresToast() throws Exception {
        // An empty result list toasts "No songs found!".
        Catalogue.search(activity, "no such track", 0);
        Catalogue.waitFor(() -> "No songs found!".equals(ShadowToast.getTextOfLatestToast()));

        // The server now rejects the app's ids, so the search fails with HTTP 401.
        Catalogue.start("another-client-id");
        Catalogue.search(activity, "rain", 0);
        Catalogue.waitFor(() -> "Error code 401".equals(ShadowToast.getTextOfLatestToast()));

        // With no server on the port the connection fails, and the toast text begins with "Network
        // Error: ".
        Catalogue.stop();
        Catalogue.search(activity, "rain", 0);
        Catalogue.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Network Error: "));

        // The failure arrives after the user has left the Search tab.
        ShadowToast.reset();
        EditText input = activity.findViewById(R.id.search_view);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        activity.findViewById(R.id.tab_downloads).performClick();
        // Forty rounds of 50 ms gives two seconds of looper time for the failed request to come
        // back, and no toast may appear once the tab has changed.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void tappingARowStreamsIt() throws Exception {
        RecyclerView list = Catalogue.search(activity, "rain", 2);
        row(list, 1).cardView.performClick();
        prepared();

        assertTrue(streams(TrackListAdapter.trackList.get(1).getStreamUrl()));
        // The stream URL points back at the same base as the search API, under /tracks/.
        assertTrue(TrackListAdapter.trackList.get(1).getStreamUrl().startsWith(System.getProperty("soundcloud.api") + "/tracks/"));
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals("Evening Rain", MainActivity.nameView.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        int selected = activity.getColor(R.color.text_color_selection);
        assertEquals(selected, row(list, 1).trackName.getCurrentTextColor());
        // Only the tapped row is highlighted.
        assertTrue(selected != row(list, 0).trackName.getCurrentTextColor());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Streams start NotificationService with the startforeground action.
        assertEquals("com.mibenix.musicdownloader.action.startforeground", started.getAction());
    }

    @Test
    public void downloadButtonEnqueuesOnceThenSaysAlreadyDownloaded() throws Exception {
        RecyclerView list = Catalogue.search(activity, "ac/dc", 1);
        row(list, 0).downloadButton.performClick();

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        // The slash in the title "AC/DC" becomes an underscore in the file name, so the file is
        // AC_DC.mp3 inside Download/Mp3Downloader.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Mp3Downloader/AC_DC.mp3"));
        assertEquals("AC/DC", shadowOf(request).getTitle().toString());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        File file = new File(Environment.getExternalStorageDirectory(), "Download/Mp3Downloader/AC_DC.mp3");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // Once the target file exists, the button only toasts and queues no second request.
        row(list, 0).downloadButton.performClick();
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forwardStopsAtTheLastTrackAndRewindAtTheFirst() throws Exception {
        RecyclerView list = Catalogue.search(activity, "morning", 3);
        row(list, 2).cardView.performClick();
        prepared();
        // Forward on the last result keeps playing it, with no wrap, unlike the Downloads tab.
        MainActivity.forwardButton.performClick();
        prepared();
        assertEquals("Blue Morning", MainActivity.nameView.getText().toString());
        assertTrue(streams(TrackListAdapter.trackList.get(2).getStreamUrl()));
        assertTrue(MainActivity.mediaPlayer.isPlaying());

        MainActivity.rewindButton.performClick();
        prepared();
        assertEquals("Morning Light", MainActivity.nameView.getText().toString());
        row(list, 0).cardView.performClick();
        prepared();
        // Rewind on the first result likewise stays on it.
        MainActivity.rewindButton.performClick();
        prepared();
        assertEquals("Morning Rain", MainActivity.nameView.getText().toString());
        assertTrue(streams(TrackListAdapter.trackList.get(0).getStreamUrl()));
        assertEquals(View.VISIBLE, MainActivity.downloadIcon.getVisibility());

        // A shorter search leaves the playing index past its end.
        row(list, 2).cardView.performClick();
        prepared();
        // The new search returns one row, but the remembered index is still 2.
        Catalogue.search(activity, "night", 1);
        MainActivity.forwardButton.performClick();
        MainActivity.rewindButton.performClick();
        MainActivity.downloadIcon.performClick();
        // None of the three buttons may act on the out-of-range index, so the name label still
        // shows the previous track.
        assertEquals("Blue Morning", MainActivity.nameView.getText().toString());
    }
}
