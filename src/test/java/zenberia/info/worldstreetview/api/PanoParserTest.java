/*
 * Tests PanoParser's static helpers. They cover parsing two JSON shapes of pano metadata, sizing
 * the tile grid for a level, stitching tile bitmaps into one image turned by the yaw, and
 * classifying pano ids. The tiles are solid-color 512-pixel PNGs, so stitched placement can be
 * checked by reading pixel colors.
 */
package zenberia.info.worldstreetview.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import zenberia.info.worldstreetview.model.PanoInfo;
import zenberia.info.worldstreetview.model.PanoLevel;
import zenberia.info.worldstreetview.model.PanoTile;
import zenberia.info.worldstreetview.model.TileGrid;

@RunWith(RobolectricTestRunner.class)
public class PanoParserTest {
    /**
     * The wrapped shape: a success flag, plain JSON numbers, and a sizes list with per-level
     * dimensions.
     */
    private static final String GPS = "{\"success\":true,\"data\":{\"panoId\":\"P\",\"lat\":1.5,\"lng\":2.5,"
            + "\"imageWidth\":8192,\"imageHeight\":4096,\"yaw\":30,\"address\":\"A\","
            + "\"links\":[{\"panoId\":\"N\",\"yaw\":45}],\"sizes\":[{\"level\":3,\"width\":4000,\"height\":2000}]}}";
    /**
     * The other shape keeps numbers as strings and builds the address from country and region.
     */
    private static final String CBK = "{\"Location\":{\"panoId\":\"Q\",\"lat\":\"1.5\",\"lng\":\"2.5\",\"country\":\"C\","
            + "\"region\":\"R\",\"description\":\"D\"},\"Projection\":{\"pano_yaw_deg\":\"10\"},"
            + "\"Data\":{\"image_width\":\"13312\",\"image_height\":\"6656\"},\"Links\":[{\"panoId\":\"N\",\"yawDeg\":\"90\"}]}";

    @Test
    public void parsesBothShapesAndRejectsBrokenOnes() {
        PanoInfo gps = PanoParser.parsePanoInfo(GPS);
        assertEquals("P", gps.getId());
        // The latitude field holds lng and the longitude field lat, shown as "经纬度：lng / lat".
        assertEquals(2.5, gps.getLatitude(), 0);
        assertEquals(1.5, gps.getLongitude(), 0);
        assertEquals(30, gps.getYaw(), 0);
        assertEquals(8192, gps.getImageWidth());
        assertEquals("A", gps.getAddress());
        assertEquals(4000, gps.getLevels().get(0).getWidth());
        assertEquals("N", gps.getHotspots().get(0).getPanoId());
        assertEquals(45, gps.getHotspots().get(0).getHeading(), 0);
        // A null yaw parses as 0 instead of failing the whole record.
        assertEquals(0, PanoParser.parsePanoInfo(GPS.replace("\"yaw\":30", "\"yaw\":null")).getYaw(), 0);

        PanoInfo cbk = PanoParser.parsePanoInfo(CBK);
        assertEquals("Q", cbk.getId());
        // Country and region are joined by a comma with no space, and the description is left out.
        assertEquals("C,R", cbk.getAddress());
        assertEquals(10, cbk.getYaw(), 0);
        assertEquals(13312, cbk.getImageWidth());
        assertEquals(90, cbk.getHotspots().get(0).getHeading(), 0);

        // Every case below yields null rather than throwing: a false success flag, neither shape,
        // a non-numeric string where a number is expected, and text that is not JSON.
        assertNull(PanoParser.parsePanoInfo("{\"success\":false}"));
        assertNull(PanoParser.parsePanoInfo("{}"));
        assertNull(PanoParser.parsePanoInfo(CBK.replace("\"13312\"", "\"wide\"")));
        assertNull(PanoParser.parsePanoInfo("<html>"));
    }

    private static void assertGrid(TileGrid grid, int columns, int rows, int width, int height) {
        // Comparing lists reports all four numbers in one failure message.
        assertEquals(Arrays.asList(columns, rows, width, height), Arrays.asList(grid.columns, grid.rows, grid.width, grid.height));
    }

    @Test
    public void tileLayoutFollowsTheImageWidthAndTheSizes() {
        PanoInfo pano = new PanoInfo();
        pano.setFloor(1);
        pano.setImageWidth(3328);
        // At level 3 the whole 3328 width is kept, and 3328/512 = 6.5 rounds up to 7 columns.
        assertGrid(PanoParser.getTileLayout(pano, 3), 7, 3, 3328, 1536);
        pano.setImageWidth(13312);
        // Level 0 of a 13312-wide image is a single 416 by 208 tile, that is 13312/32 wide and
        // half that high.
        assertGrid(PanoParser.getTileLayout(pano, 0), 1, 1, 416, 208);
        pano.setImageWidth(8192);
        // With no levels list, 8192 at level 3 gives 4096 by 2048, which is 8 by 4 tiles of 512.
        assertGrid(PanoParser.getTileLayout(pano, 3), 8, 4, 4096, 2048);
        pano.setLevels(Collections.singletonList(new PanoLevel(3, 4000, 2000)));
        // A matching levels entry replaces the size, while the grid stays 8 by 4, because 4000/512
        // and 2000/512 round up.
        assertGrid(PanoParser.getTileLayout(pano, 3), 8, 4, 4000, 2000);
        pano.setFloor(2);
        // Floor 2 yields no layout, even with the same levels.
        assertNull(PanoParser.getTileLayout(pano, 3));
    }

    private static PanoTile tile(int x, int color) {
        Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only the column varies; every tile sits in row 0.
        return new PanoTile(x, 0, png.toByteArray());
    }

    @Test
    public void stitchedTilesTurnByTheYaw() {
        PanoInfo pano = new PanoInfo();
        pano.setFloor(1);
        pano.setImageWidth(8192);
        // The x=1 tile comes first in the list, yet red lands on the left, so placement follows
        // each tile's x and not the list order.
        Bitmap straight = PanoParser.stitchTiles(pano, Arrays.asList(tile(1, Color.BLUE), tile(0, Color.RED)), 2, 1, 1);
        // The width comes from the pano's layout, not from the 1024 pixels the two tiles hold.
        assertEquals(2048, straight.getWidth());
        assertEquals(Color.RED, straight.getPixel(10, 500));
        assertEquals(Color.BLUE, straight.getPixel(2040, 500));

        // 5 pixels a degree: a yaw of 90 brings the column at 1598 to the left edge.
        pano.setYaw(90);
        Bitmap turned = PanoParser.stitchTiles(pano, Arrays.asList(tile(0, Color.RED), tile(1, Color.BLUE)), 2, 1, 1);
        // Blue runs for the 450 columns from 1598 to the right edge, then the image wraps to
        // column 0, which is red, so pixel 460 is just past the seam.
        assertEquals(Color.BLUE, turned.getPixel(10, 500));
        assertEquals(Color.RED, turned.getPixel(460, 500));
    }

    @Test
    public void idKindIsTheMajorityOfDigitsOrOthers() {
        // Three digits against two letters: digits win, giving kind 2.
        assertEquals(2, PanoParser.classifyIdType("12ab3"));
        // A two-two tie goes to kind 1.
        assertEquals(1, PanoParser.classifyIdType("ab12"));
        assertEquals(1, PanoParser.classifyIdType("wQ3nEiffelQuaiBranly01"));
    }
}
