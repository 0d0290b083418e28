package zenberia.info.worldstreetview.api;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zenberia.info.worldstreetview.config.ServerConfig;
import zenberia.info.worldstreetview.model.LatLng;
import zenberia.info.worldstreetview.model.SearchResult;

public class PoiSearch {
    /**
     * This is a blocking network call, so it must run off the Android main thread. A network or
     * JSON failure returns null; an answer with no matches is an empty list.
     */
    public static List<SearchResult> searchPoi(String keyword) {
        String poiUrl = null;
        try {
            // The keyword is URL-encoded as UTF-8 so spaces and non-ASCII characters survive in
            // the query string.
            poiUrl = ServerConfig.create().getGpsApiUrl() + "/api/search_poi.php?keyword=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request poiRequest = new Request.Builder().url(poiUrl).get().build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(poiRequest);
        try {
            Response response = call.execute();
            String result = response.body().string();
            JSONObject searchResultObj = new JSONObject(result);
            // Every entry needs address, country, place_id and location.lat/lng; one missing key
            // turns the whole result into a failure.
            JSONArray dataJsonArr = searchResultObj.getJSONArray("data");
            List<SearchResult> list = new ArrayList<>();
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject itemObj = dataJsonArr.getJSONObject(i);
                SearchResult searchResult = new SearchResult();
                searchResult.setAddress(itemObj.getString("address"));
                searchResult.setCity(itemObj.getString("country"));
                searchResult.setPlaceId(itemObj.getString("place_id"));
                double lat = itemObj.getJSONObject("location").getDouble("lat");
                double lng = itemObj.getJSONObject("location").getDouble("lng");
                searchResult.setLocation(new LatLng(lat, lng));
                list.add(searchResult);
            }
            return list;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
