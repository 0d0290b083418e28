/*
 * Turns panorama metadata JSON into a PanoInfo and assembles downloaded tiles into one bitmap.
 * parsePanoInfo accepts two JSON shapes and fills the id, size, levels, hotspots and yaw, always
 * setting floor 1. getTileLayout reads that floor, the image width and the levels list to choose
 * the canvas size for a zoom level. stitchTiles draws the tiles on that canvas, scales it and
 * shifts it sideways by the yaw. classifyIdType separately labels an id 2 when digits outnumber
 * other characters, else 1.
 */
package zenberia.info.worldstreetview.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import zenberia.info.worldstreetview.model.Hotspot;
import zenberia.info.worldstreetview.model.PanoInfo;
import zenberia.info.worldstreetview.model.PanoLevel;
import zenberia.info.worldstreetview.model.PanoTile;
import zenberia.info.worldstreetview.model.TileGrid;

public class PanoParser {
    /**
     * 解析获取到的PANO JSON，生成PanoInfo对象
     */
    public static PanoInfo parsePanoInfo(String jsonString) {
        PanoInfo pano = new PanoInfo();
        // getTileLayout only builds a grid for floor 1 and returns null otherwise, so every parsed
        // panorama is set to floor 1.
        pano.setFloor(1);
        try {
            Log.i("Pano", jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);
            String panoId = "";
            String latitude = "";
            String longitude = "";
            String heading = "";
            String country = "";
            String region = "";
            String date = "";
            String imageWidth = "";
            String imageHeight = "";
            // Only the presence of "success" is checked, not its value. Any other object is read
            // as the Location/Projection/Data/Links shape.
            if(jsonObject.has("success")){
                JSONObject infoData = jsonObject.getJSONObject("data");
                panoId = infoData.getString("panoId");

                double lat = infoData.getDouble("lat");
                double lng = infoData.getDouble("lng");

                int width = infoData.getInt("imageWidth");
                int height = infoData.getInt("imageHeight");
                double yaw = 0;
                // A missing or null yaw stays 0, which makes stitchTiles return the scaled bitmap
                // without rotating it.
                if(infoData.has("yaw")&&!infoData.isNull("yaw")){
                    yaw = infoData.getDouble("yaw");
                }

                String address = infoData.getString("address");

                //get links
                List<Hotspot> links = new ArrayList<>();
                JSONArray linkArr = infoData.getJSONArray("links");
                // Each link needs panoId and yaw. A missing key throws, and the outer catch then
                // makes the whole parse return null.
                for(int i=0;i<linkArr.length();i++){
                    JSONObject itemObj = linkArr.getJSONObject(i);
                    String itemId = itemObj.getString("panoId");
                    double yawDeg = itemObj.getDouble("yaw");
                    Hotspot hotspot = new Hotspot();
                    hotspot.setPanoId(itemId);
                    hotspot.setHeading(yawDeg);
                    links.add(hotspot);
                }

                //get Size array
                JSONArray sizesArray = infoData.getJSONArray("sizes");
                List<PanoLevel> panoLevelArray = new ArrayList<>();
                if(sizesArray!=null&&sizesArray.length()>0) {
                    for (int i = 0; i < sizesArray.length(); i++) {
                        JSONObject itemObj = sizesArray.getJSONObject(i);
                        int level = itemObj.getInt("level");
                        int levelWidth = itemObj.getInt("width");
                        int levelHeight = itemObj.getInt("height");
                        panoLevelArray.add(new PanoLevel(level, levelWidth, levelHeight));
                    }
                }

                pano.setAddress(address);
                // getTileLayout reads the levels; neighbouring panoramas go into hotspots.
                pano.setLevels(panoLevelArray);
                pano.setId(panoId);
                pano.setHotspots(links);
                // getTileLayout picks its table by the image width.
                pano.setImageWidth(width);
                pano.setImageHeight(height);
                pano.setName("");
                pano.setDate("");
                pano.setLongitude(lat);
                pano.setLatitude(lng);
                // stitchTiles rotates the panorama by the yaw.
                pano.setYaw(yaw);
                pano.setHeading(lat);
                pano.setPitch(lng);
                // The source URL field holds the raw JSON text here, not a URL.
                pano.setSourceUrl(jsonString);
                
            }else {

                JSONObject infoLocation = jsonObject.getJSONObject("Location");
                JSONObject infoProjection = jsonObject.getJSONObject("Projection");
                JSONObject infoImage = jsonObject.getJSONObject("Data");
                panoId = infoLocation.getString("panoId");
                latitude = infoLocation.getString("lat");
                longitude = infoLocation.getString("lng");
                heading = infoProjection.getString("pano_yaw_deg");
                country = infoLocation.getString("country");
                region = infoLocation.getString("region");
                date = infoLocation.getString("description");
                imageWidth = infoImage.getString("image_width");
                imageHeight = infoImage.getString("image_height");

                // Link parsing has its own catch, so a missing or malformed "Links" array drops
                // the hotspots but still returns the panorama.
                try {
                    List<Hotspot> links = new ArrayList<>();
                    JSONArray array = jsonObject.getJSONArray("Links");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemJson = (JSONObject) array.get(i);
                        Hotspot hotspot = new Hotspot();
                        hotspot.setPanoId(itemJson.get("panoId").toString());
                        hotspot.setHeading(Double.parseDouble(itemJson.get("yawDeg").toString()));
                        links.add(hotspot);
                    }
                    pano.setHotspots(links);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (country != null)
                    pano.setAddress(country + "," + (region==null?"":region));

                pano.setId(panoId);
                // These are parsed from strings, so a non-numeric width, height, lat, lng or yaw
                // throws NumberFormatException. The outer catch turns that into null.
                pano.setImageWidth(Integer.parseInt(imageWidth));
                pano.setImageHeight(Integer.parseInt(imageHeight));
                pano.setName(country);
                pano.setDate(date);
                pano.setLongitude(Double.parseDouble(latitude));
                pano.setLatitude(Double.parseDouble(longitude));
                pano.setYaw(Double.parseDouble(heading));
                pano.setHeading(Double.parseDouble(latitude));
                pano.setPitch(Double.parseDouble(longitude));
                pano.setSourceUrl(jsonString);
            }

            // A result is returned only when an id was set. Every failure path ends in null, so
            // callers must handle null.
            if (null != pano.getId()) {
                return pano;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接贴图
     */
    public static Bitmap stitchTiles(PanoInfo pano, List<PanoTile> tiles, int columns, int rows, int level) {
        //标识每块图片的(x,y)
        Map<String, PanoTile> tileMap = new HashMap<>();
        // Tiles form columns by rows of 512 pixels, drawn onto a canvas sized by
        // getTileLayout. The result is always scaled to 2048x1024 whatever the level. A later tile
        // with the same x,y replaces an earlier one.
        for (PanoTile tile : tiles) {
            // Null tiles are skipped, so their cells stay blank on the canvas.
            if (tile == null) continue;
            // The key joins x and y with '-', the same format the drawing loop looks up. A tile at
            // x=1, y=2 is stored as "1-2".
            String key = tile.getX() + "-" + tile.getY();
            Log.i("Pano","Pano KEY========>"+key);
            tileMap.put(key, tile);
        }

        // The canvas size comes from the layout for this level, not from columns and rows. Tiles
        // whose 512-pixel cell lies past the canvas edge are clipped.
        TileGrid grid = getTileLayout(pano,level);
        Bitmap panoBitmap = Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(panoBitmap);

        // Only keys with x below columns and y below rows are looked up. Tiles outside that range
        // are never drawn.
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                PanoTile tile = tileMap.get(i + "-" + j);
                if (null != tile && tile.getImageData() != null) {
                    Bitmap bm = BitmapFactory.decodeByteArray(tile.getImageData(), 0, tile.getImageData().length);
                    // Undecodable image bytes are skipped silently, leaving that 512x512 cell
                    // blank.
                    if (bm != null) c.drawBitmap(bm, i * 512, j * 512, null);
                }else{
                    Log.i("Pano","Image Pano XY:" + i + "," + j + " Data IS NULL!!!!!");
                }
            }
        }

        panoBitmap = Bitmap.createScaledBitmap(panoBitmap,2048,1024,true);
        // 调整全景贴图的角度
        double heading = pano.getYaw();
        if (heading == 0) {
            return panoBitmap;
        }

        // After scaling, the width is always 2048, so this is (int)(2048/360) = (int)5.69 = 5. A
        // full 360° turn therefore moves 1800 px rather than 2048.
        int pixelsPerDegree = (int) (panoBitmap.getWidth() / 360.0f);
        // The product is truncated to an int. With yaw 90 the offset is 2048 - 450 = 1598.
        int offset = panoBitmap.getWidth() - (int) (pixelsPerDegree * heading);
        // 将偏移量限制在图片宽度内（负角度或很小的角度）
        offset = ((offset % panoBitmap.getWidth()) + panoBitmap.getWidth()) % panoBitmap.getWidth();
        // An offset of 0 would make the left strip zero pixels wide. Bitmap.createBitmap throws on
        // zero width, so that case returns early.
        if (offset == 0) {
            return panoBitmap;
        }
        // The bitmap is split at the offset. The strip from the offset to the right edge is drawn
        // at x=0, and the left strip follows it. With offset 1598, the 450-px right strip goes
        // first and the left strip starts at x=450.
        Bitmap leftBm = Bitmap.createBitmap(panoBitmap, 0, 0, offset, panoBitmap.getHeight());
        Bitmap rightBm = Bitmap.createBitmap(panoBitmap, offset, 0, panoBitmap.getWidth() - offset, panoBitmap.getHeight());
        Bitmap adjustedBitmap = Bitmap.createBitmap(panoBitmap.getWidth(), panoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        c = new Canvas(adjustedBitmap);
        c.drawBitmap(rightBm, 0, 0, null);
        c.drawBitmap(leftBm, panoBitmap.getWidth() - offset, 0, null);

        return adjustedBitmap;
    }

    /**
     * 获取图片布置
     */
    public static TileGrid getTileLayout(PanoInfo pano, int level) {
        // grid stays null when the floor is not 1, so the method then returns null.
        TileGrid grid = null;
        if (pano.getFloor() == 1) {
            // The 3328 and 13312 widths use fixed tables that return at once for levels 0–4. The
            // levels list is ignored for them.
            if(pano.getImageWidth()==3328) {
                switch (level) {
                    case 0:
                        return new TileGrid(1, 1, 512, 512);
                    case 1:
                        return new TileGrid(2, 1, 1024, 512);
                    case 2:
                        return new TileGrid(4, 2, 2048, 1024);
                    case 3:
                        return new TileGrid(7, 3, 3328, 1536);
                    case 4:
                        return new TileGrid(14, 7, 6656, 3328);
                }
            }
            // This is a separate if, not an else-if. A 3328-wide image with a level outside 0–4
            // falls through to here and then into the else branch below.
            if(pano.getImageWidth()==13312) {
                switch (level) {
                    case 0:
                        return new TileGrid(1, 1, 416, 208);
                    case 1:
                        return new TileGrid(2, 1, 832, 416);
                    case 2:
                        return new TileGrid(4, 2, 1664, 768);
                    case 3:
                        return new TileGrid(7, 3, 3328, 1536);
                    case 4:
                        return new TileGrid(14, 7, 6656, 3328);
                }
            } else {
                // The default table applies to any other width and is only a starting point. It is
                // adjusted by the levels list below.
                switch (level) {
                    case 0:
                        grid = new TileGrid(1, 1, 512, 256);
                        break;
                    case 1:
                        grid = new TileGrid(2, 1, 1024, 512);
                        break;
                    case 2:
                        grid = new TileGrid(4, 2, 1664, 768);
                        break;
                    case 3:
                        grid = new TileGrid(8, 4, 4096, 2048);
                        break;
                    case 4:
                        grid = new TileGrid(16, 8, 8192, 4096);
                        break;
                }
                if(pano.getLevels()!=null){
                    for(PanoLevel item:pano.getLevels()){
                        // A parsed size for the requested level replaces the table's width and
                        // height. If several entries share that level, the last one wins.
                        if(item.getLevel()==level){
                            grid.width = item.getWidth();
                            grid.height = item.getHeight();

                        }
                    }
                }
            }
        }
        return grid;
    }

    /**
     * 判断id的类型
     */
    public static int classifyIdType(String id) {
        // Every character counts as either a digit ('0'–'9') or not. Letters, punctuation and
        // non-ASCII digits all fall into the second count.
        int numberLength = 0;
        int stringLength = 0;
        for (int i = 0; i < id.length(); i++) {
            char character = id.charAt(i);
            if (character >= '0' && character <= '9') {
                numberLength++;
            } else {
                stringLength++;
            }
        }
        // Digits must strictly outnumber the rest. "12ab3" has 3 against 2 and returns 2, while
        // "12ab" ties and returns 1, as does an empty string.
        if (numberLength > stringLength) return 2;
        else return 1;
    }
}
