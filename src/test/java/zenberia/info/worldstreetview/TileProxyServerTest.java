/*
 * Checks that TileProxyServer, started on a free local port, forwards /maps/vt tile requests to
 * the googleUrl upstream byte for byte and answers any other path with an empty body.
 */
package zenberia.info.worldstreetview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import zenberia.info.worldstreetview.loader.TileProxyServer;

@RunWith(RobolectricTestRunner.class)
public class TileProxyServerTest {

    private static byte[] get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void mapTilesComeFromUpstreamAndOtherPathsAreEmpty() throws Exception {
        TestSupport.server();
        int port;
        // Opening and closing a socket on port 0 borrows a free port number for the proxy.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TileProxyServer proxy = new TileProxyServer(port);
        proxy.start();
        try {
            byte[] proxied = get("http://127.0.0.1:" + port + "/maps/vt?lyrs=s&x=1&y=2&z=3");
            assertTrue(proxied.length > 0);
            // The expected bytes come from fetching the same tile straight from googleUrl, so no
            // tile content is written into the test.
            assertArrayEquals(get(System.getProperty("googleUrl") + "maps/vt?lyrs=s&x=1&y=2&z=3"), proxied);
            assertEquals(0, get("http://127.0.0.1:" + port + "/maps/other?lyrs=s").length);
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound for later
            // tests.
            proxy.stop();
        }
    }
}
