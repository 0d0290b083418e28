/*
 * Draws a pannable, rotatable tile map as a custom View inside a Fragment, and takes zoom, fly-to,
 * layer and street-view overlay commands from the host activity. Every change of centre, zoom,
 * layer or overlay goes through loadTiles, which lists the visible tile URLs, evicts bitmaps no
 * longer needed and queues fetches on a four-thread pool. Finished bitmaps are posted back to the
 * main thread, and onDraw paints whatever is cached. Nothing loads until the view has a width, so
 * the first load comes from onSizeChanged. A tap without a drag, with the overlay on, looks up a
 * panorama on its own thread.
 */
package zenberia.info.worldstreetview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zenberia.info.worldstreetview.config.PrefsStore;
import zenberia.info.worldstreetview.loader.google.GooglePanoProvider;
import zenberia.info.worldstreetview.model.PanoInfo;

/**
 * The map that MainEarthActivity drives: Web-Mercator tiles around a centre at an integer zoom,
 * fetched through the local tile proxy in the layer stored under CURRENT_MAP_LAYER, with the
 * street-view coverage tiles drawn over them while street view is on. Dragging pans the map; with
 * street view on, a tap opens the panorama nearest the tapped point.
 */
public class EarthFragment extends Fragment {
    /**
     * Filled by String.format with layer code, wrapped column, row and zoom, in that order;
     * Locale.US keeps the digits ASCII.
     */
    private static final String TILE_URL = "http://127.0.0.1:10900/maps/vt?lyrs=%s&x=%d&y=%d&z=%d";
    // Base layer codes of the stored layers "0", "1" and "2": road map, satellite and hybrid.
    private static final String[] LAYER_CODES = {"m", "s", "y"};
    /**
     * Requested as a second pass over the same tile range while streetViewOn is set, and drawn
     * after the base tiles, so it lies on top.
     */
    private static final String STREET_VIEW_CODE = "svv";
    private static final int TILE_SIZE = 256;
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 19;
    /**
     * Metres along the equator; flyTo divides it by the wanted height and takes log2 to choose the
     * zoom.
     */
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * onDestroy shuts this pool down, dropping queued fetches and interrupting running ones.
     */
    private final ExecutorService tileLoader = Executors.newFixedThreadPool(4);
    // Tiles on screen, tiles on their way and the URLs the view needs, as loadTiles last found
    // them. All are touched on the main thread only.
    private final Map<String, Bitmap> tiles = new HashMap<>();
    /**
     * Replaced rather than cleared on each loadTiles, so a fetch that finishes later is checked
     * against the latest view.
     */
    private Set<String> needed = new HashSet<>();
    /**
     * A URL stays here until its callback runs on the main thread, which stops loadTiles from
     * queuing the same tile twice.
     */
    private final Set<String> loading = new HashSet<>();
    private MapView mapView;
    private SVProgressHUD progressHud;
    // The centre as a fraction of the Mercator world's width and height, so zooming keeps it.
    private double centerX = 0.5;
    /**
     * (0.5, 0.5) is latitude 0, longitude 0; y grows southward, so 0 is the top edge of the
     * Mercator square.
     */
    private double centerY = 0.5;
    /**
     * Start zoom: 4 × 4 tiles, a 1024-pixel world.
     */
    private int zoom = 2;
    /**
     * Degrees; onDraw turns the canvas by its negative and toWorldOffset turns touch offsets back
     * by it.
     */
    private float heading;
    private String layerCode;
    private boolean streetViewOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here, not in a field initialiser, because PrefsStore needs the context that exists
        // only once the fragment is attached.
        layerCode = storedLayerCode();
        progressHud = new SVProgressHUD(requireActivity());
        mapView = new MapView(requireContext());
        return mapView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tileLoader.shutdownNow();
    }

    public void zoomIn() {
        setZoom(zoom + 1);
    }

    public void zoomOut() {
        setZoom(zoom - 1);
    }

    /**
     * Centres the map on lat/lng at the zoom that shows about height metres across (500 gives
     * street level) and turns it to heading. The flat map ignores pitch and goes at once.
     */
    public void flyTo(double lat, double lng, double height, double heading, double pitch, double duration) {
        double latRad = Math.toRadians(lat);
        centerX = (lng + 180) / 360;
        centerY = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2;
        // The host's compass gets the same heading, so this fragment works only inside
        // MainEarthActivity.
        this.heading = (float) heading;
        ((MainEarthActivity) requireActivity()).rotateCompass(heading);
        // log2(circumference / height), rounded: 500 m gives log2(80150) ≈ 16.3, so zoom 16.
        // setZoom also reloads, which redraws the new centre and heading.
        setZoom((int) Math.round(Math.log(EARTH_CIRCUMFERENCE / height) / Math.log(2)));
    }

    public void showStreetView() {
        streetViewOn = true;
        loadTiles();
    }

    public void hideStreetView() {
        streetViewOn = false;
        loadTiles();
    }

    public void refresh() {
        // Every visible tile is fetched again; URLs still in loading aren't requested twice, and
        // their bitmaps are kept if still needed.
        tiles.clear();
        loadTiles();
    }

    /**
     * Rereads the stored layer and reloads the base tiles in it. The index names the base layer,
     * the only one that changes.
     */
    public void updateLayer(int index) {
        layerCode = storedLayerCode();
        loadTiles();
    }

    private String storedLayerCode() {
        String layer = PrefsStore.getPref(requireContext(), "CURRENT_MAP_LAYER");
        // A missing preference gives the road map; the stored value must parse to 0, 1 or 2, or
        // parseInt or the array index throws.
        return LAYER_CODES[layer == null ? 0 : Integer.parseInt(layer)];
    }

    private void setZoom(int level) {
        // Clamps before reloading: 0 becomes 1 and 20 becomes 19, so zooming past a limit still
        // reloads at the limit.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        loadTiles();
    }

    private double worldSize() {
        // 256 × 2^zoom pixels across and down: 1024 at zoom 2.
        return (double) TILE_SIZE * (1 << zoom);
    }

    /** Turns an offset on the view back by the heading, into a pixel offset in the world. */
    private double[] toWorldOffset(double dx, double dy) {
        // Rotation by +heading undoes the canvas rotate(-heading): at heading 90, a view offset of
        // (10, 0) becomes (0, 10) in the world.
        double angle = Math.toRadians(heading);
        return new double[]{dx * Math.cos(angle) - dy * Math.sin(angle), dx * Math.sin(angle) + dy * Math.cos(angle)};
    }

    /** Each tile that covers the view at any heading, base layer first, placed from the centre. */
    private List<Tile> visibleTiles() {
        List<Tile> visible = new ArrayList<>();
        int count = 1 << zoom;
        double centerPixelX = centerX * worldSize();
        double centerPixelY = centerY * worldSize();
        // Half the view's diagonal, so the tile square still covers every corner of the view at
        // any rotation.
        double radius = Math.hypot(mapView.getWidth(), mapView.getHeight()) / 2;
        // Columns aren't clamped and may run below 0 or past count - 1; the URL wraps them, so the
        // map repeats sideways.
        int firstX = (int) Math.floor((centerPixelX - radius) / TILE_SIZE);
        int lastX = (int) Math.floor((centerPixelX + radius) / TILE_SIZE);
        // Rows are clamped to 0..count-1, since the map doesn't wrap north to south.
        int firstY = Math.max(0, (int) Math.floor((centerPixelY - radius) / TILE_SIZE));
        int lastY = Math.min(count - 1, (int) Math.floor((centerPixelY + radius) / TILE_SIZE));
        List<String> codes = new ArrayList<>();
        codes.add(layerCode);
        if (streetViewOn) {
            codes.add(STREET_VIEW_CODE);
        }
        for (String code : codes) {
            for (int y = firstY; y <= lastY; y++) {
                for (int x = firstX; x <= lastX; x++) {
                    // Wraps negative columns too: at zoom 2, x = -1 gives ((-1 % 4) + 4) % 4 = 3.
                    // The placement keeps the unwrapped x, so the copy lands on the correct side.
                    String url = String.format(Locale.US, TILE_URL, code, ((x % count) + count) % count, y, zoom);
                    // Offset from the map centre in world pixels: at zoom 2 with the centre at
                    // 512, column 2 starts at 512 - 512 = 0.
                    visible.add(new Tile(url, (float) (x * TILE_SIZE - centerPixelX), (float) (y * TILE_SIZE - centerPixelY)));
                }
            }
        }
        return visible;
    }

    /** Drops the tiles that left the view and fetches the missing ones off the main thread. */
    private void loadTiles() {
        // With width 0 the radius is 0 and only the centre tile would be listed; onSizeChanged
        // calls back in once laid out.
        if (mapView == null || mapView.getWidth() == 0) {
            return;
        }
        needed = new HashSet<>();
        for (Tile tile : visibleTiles()) {
            needed.add(tile.url);
        }
        // Evicts off-screen bitmaps, so coming back to a spot fetches its tiles again.
        tiles.keySet().retainAll(needed);
        for (final String url : needed) {
            // Set.add returns false for a URL already in flight, so it is skipped like a cached
            // one.
            if (tiles.containsKey(url) || !loading.add(url)) {
                continue;
            }
            tileLoader.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        // Blocking GET on a pool thread; a body BitmapFactory can't decode yields
                        // a null bitmap.
                        byte[] bytes = client.newCall(new Request.Builder().url(url).get().build()).execute().body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (IOException e) {
                        // The URL still leaves loading in the callback below, so a later loadTiles
                        // retries it.
                        Log.e("EarthView", "Tile failed: " + url, e);
                    }
                    final Bitmap tile = bitmap;
                    mapView.post(new Runnable() {
                        @Override
                        public void run() {
                            loading.remove(url);
                            // A tile that left the view while loading is dropped instead of
                            // cached.
                            if (tile != null && needed.contains(url)) {
                                tiles.put(url, tile);
                                mapView.invalidate();
                            }
                        }
                    });
                }
            });
        }
        // Redraws at once with what is cached, before any new tile arrives.
        mapView.invalidate();
    }

    private void pan(float dx, float dy) {
        double[] offset = toWorldOffset(dx, dy);
        // The centre moves against the drag. X wraps into [0, 1): from 0.1, a shift of 0.3 gives
        // -0.2, then (-0.2 + 1) % 1 = 0.8.
        centerX = ((centerX - offset[0] / worldSize()) % 1 + 1) % 1;
        centerY = Math.max(0, Math.min(1, centerY - offset[1] / worldSize()));
        loadTiles();
    }

    /**
     * Looks up the panorama nearest the tapped point off the main thread and opens it through the
     * activity, so that MainEarthActivity refreshes the map on return (request 10001).
     */
    private void openStreetView(float x, float y) {
        // Tap position from the view centre, turned by the heading into world pixels.
        double[] offset = toWorldOffset(x - mapView.getWidth() / 2f, y - mapView.getHeight() / 2f);
        final double lng = (centerX + offset[0] / worldSize()) * 360 - 180;
        // Inverse Mercator, atan(sinh(π(1 - 2y))): y = 0.5 gives latitude 0.
        final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (centerY + offset[1] / worldSize())))));
        // Taken on the main thread; the worker and its UI callback use this reference.
        final Activity activity = requireActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PanoInfo pano = new GooglePanoProvider().getPanoInfoByLatLng(lat, lng);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pano == null) {
                            progressHud.showErrorWithStatus("未找到街景");
                            return;
                        }
                        Intent intent = new Intent(activity, StreetViewActivity.class);
                        intent.putExtra("panoInfo", pano);
                        // Started through the activity, so the result for code 10001 goes to
                        // MainEarthActivity.
                        activity.startActivityForResult(intent, 10001);
                    }
                });
            }
        }).start();
    }

    /**
     * left and top suit only the centre and zoom they were built for; visibleTiles rebuilds them
     * on every call.
     */
    private static class Tile {
        final String url;
        final float left;
        final float top;

        Tile(String url, float left, float top) {
            this.url = url;
            this.left = left;
            this.top = top;
        }
    }

    private class MapView extends View {
        /**
         * Pixels a finger may wander before the gesture counts as a drag rather than a tap.
         */
        private final int touchSlop;
        private float lastX;
        private float lastY;
        private boolean dragged;

        MapView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // First point with a real width, so this starts the first tile load; a resize loads
            // for the new size.
            loadTiles();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            // Origin at the view centre, then rotated, so tile offsets from the map centre land
            // around the middle.
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.rotate(-heading);
            // Tiles whose bitmaps haven't arrived leave gaps; base tiles come first in the list,
            // so the overlay paints over them.
            for (Tile tile : visibleTiles()) {
                Bitmap bitmap = tiles.get(tile.url);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, tile.left, tile.top, null);
                }
            }
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    dragged = false;
                    // true on DOWN claims the gesture, so MOVE and UP come here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // Nothing pans until touchSlop is passed; lastX/lastY move only when panning,
                    // so the first pan includes the slop distance.
                    if (dragged || Math.hypot(dx, dy) > touchSlop) {
                        dragged = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        pan(dx, dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // A gesture that never passed touchSlop is a tap, and opens a panorama only
                    // while the overlay is on.
                    if (!dragged && streetViewOn) {
                        openStreetView(event.getX(), event.getY());
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}
