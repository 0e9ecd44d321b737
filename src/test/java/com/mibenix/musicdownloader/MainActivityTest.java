/*
 * Covers MainActivity's tab switching, the SeekBar and time labels that follow the player, the
 * Downloads badge, and a parcel round trip of IntTriplet. Each test builds its own activity
 * through Robolectric and advances the main looper by hand, so the 100 ms progress loop runs only
 * as far as the test idles it. The badge is read by drawing its layer onto a canvas and taking the
 * first text the canvas shadow recorded.
 */
package com.mibenix.musicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibenix.musicdownloader.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import unnamed.DownloadListFragment;
import unnamed.IntTriplet;
import unnamed.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Object shownFragment(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startsOnSearchAndTabsSwitch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shownFragment(activity) instanceof SearchFragment);

        activity.findViewById(R.id.tab_downloads).performClick();
        assertTrue(shownFragment(activity) instanceof DownloadListFragment);
        // The Downloads tab hides the player's download layout, and the Search tab shows it again.
        assertEquals(android.view.View.GONE, MainActivity.downloadLayout.getVisibility());

        activity.findViewById(R.id.tab_search).performClick();
        assertTrue(shownFragment(activity) instanceof SearchFragment);
        assertEquals(android.view.View.VISIBLE, MainActivity.downloadLayout.getVisibility());
    }

    @Test
    public void seekBarAndTimesFollowThePlayerAndADragSeeks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataSource source = DataSource.toDataSource("/music/long.mp3");
        // A 3725000 ms track, which is 1:02:05, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3725000, 0));
        MainActivity.mediaPlayer.setDataSource("/music/long.mp3");
        MainActivity.mediaPlayer.prepare();
        MainActivity.mediaPlayer.start();
        MainActivity.startProgressUpdates();
        // Just over 60 s of looper time, so the 100 ms loop last sampled about 60000 ms: "1:00",
        // and 60000 / 3725000 gives 1.6 percent, truncated to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60050));

        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        assertEquals("1:02:05", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
        assertEquals("1:00", ((TextView) activity.findViewById(R.id.current_time)).getText().toString());
        assertEquals(1, seekBar.getProgress());

        seekBar.setProgress(50);
        // The listener is called directly because setProgress alone does not simulate a drag. 50
        // percent of 3725000 ms is 1862500 ms, so the seek lands at 1862 s.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1862, MainActivity.mediaPlayer.getCurrentPosition() / 1000);
        // One or two more 100 ms ticks write the new position, which is 31:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("31:02", ((TextView) activity.findViewById(R.id.current_time)).getText().toString());
    }

    private static String badgeText(Activity activity) {
        TextView tab = activity.findViewById(R.id.tab_downloads);
        // Index 1 of the top compound drawable is the BadgeDrawable that MainActivity layered over
        // the download icon.
        LayerDrawable icon = (LayerDrawable) tab.getCompoundDrawables()[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        icon.getDrawable(1).setBounds(0, 0, 48, 48);
        icon.getDrawable(1).draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // Returns null when the badge drew no text, which is what a count of "0" produces.
        return shadow.getTextHistoryCount() == 0 ? null : shadow.getDrawnTextEvent(0).text;
    }

    @Test
    public void downloadsBadgeShowsTheStoredCount() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No count is stored yet, so showTab falls back to "0" and the badge draws nothing.
        assertEquals(null, badgeText(activity));

        activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("countKey", "7").commit();
        // The badge is reloaded only inside showTab, so a tab click is needed after changing the
        // stored count.
        activity.findViewById(R.id.tab_search).performClick();
        assertEquals("7", badgeText(activity));

        activity.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("countKey", "123").commit();
        activity.findViewById(R.id.tab_search).performClick();
        // Counts above 99 are drawn as "99+".
        assertEquals("99+", badgeText(activity));
    }

    @Test
    public void intTripletSurvivesAParcel() {
        IntTriplet triplet = new IntTriplet();
        triplet.setFirstValue(1);
        triplet.setSecondValue(2);
        triplet.setThirdValue(3);
        Parcel parcel = Parcel.obtain();
        triplet.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The copy is rebuilt from the same parcel after rewinding its position to 0.
        IntTriplet copy = IntTriplet.CREATOR.createFromParcel(parcel);
        assertEquals(1, copy.getFirstValue());
        assertEquals(2, copy.getSecondValue());
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        again.setDataPosition(0);
        // Skipping two ints and reading the third relies on the write order being first, second,
        // third value.
        again.readInt();
        again.readInt();
        assertEquals(3, again.readInt());
    }
}
