/*
 * Lets the user search for a place and send it back to the caller. A submitted query goes to
 * PoiSearch on a background thread, and the results replace the list. Tapping an item finishes the
 * activity with that item's LatLng under the extra latlng, which MainEarthActivity reads for
 * request code 10002.
 */
package zenberia.info.worldstreetview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.bigkoo.svprogresshud.SVProgressHUD;

import java.util.ArrayList;
import java.util.List;

import zenberia.info.worldstreetview.adapter.SearchResultAdapter;
import zenberia.info.worldstreetview.api.PoiSearch;
import zenberia.info.worldstreetview.model.LatLng;
import zenberia.info.worldstreetview.model.SearchResult;

public class SearchActivity extends AppCompatActivity {

    private SVProgressHUD progressHud;
    private ListView resultList;
    /**
     * Each successful search replaces this list rather than adding to it. The item click handler
     * reads positions from it, so it must match the adapter on screen.
     */
    private List<SearchResult> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle("搜索");

        progressHud = new SVProgressHUD(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SearchView searchView = findViewById(R.id.searchEdit);
        resultList = findViewById(R.id.listView);
        results = new ArrayList<SearchResult>();
        // Starts with an empty list, so nothing shows until the first search succeeds.
        resultList.setAdapter(new SearchResultAdapter(this,results));

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap position past the current list, so a stale tap cannot index
                // out of range.
                if (results != null && results.size() > position) {
                    LatLng latlng = results.get(position).getLocation();
                    Intent intent = new Intent();
                    // putExtra only accepts Serializable or Parcelable values here, so LatLng must
                    // be one of them. The key must match the latlng that MainEarthActivity reads.
                    intent.putExtra("latlng", latlng);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Submit rejects an empty query with a toast and otherwise starts a search. Change ignores the text.
        // Both return true.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(SearchActivity.this, "请输入查找内容！", Toast.LENGTH_SHORT).show();
                    return true;
                }
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

    }

    /**
     * Shows a progress HUD, runs PoiSearch.searchPoi off the main thread, then moves back with
     * runOnUiThread, since views may only be changed there. A null result counts as failure and
     * shows an error. An empty list counts as success and shows an empty list.
     */
    private void search(final String query) {
        progressHud.showWithStatus("搜索中，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SearchResult> result = PoiSearch.searchPoi(query);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            results = result;
                            progressHud.dismiss();
                            // A new adapter is set so the list shows the replaced results list.
                            resultList.setAdapter(new SearchResultAdapter(SearchActivity.this,results));
                        } else {
                            progressHud.dismissImmediately();
                            progressHud.showErrorWithStatus("查询失败");
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult returns no data, which MainEarthActivity reads as no
            // choice made.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
