/*
 * Runs a local CatalogueServer for the Robolectric tests on a loopback port chosen once per JVM
 * and published as the soundcloud.api system property. Tests call start before searching and stop
 * afterwards. start always stops any previous server, so consecutive tests can restart it with
 * different accepted client ids. waitFor and search step the main looper in small slices while
 * real time passes, which lets network callbacks on other threads reach the UI thread.
 */
package com.mibenix.musicdownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenix.musicdownloader.activities.MainActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;

/**
 * The catalogue stand-in on the one loopback port that ApiClient is pointed at, and the search
 * that the tests type into MainActivity.
 */
final class Catalogue {

    private static CatalogueServer server;

    static {
        // A port fixed by the command line is kept. Otherwise, binding to port 0 lets the system
        // pick a free loopback port, which is recorded and then released when the socket closes,
        // so the server can bind it later.
        if (System.getProperty("soundcloud.api") == null) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                System.setProperty("soundcloud.api", "http://127.0.0.1:" + socket.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the stand-in accepting these client ids (any, when none are given). */
    static void start(String... clientIds) throws IOException {
        // Stopping first keeps only one server on the port, so a test may restart it with other
        // client ids.
        stop();
        // The port is read back from the URL stored in the property, so the server and ApiClient
        // always share the same address.
        server = new CatalogueServer(URI.create(System.getProperty("soundcloud.api")).getPort(), clientIds);
    }

    static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time, not looper time. Each pass advances the main looper 50
        // ms and sleeps 5 ms for real, giving HTTP threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Re-checks after the loop so a condition that became true on the last pass still passes,
        // while a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Types the query into the Search tab and waits for the given number of result rows. */
    static RecyclerView search(MainActivity activity, String query, int rows) throws InterruptedException {
        EditText input = activity.findViewById(R.id.search_view);
        input.setText(query);
        // Sends IME_ACTION_SEARCH as the keyboard would, which is how the Search tab starts a
        // query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        // One more idle after the count matches lets the RecyclerView bind the new rows before the
        // caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
}
