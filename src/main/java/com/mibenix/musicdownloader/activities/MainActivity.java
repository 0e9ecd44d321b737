/*
 * Hosts the app's single screen: a fragment container that swaps between SearchFragment and
 * DownloadListFragment, above a player bar. onCreate builds one MediaPlayer and publishes it,
 * together with the bar's views, through static fields, so adapters and services can drive
 * playback without holding a reference to the activity. A self-rescheduling Runnable on the
 * main-looper Handler copies the player's position into the SeekBar and the time labels. Dragging
 * the SeekBar suspends that loop and then seeks. The Downloads tab icon carries a BadgeDrawable
 * whose text is reloaded from shared preferences on every tab switch.
 */
package com.mibenix.musicdownloader.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibenix.musicdownloader.R;

import unnamed.BadgeDrawable;
import unnamed.DownloadListFragment;
import unnamed.SearchFragment;
import unnamed.TimeUtil;

/**
 * The launcher: a Search tab and a Downloads tab above the player bar. The player and the bar's
 * views are static, so the adapters and the notification services drive them.
 */
public class MainActivity extends Activity {

    /**
     * These statics are null until onCreate runs, and each new onCreate replaces them. Callers
     * elsewhere must not use them before the activity exists.
     */
    public static MediaPlayer mediaPlayer;
    public static ImageButton playButton;
    public static ImageView secondPlayIcon;
    public static Button forwardButton;
    public static Button rewindButton;
    public static ImageView downloadIcon;
    public static LinearLayout downloadLayout;
    public static TextView nameView;
    public static ImageView thumbnailView;
    /** Highlighted row of the search results; -1 is none. */
    public static int selectedSearchPosition = -1;
    /** Highlighted row of the downloads list; -1 is none. */
    public static int selectedDownloadPosition = -1;

    private static SeekBar seekBar;
    private static TextView currentTimeView;
    private static TextView totalTimeView;
    private static ObjectAnimator rotation;
    private static Handler handler;
    private static final TimeUtil timeUtil = new TimeUtil();

    /**
     * Reposts itself every 100 ms whether or not the player is playing, and writes the views only
     * while it plays. Example: at 60000 ms of a 3725000 ms track it shows "1:00", "1:02:05" and
     * progress 1, since 1.6 percent is truncated.
     */
    private static final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                long total = mediaPlayer.getDuration();
                long current = mediaPlayer.getCurrentPosition();
                totalTimeView.setText(timeUtil.formatDuration(total));
                currentTimeView.setText(timeUtil.formatDuration(current));
                seekBar.setProgress(timeUtil.percentage(current, total));
            }
            handler.postDelayed(this, 100);
        }
    };

    private BadgeDrawable badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each onCreate makes a new MediaPlayer and does not release the old one, so only the
        // latest instance is reachable through the static field.
        mediaPlayer = new MediaPlayer();
        handler = new Handler(Looper.getMainLooper());
        playButton = findViewById(R.id.play_button);
        secondPlayIcon = findViewById(R.id.second_play_icon);
        forwardButton = findViewById(R.id.forward_button);
        rewindButton = findViewById(R.id.rewind_button);
        downloadIcon = findViewById(R.id.download_icon);
        downloadLayout = findViewById(R.id.download_layout);
        nameView = findViewById(R.id.player_name);
        thumbnailView = findViewById(R.id.player_thumbnail);
        seekBar = findViewById(R.id.seek_bar);
        currentTimeView = findViewById(R.id.current_time);
        totalTimeView = findViewById(R.id.total_time);

        // One full turn every 10 s, repeating forever. The linear interpolator keeps the speed
        // constant, so there is no visible slow-down at each 360° wrap.
        rotation = ObjectAnimator.ofFloat(thumbnailView, View.ROTATION, 0f, 360f);
        rotation.setDuration(10000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops the update loop while the thumb is held, so the 100 ms refresh cannot move
                // the thumb back under the user's finger.
                handler.removeCallbacks(progressUpdate);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The 0–100 progress is scaled to milliseconds before seeking. Example: 50 on a
                // 3725000 ms track lands near 1862 s. Restarting the updates afterwards resumes
                // the 100 ms loop.
                mediaPlayer.seekTo(timeUtil.scaleToDuration(bar.getProgress(), mediaPlayer.getDuration()));
                startProgressUpdates();
            }
        });

        // The badge is layered over the download icon as the second layer of the LayerDrawable,
        // which showTab later fills with the stored count.
        badge = new BadgeDrawable(this);
        TextView downloadsTab = findViewById(R.id.tab_downloads);
        downloadsTab.setCompoundDrawablesWithIntrinsicBounds(null,
                new LayerDrawable(new Drawable[]{getDrawable(R.drawable.ic_file_download), badge}), null, null);

        findViewById(R.id.tab_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the Search tab sets the download layout back to visible. The Downloads tab
                // leaves it to the fragment it shows.
                downloadLayout.setVisibility(View.VISIBLE);
                showTab(new SearchFragment());
            }
        });
        downloadsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(new DownloadListFragment());
            }
        });

        // Asks for storage write access at launch if it is missing. Request code 1 is not handled
        // anywhere in this class.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        showTab(new SearchFragment());
    }

    /**
     * Shows the tab's fragment, then the download count that DownloadListFragment last stored.
     */
    private void showTab(Fragment fragment) {
        // commitNow runs the replacement synchronously, so the new fragment is attached by the
        // time this method returns.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        // Falls back to "0" until DownloadListFragment has stored a count.
        badge.setText(getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("countKey", "0"));
    }

    @Override
    protected void onDestroy() {
        // The Handler and the Runnable are static and outlive the activity, so the loop is
        // cancelled here. Otherwise it would keep touching views from a destroyed activity.
        handler.removeCallbacks(progressUpdate);
        super.onDestroy();
    }

    /**
     * Refreshes the SeekBar and the time labels from the player every 100 ms while it plays.
     */
    public static void startProgressUpdates() {
        // Removing the callback first means repeated calls never leave two loops running side by
        // side.
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    /**
     * Resumes from the paused angle if paused, and starts from 0° only if never started. If it is
     * already running, nothing happens.
     */
    public static void startRotation() {
        if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    public static void stopRotation() {
        // pause keeps the current angle, so startRotation continues from where the thumbnail
        // stopped.
        rotation.pause();
    }
}
