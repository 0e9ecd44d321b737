/*
 * Tests the Downloads tab against real files in external storage under Download/Mp3Downloader.
 * Each test starts a fresh MainActivity in which every media source reports 180 s with no
 * preparation delay. openDownloads creates the files and opens the tab. Since the shadow player's
 * prepared listener is fired by hand, every play step is followed by prepared() before its effects
 * are checked. assertPlaying ties together the player's data source, its playing state, the name
 * label and the selected row.
 */
package com.mibenix.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenix.musicdownloader.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.LocalTrackListAdapter;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private MainActivity activity;
    private File folder;

    @Before
    public void setUp() {
        // Every data source lasts 180000 ms and prepares with no delay, so no per-file media info
        // has to be registered.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        folder = new File(Environment.getExternalStorageDirectory(), "Download/Mp3Downloader");
    }

    /**
     * Creates each named file, making subfolders as needed, then clicks the tab so the fragment
     * lists the folder. createNewFile is asserted so a file left over from another test fails
     * loudly.
     */
    private RecyclerView openDownloads(String... files) throws Exception {
        folder.mkdirs();
        for (String name : files) {
            new File(folder, name).getParentFile().mkdirs();
            assertTrue(new File(folder, name).createNewFile());
        }
        activity.findViewById(R.id.tab_downloads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.download_list);
    }

    /**
     * Holders exist only for rows the RecyclerView has bound, which after the idle in
     * openDownloads covers these short lists.
     */
    private static LocalTrackListAdapter.LocalTrackViewHolder row(RecyclerView list, int position) {
        return (LocalTrackListAdapter.LocalTrackViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Plays a row's file as a device does: its prepared event follows the synchronous prepare. */
    private static void prepared() {
        // Firing the prepared listener is what starts playback here, so every click on a row or on
        // forward or rewind must be followed by this call.
        shadowOf(MainActivity.mediaPlayer).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPlaying(int position) {
        assertEquals(DataSource.toDataSource(LocalTrackListAdapter.tracks.get(position).getPath()),
                shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals(LocalTrackListAdapter.tracks.get(position).getName(), MainActivity.nameView.getText().toString());
        assertEquals(position, MainActivity.selectedDownloadPosition);
    }

    @Test
    public void listsTheFolderAndStoresTheCount() throws Exception {
        // Clicking before any file exists shows the empty-state view and hides the list.
        activity.findViewById(R.id.tab_downloads).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_download).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_list).getVisibility());

        // notes.txt is left out and album/three.mp3 in a subfolder is included, giving 3 rows.
        // That count is also what the badge reads from countKey.
        RecyclerView list = openDownloads("one.mp3", "two.mp3", "notes.txt", "album/three.mp3");
        assertEquals(View.GONE, activity.findViewById(R.id.no_download).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("3", activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("countKey", null));
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(row(list, i).trackName.getText().toString());
        }
        // Compared as a set because the listing order is not fixed. Only the file names are shown,
        // without the subfolder.
        assertEquals(new HashSet<>(Arrays.asList("one.mp3", "two.mp3", "three.mp3")), names);
        // Local rows hide the download button, since the file is already on the device.
        assertEquals(View.GONE, row(list, 0).downloadButton.getVisibility());
    }

    @Test
    public void tappingARowPlaysItsFile() throws Exception {
        RecyclerView list = openDownloads("one.mp3", "two.mp3");
        row(list, 1).itemView.performClick();
        prepared();
        assertPlaying(1);
        // The tapped row's name turns to the selection colour.
        assertEquals(activity.getColor(R.color.text_color_selection), row(list, 1).trackName.getCurrentTextColor());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Local files use NotificationService_new, while search results use NotificationService.
        assertEquals(NotificationService_new.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void forwardAndRewindWrapAround() throws Exception {
        // With 3 rows and row 2 playing, forward wraps to 0 and rewind from 0 wraps back to 2.
        // This differs from the Search tab, which stops at its ends.
        RecyclerView list = openDownloads("one.mp3", "two.mp3", "three.mp3");
        row(list, 2).itemView.performClick();
        prepared();
        MainActivity.forwardButton.performClick();
        prepared();
        assertPlaying(0);
        MainActivity.rewindButton.performClick();
        prepared();
        assertPlaying(2);

        // The bar's play button pauses playback, and the second play icon switches to the play
        // drawable.
        MainActivity.playButton.performClick();
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(MainActivity.secondPlayIcon.getDrawable()).getCreatedFromResId());
    }

    private static void delete(RecyclerView list, int position, int button) {
        row(list, position).deleteButton.performClick();
        // The delete button asks first. The chosen dialog button decides whether anything is
        // removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndRow() throws Exception {
        RecyclerView list = openDownloads("one.mp3", "two.mp3", "three.mp3");
        row(list, 2).itemView.performClick();
        prepared();
        String name = row(list, 0).trackName.getText().toString();
        String playing = row(list, 2).trackName.getText().toString();

        // BUTTON_NEGATIVE cancels the delete, so both the row and the file stay.
        delete(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(new File(folder, name).exists());

        // The playing track moves up a row and stays selected; rewind plays the one before it.
        delete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(new File(folder, name).exists());
        assertEquals(playing, row(list, 1).trackName.getText().toString());
        assertEquals(activity.getColor(R.color.text_color_selection), row(list, 1).trackName.getCurrentTextColor());
        MainActivity.rewindButton.performClick();
        prepared();
        // Rows were [a, b, c] with c playing. Removing a leaves [b, c] with c at index 1, so
        // rewind plays b at 0.
        assertPlaying(0);

        // With every row deleted, the player buttons do nothing.
        delete(list, 0, DialogInterface.BUTTON_POSITIVE);
        // Deleting the playing row clears the selection to -1.
        assertEquals(-1, MainActivity.selectedDownloadPosition);
        delete(list, 0, DialogInterface.BUTTON_POSITIVE);
        // With no rows left, these clicks must not throw and must not add rows.
        MainActivity.forwardButton.performClick();
        MainActivity.rewindButton.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
