/*
 * Tests GooglePanoProvider against StreetViewServer's served log. It checks which endpoint answers
 * a pano id or a position, the tile urls built for each kind of id, and where short-id thumbnails
 * come from. Each test takes the log size as a mark first, so it inspects only its own requests
 * even though the server is shared.
 */
package zenberia.info.worldstreetview.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zenberia.info.worldstreetview.TestSupport.server;
import static zenberia.info.worldstreetview.TestSupport.servedSince;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import zenberia.info.worldstreetview.loader.google.GooglePanoProvider;

@RunWith(RobolectricTestRunner.class)
public class GooglePanoProviderTest {
    private final GooglePanoProvider provider = new GooglePanoProvider();

    @Test
    public void longIdsAskTheGpsApiAndShortOnesCbk() throws Exception {
        int mark = server().served.size();
        assertEquals("5 Avenue Anatole France, Paris", provider.getPanoInfo("AF1QipEiffelTowerNorthPillarView").getAddress());
        assertEquals("France,Paris", provider.getPanoInfo("wQ3nEiffelQuaiBranly01").getAddress());
        assertNull(provider.getPanoInfo("AF1QipNoSuchPanoramaAnywhere"));
        List<String> served = servedSince(mark);
        // The long id goes to the GPS api and the short one to cbk; the unknown long id still
        // makes a request, but the result is null.
        assertTrue(served.get(0).startsWith("/api/get_google_pano.php?panoId="));
        assertTrue(served.get(1).startsWith("/cbk?output=json&panoid="));

        String base = System.getProperty("serverUrl");
        // Long-id tiles name x, y and z in the path; short-id tiles are cbk query urls with the
        // zoom first.
        assertEquals(base + "/p/AF1QipEiffelTowerNorthPillarView=x2-y1-z3", provider.getTileUrl("AF1QipEiffelTowerNorthPillarView", 2, 1, 3));
        assertEquals(base + "cbk?output=tile&zoom=3&x=2&y=1&panoid=wQ3nEiffelQuaiBranly01", provider.getTileUrl("wQ3nEiffelQuaiBranly01", 2, 1, 3));
        // Short-id thumbnails are cbk tiles too, from the Google url.
        System.setProperty("serverUrl", "http://127.0.0.1:1/");
        // serverUrl is pointed at port 1 so that a thumbnail fetched from it would fail; it is
        // restored in finally so later tests reach the real server.
        try {
            assertEquals(416, provider.getThumbnail(provider.getPanoInfo("wQ3nEiffelQuaiBranly01")).getWidth());
        } finally {
            System.setProperty("serverUrl", base);
        }
    }

    @Test
    public void positionLookupFallsBackToTheGpsApi() throws Exception {
        int mark = server().served.size();
        assertEquals("wQ3nEiffelQuaiBranly01", provider.getPanoInfoByLatLng(48.859, 2.293).getId());
        // A position that cbk knows needs only one request.
        assertEquals(1, servedSince(mark).size());

        mark = server().served.size();
        assertEquals("AF1QipEiffelTowerChampDeMarsSide", provider.getPanoInfoByLatLng(48.856, 2.298).getId());
        List<String> served = servedSince(mark);
        // Here cbk by position finds nothing, and the GPS api by latlng answers with a long id.
        assertTrue(served.get(0).startsWith("/cbk?output=json&ll="));
        assertTrue(served.get(1).startsWith("/api/get_google_pano.php?latlng="));
        // When both lookups miss, the result is null.
        assertNull(provider.getPanoInfoByLatLng(0, 0));
    }
}
