/*
 * Test helpers shared by every test class: one StreetViewServer started lazily for the whole run,
 * polling while Robolectric's main looper is pumped, and reading back what the server has served.
 * A test first takes a mark as the size of server().served, then uses servedSince or awaitServed
 * to look only at requests made after it. tileAt builds the map-tile request a view should fetch,
 * and hudText reads the HUD's text from the latest dialog. TileGate sits between the app and its
 * upstream by rewriting the serverUrl and googleUrl system properties, and stalls one pano level's
 * tiles until open is called.
 */
package zenberia.info.worldstreetview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;
import standin.StreetViewServer;

/** Shared by the tests: one server stand-in for the whole run, and waiting on the main looper. */
public final class TestSupport {
    /**
     * Started once and never stopped, so all tests in the same JVM share this server and its
     * served log.
     */
    private static StreetViewServer server;

    /**
     * Synchronized so that two first callers cannot both start a server; TileGate and the tests
     * call this before they read the serverUrl or googleUrl properties.
     */
    public static synchronized StreetViewServer server() throws Exception {
        if (server == null) {
            server = new StreetViewServer();
            server.startForApp();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets tasks posted to the main thread run before each check; a condition
            // set by such a task would otherwise never become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that holds on the
            // last pass still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The pause gives background threads time to post work before the next idle.
            Thread.sleep(20);
        }
    }

    /** The requests served since the mark, as path?query. */
    public static List<String> servedSince(int mark) throws Exception {
        List<String> served = server().served;
        // The lock stops a request served on another thread from changing the list during the
        // copy; a mark past the current size makes subList throw.
        synchronized (served) {
            return new ArrayList<>(served.subList(mark, served.size()));
        }
    }

    /** Waits until the request, as path?query, has been served since the mark. */
    public static void awaitServed(int mark, String request) throws InterruptedException {
        waitFor(() -> {
            try {
                return servedSince(mark).contains(request);
            } catch (Exception e) {
                // A BooleanSupplier cannot throw checked exceptions, so failures are wrapped in an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    /** The /maps/vt request for the tile of that layer that holds lat/lng at zoom z. */
    public static String tileAt(String layer, double lat, double lng, int z) {
        double latRad = Math.toRadians(lat);
        // Web Mercator tiling: x splits longitude evenly into 2^z columns, and y maps latitude
        // through ln(tan + sec) into 2^z rows counted from the north. For example, lat 0, lng 0, z
        // 1 gives x = floor(180/360*2) = 1 and y = floor((1-0)/2*2) = 1.
        int x = (int) Math.floor((lng + 180) / 360 * (1 << z));
        int y = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * (1 << z));
        // Locale.US keeps the digits ASCII under any default locale, so the string matches the
        // served path exactly.
        return String.format(Locale.US, "/maps/vt?lyrs=%s&x=%d&y=%d&z=%d", layer, x, y, z);
    }

    /** The text the HUD shows, or null when no dialog is showing. */
    public static String hudText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Assumes the HUD's only content view is a TextView; any other dialog content would throw
        // ClassCastException here.
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /**
     * A loopback server in front of the pano server and Google (the stand-in or another gate), that
     * holds back one pano's tiles of one level until it is opened.
     */
    public static final class TileGate extends NanoHTTPD implements AutoCloseable {
        /**
         * Counts the requests that matched and began waiting; tests poll it to know when every
         * tile of the level is stuck.
         */
        public final AtomicInteger held = new AtomicInteger();
        /**
         * The count is one, so open releases all held requests at once, and later matches pass
         * straight through.
         */
        private final CountDownLatch opened = new CountDownLatch(1);
        private final String panoId;
        private final int level;
        private final String upstream;

        public TileGate(String panoId, int level) throws Exception {
            // Port 0 lets the system pick a free port, which getListeningPort reads back after
            // start.
            super("127.0.0.1", 0);
            this.panoId = panoId;
            this.level = level;
            server();
            // serverUrl is read only after server() has run, so upstream is whatever the property
            // names now: the server, or a gate opened earlier, which lets gates chain.
            upstream = System.getProperty("serverUrl");
            // The properties are rewritten only after the socket listens, so no client is sent to
            // a port that is still closed.
            start(SOCKET_READ_TIMEOUT, true);
            System.setProperty("serverUrl", "http://127.0.0.1:" + getListeningPort() + "/");
            // Google requests are routed here as well, but every request is forwarded to the
            // single upstream taken from serverUrl.
            System.setProperty("googleUrl", "http://127.0.0.1:" + getListeningPort() + "/");
        }

        public void open() {
            opened.countDown();
        }

        @Override
        public Response serve(IHTTPSession session) {
            // Built as path?query, the same form as the served log. The leading slash is dropped
            // when forwarding, because the request is appended directly to upstream.
            String path = session.getUri() + "?" + session.getQueryParameterString();
            try {
                // Both tile url forms are held. With level 3, for example, a long-id path ending
                // -z3 and a cbk query with zoom=3 both wait.
                if (path.contains(panoId) && (path.contains("-z" + level) || path.contains("zoom=" + level))) {
                    held.incrementAndGet();
                    // The wait gives up after 20 seconds even if the gate was never opened, and
                    // the held tile is then fetched anyway.
                    opened.await(20, TimeUnit.SECONDS);
                }
                // The upstream status and content type are dropped; every forwarded reply goes
                // back as 200 image/jpeg.
                byte[] body = new OkHttpClient().newCall(new Request.Builder().url(upstream + path.substring(1)).build())
                        .execute().body().bytes();
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(body), body.length);
            } catch (IOException | InterruptedException e) {
                // An upstream failure and an interrupted wait both become a 500 carrying the
                // exception text.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
            }
        }

        @Override
        public void close() {
            // Releases any request still blocked on the latch before the server stops.
            open();
            stop();
            // Both properties go back to the saved serverUrl value, so nested gates unwind
            // properly only when closed in reverse order, as try-with-resources does.
            System.setProperty("serverUrl", upstream);
            System.setProperty("googleUrl", upstream);
        }
    }

    private TestSupport() {
    }
}
