/*
 * Tests SearchActivity against the test server. A keyword fills the list with rows in the form
 * [country]address, and tapping a row returns RESULT_OK with an intent that flies the map there.
 * An empty submit shows a toast, and a failed request keeps the old rows. searchFor submits
 * through the SearchView, then waits until the HUD stops showing its searching message.
 */
package zenberia.info.worldstreetview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zenberia.info.worldstreetview.TestSupport.awaitServed;
import static zenberia.info.worldstreetview.TestSupport.hudText;
import static zenberia.info.worldstreetview.TestSupport.server;
import static zenberia.info.worldstreetview.TestSupport.tileAt;
import static zenberia.info.worldstreetview.TestSupport.waitFor;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;

    @Before
    public void startServer() throws Exception {
        server();
    }

    private SearchView searchView() {
        return search.findViewById(R.id.searchEdit);
    }

    private ListView results() {
        return search.findViewById(R.id.listView);
    }

    private String row(int position) {
        // Builds the row view straight from the adapter, so the text is read without the ListView
        // laying out.
        return ((TextView) results().getAdapter().getView(position, null, results())).getText().toString();
    }

    private void searchFor(String keyword) throws InterruptedException {
        searchView().setQuery(keyword, true);
        // The search runs asynchronously; this wait ends on success and on failure alike.
        waitFor(() -> !"搜索中，请稍候...".equals(hudText()));
    }

    @Test
    public void keywordListsPlacesAndTheTappedOneFliesTheMapThere() throws Exception {
        MainEarthActivity main = Robolectric.buildActivity(MainEarthActivity.class).setup().get();
        main.findViewById(R.id.searchBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The map's search button starts SearchActivity for a result with code 10002.
        assertEquals(10002, request.requestCode);
        search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();

        searchFor("Paris");
        assertEquals(2, results().getAdapter().getCount());
        assertEquals("[France]5 Avenue Anatole France, Paris", row(0));
        assertEquals("[France]Rue de Rivoli, Paris", row(1));

        int mark = server().served.size();
        results().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The search's result intent, handed back to the map, flies it to the first place; the
        // zoom-16 tile there must be served.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        awaitServed(mark, tileAt("m", 48.8584, 2.2945, 16));
    }

    @Test
    public void emptyQueryAsksForAKeyword() throws Exception {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // SearchView itself never submits an empty query, so the listener is called as it would be.
        Field listener = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        listener.setAccessible(true);
        ((SearchView.OnQueryTextListener) listener.get(searchView())).onQueryTextSubmit("");
        assertEquals("请输入查找内容！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSearchSaysSoAndKeepsTheRows() throws Exception {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchFor("广场");
        assertEquals("[中国]北京市东城区东长安街", row(0));

        String gpsApiUrl = System.getProperty("gpsApiUrl");
        // Binding port 0 picks a free port; closing it straight away leaves an address where
        // nothing listens, so the request can't connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("gpsApiUrl", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            searchFor("Paris");
            assertEquals("查询失败", hudText());
            // The row from the first search is still the only one.
            assertEquals(1, results().getAdapter().getCount());
        } finally {
            // Restores the URL so later code in this JVM reaches the server again.
            System.setProperty("gpsApiUrl", gpsApiUrl);
        }
    }
}
