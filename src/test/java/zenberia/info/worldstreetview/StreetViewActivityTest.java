/*
 * Tests StreetViewActivity with panoramas from the test server, whose tiles are solid colours: red
 * from the column, green from the row and blue from the low byte of the pano id's hashCode. A
 * sampled pixel therefore tells which pano, column and row ended up where. A TileGate holds one
 * pano's tiles at one zoom until opened. That lets a test see the thumbnail first, or walk to
 * another pano while tiles are still held, and then check that late results don't replace what is
 * shown.
 */
package zenberia.info.worldstreetview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenberia.info.worldstreetview.TestSupport.server;
import static zenberia.info.worldstreetview.TestSupport.servedSince;
import static zenberia.info.worldstreetview.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import zenberia.info.worldstreetview.loader.google.GooglePanoProvider;

@RunWith(RobolectricTestRunner.class)
public class StreetViewActivityTest {
    /**
     * The server answers NORTH_PILLAR and CHAMP_DE_MARS as GPS-API panos and QUAI_BRANLY as a cbk
     * pano, as the tests below rely on.
     */
    private static final String NORTH_PILLAR = "AF1QipEiffelTowerNorthPillarView";
    private static final String CHAMP_DE_MARS = "AF1QipEiffelTowerChampDeMarsSide";
    private static final String QUAI_BRANLY = "wQ3nEiffelQuaiBranly01";

    private StreetViewActivity activity;

    @Before
    public void mountStorage() throws Exception {
        server();
        // The VR export writes into the external cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private StreetViewActivity open(String panoId) {
        // The pano is looked up synchronously on the test thread and passed in as the panoInfo
        // extra, as the map does.
        Intent intent = new Intent().putExtra("panoInfo", new GooglePanoProvider().getPanoInfo(panoId));
        activity = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().get();
        return activity;
    }

    private Bitmap shown() {
        ImageView image = (ImageView) ((ViewGroup) activity.findViewById(R.id.content_view)).getChildAt(0);
        // null until the first image arrives.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void awaitShown(int width, int height) throws InterruptedException {
        waitFor(() -> shown() != null && shown().getWidth() == width && shown().getHeight() == height);
    }

    /** Waits for the full panorama of that pano, told by the blue the stand-in gives its tiles. */
    private void awaitPanorama(String panoId) throws InterruptedException {
        // Width 2048 marks the stitched panorama; blue within 5 of the id's byte shows it is this
        // pano's tiles.
        waitFor(() -> shown() != null && shown().getWidth() == 2048
                && Math.abs(Color.blue(shown().getPixel(100, 100)) - (panoId.hashCode() & 0xFF)) < 6);
    }

    private String address() {
        return ((TextView) activity.findViewById(R.id.addressText)).getText().toString();
    }

    /** Taps the panorama at the column of that heading. */
    private void tapHeading(float heading) {
        // Headings map linearly onto the width: 225 degrees on a 1000-pixel view is x = 625.
        float x = heading / 360f * activity.findViewById(R.id.content_view).getWidth();
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 300, 0));
    }

    /** The stand-in's colour for a pano tile: red from its column, green from its row, blue from the id. */
    private static void assertTileColour(int pixel, int column, int row, String panoId) {
        // Column 6 gives red 200 and row 3 gives green 200; each channel is allowed a difference
        // of 6.
        assertEquals(20 + 30 * column, Color.red(pixel), 6);
        assertEquals(20 + 60 * row, Color.green(pixel), 6);
        assertEquals(panoId.hashCode() & 0xFF, Color.blue(pixel), 6);
    }

    @Test
    public void gpsPanoShowsThumbnailThenStitchedPanoramaAndHotspotsWalk() throws Exception {
        // Holds NORTH_PILLAR's zoom-3 tiles, so the 512 × 256 thumbnail is seen before the
        // panorama.
        try (TestSupport.TileGate gate = new TestSupport.TileGate(NORTH_PILLAR, 3)) {
            open(NORTH_PILLAR);
            assertEquals("经纬度：2.2944 / 48.8583\n地址：5 Avenue Anatole France, Paris", address());
            awaitShown(512, 256);
            gate.open();
            awaitPanorama(NORTH_PILLAR);
        }
        // 4 rows of 256-pixel tiles give the 1024 height at zoom 3.
        assertEquals(1024, shown().getHeight());
        // Eight columns of 256 pixels, turned by the yaw of 90 degrees: 1598 pixels come first.
        assertTileColour(shown().getPixel(100, 100), 6, 0, NORTH_PILLAR);
        assertTileColour(shown().getPixel(500, 900), 0, 3, NORTH_PILLAR);

        // Heading 225 hits the hotspot to CHAMP_DE_MARS, which has no address.
        tapHeading(225);
        waitFor(() -> address().endsWith("地址：无地址信息"));
        awaitPanorama(CHAMP_DE_MARS);
        // No yaw: the columns stay in order.
        assertTileColour(shown().getPixel(100, 100), 0, 0, CHAMP_DE_MARS);

        activity.onBackPressed();
        // Back ends with RESULT_OK, the result the map refreshes on.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cbkPanoShowsItsThumbnailAndReadsCachedTilesTheSecondTime() throws Exception {
        try (TestSupport.TileGate gate = new TestSupport.TileGate(QUAI_BRANLY, 3)) {
            open(QUAI_BRANLY);
            assertEquals("经纬度：2.293 / 48.859\n地址：France,Paris", address());
            // The cbk thumbnail has its own size, 416 × 190.
            awaitShown(416, 190);
            gate.open();
            awaitPanorama(QUAI_BRANLY);
        }
        int mark = server().served.size();
        // The reopened pano must request no zoom-3 tile, because they are read from the files
        // cached the first time.
        open(QUAI_BRANLY);
        awaitPanorama(QUAI_BRANLY);
        assertFalse(servedSince(mark).stream().anyMatch(path -> path.contains("zoom=3")));
    }

    @Test
    public void hotspotTappedWhileLoadingLeavesTheNewPanoOnScreen() throws Exception {
        try (TestSupport.TileGate gate = new TestSupport.TileGate(NORTH_PILLAR, 3)) {
            open(NORTH_PILLAR);
            awaitShown(512, 256);
            // 32 = 8 columns × 4 rows, so every zoom-3 tile of NORTH_PILLAR is held when the
            // hotspot is tapped.
            waitFor(() -> gate.held.get() == 32);
            tapHeading(45);
            waitFor(() -> address().endsWith("地址：France,Paris"));
            // The new pano's panorama shows while the old pano's tiles are still held.
            awaitPanorama(QUAI_BRANLY);
            // The released old tiles must not paint over the new pano, which the column check
            // below confirms.
            gate.open();
            Thread.sleep(500);
            waitFor(() -> true);
        }
        // Seven columns of 315 pixels, turned by the yaw of 180 degrees: 1148 pixels come first.
        assertTileColour(shown().getPixel(100, 100), 3, 0, QUAI_BRANLY);
    }

    @Test
    public void lateThumbnailOfThePanoLeftBehindIsDropped() throws Exception {
        // One gate holds QUAI_BRANLY's zoom-3 tiles, the other NORTH_PILLAR's zoom-0 thumbnail.
        try (TestSupport.TileGate tiles = new TestSupport.TileGate(QUAI_BRANLY, 3);
             TestSupport.TileGate thumbnail = new TestSupport.TileGate(NORTH_PILLAR, 0)) {
            open(NORTH_PILLAR);
            // NORTH_PILLAR's panorama arrives while its thumbnail is still held.
            awaitPanorama(NORTH_PILLAR);
            tapHeading(45);
            awaitShown(416, 190);
            // The old pano's thumbnail is released only after the walk, and must arrive without
            // replacing the new 416-pixel thumbnail.
            waitFor(() -> thumbnail.held.get() == 1);
            thumbnail.open();
            Thread.sleep(500);
            waitFor(() -> true);
            assertEquals(416, shown().getWidth());
            tiles.open();
            awaitPanorama(QUAI_BRANLY);
        }
    }

    @Test
    public void vrButtonExportsThePanoramaAndTheVrViewShowsIt() throws Exception {
        open(CHAMP_DE_MARS);
        awaitPanorama(CHAMP_DE_MARS);
        File exported = new File(activity.getExternalCacheDir(), CHAMP_DE_MARS + ".jpg");
        // A file that can't be written opens no VR view.
        assertTrue(exported.mkdir());
        activity.findViewById(R.id.vrBtn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(exported.delete());

        activity.findViewById(R.id.vrBtn).performClick();
        // The second click writes a non-empty file and passes its absolute path as panoImagePath.
        assertTrue(exported.length() > 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(exported.getAbsolutePath(), next.getStringExtra("panoImagePath"));
        StreetVRViewActivity vr = Robolectric.buildActivity(StreetVRViewActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) vr.findViewById(R.id.pano_view)).getDrawable()).getBitmap();
        // The VR view shows the full 2048-wide image; CHAMP_DE_MARS has no yaw, so column 0 sits
        // at (100, 100).
        assertEquals(2048, shown.getWidth());
        assertTileColour(shown.getPixel(100, 100), 0, 0, CHAMP_DE_MARS);
    }
}
