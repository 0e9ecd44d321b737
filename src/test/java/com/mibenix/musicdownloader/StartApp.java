/*
 * Runs the app without a device: it starts the local catalogue, drives MainActivity through
 * Robolectric, and for each screen waits, prints the visible text and saves a PNG through show and
 * print. The search step runs before the downloads step, each only when its property is set, and
 * both use the one activity. Catalogue.stop sits in finally, so the server is stopped even when a
 * step throws.
 */
package com.mibenix.musicdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenix.musicdownloader.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app: the catalogue stand-in on a loopback port, then MainActivity under Robolectric
 * pointed at it. -Dquery=TEXT types a search; -Ddownloads=DIR copies DIR's files into the app's
 * download folder and opens the Downloads tab. Prints what each screen shows and leaves its
 * screenshot in target/. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Catalogue.start();
        try {
            // setup() takes the activity through create, start and resume, so its views exist and
            // are attached before any of them is looked up.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            String query = System.getProperty("query");
            if (query != null) {
                EditText input = activity.findViewById(R.id.search_view);
                input.setText(query);
                // Sends the search action to the field, as a keyboard's search key would, so the
                // app's own editor-action handling starts the query.
                input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                RecyclerView list = activity.findViewById(R.id.recycler_view);
                // The condition turns true at the first result or at any toast, so a failure
                // reported by toast also ends the wait; ShadowToast gives null until a toast has
                // been shown.
                Catalogue.waitFor(() -> list.getAdapter().getItemCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
                if (ShadowToast.getTextOfLatestToast() != null) {
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
            show(activity, "search");

            String downloads = System.getProperty("downloads");
            if (downloads != null) {
                File folder = new File(Environment.getExternalStorageDirectory(), "Download/Mp3Downloader");
                folder.mkdirs();
                // The property must name an existing directory; Files.copy without options fails
                // if the folder already holds a file of the same name.
                for (File file : new File(downloads).listFiles()) {
                    Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
                }
                activity.findViewById(R.id.tab_downloads).performClick();
                show(activity, "downloads");
            }
        } finally {
            Catalogue.stop();
        }
    }

    private static void show(MainActivity activity, String name) throws Exception {
        // Time for the artwork to arrive.
        for (int i = 0; i < 40; i++) {
            // Forty rounds of 50 ms idling plus a 25 ms sleep advance the main looper by about 2 s
            // and take about 1 s of real time, so work finished on other threads can post back and
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        print(root);
        // The decor view must already be laid out, since a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            // Prefixes the id's entry name when the view has one, so the search field, an EditText
            // and thus a TextView, prints as search_view: followed by the query.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
