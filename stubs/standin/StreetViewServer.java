/*
 * Stand-in for the three servers behind ServerConfig, which cannot be reached here: the GPS API
 * (place search, pano lookup), Google (cbk pano lookup and tiles, map tiles) and the pano server
 * (/p/ tiles). It answers from the places and panoramas in streetview-data.json beside it, draws
 * every tile it serves, and listens on a free loopback port.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class StreetViewServer extends NanoHTTPD {
    /** How far from a point a pano may lie and still be found for it. */
    private static final double NEAR_METRES = 200;
    private static final double EARTH_RADIUS = 6371000;
    private static final Pattern PANO_TILE = Pattern.compile("/p/(.+)=x(\\d+)-y(\\d+)-z(\\d+)");

    /** Every request served, as path?query, in order. */
    public final List<String> served = Collections.synchronizedList(new ArrayList<String>());
    private final JSONArray places;
    private final JSONArray panos;

    public StreetViewServer() throws IOException, JSONException {
        super("127.0.0.1", 0);
        try (InputStream in = StreetViewServer.class.getResourceAsStream("streetview-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            places = data.getJSONArray("places");
            panos = data.getJSONArray("panos");
        }
    }

    /** Starts on a free loopback port and points ServerConfig's three base URLs at it. */
    public void startForApp() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        String base = "http://127.0.0.1:" + getListeningPort() + "/";
        System.setProperty("gpsApiUrl", base);
        System.setProperty("googleUrl", base);
        System.setProperty("serverUrl", base);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Callers add their path to a base URL that already ends in '/'.
        String uri = session.getUri().replaceAll("/+", "/");
        served.add(uri + "?" + session.getQueryParameterString());
        Map<String, String> params = session.getParms();
        try {
            Matcher tile = PANO_TILE.matcher(uri);
            if (tile.matches()) {
                return image(panoTile(tile.group(1), Integer.parseInt(tile.group(2)),
                        Integer.parseInt(tile.group(3)), Integer.parseInt(tile.group(4))), "jpg");
            }
            switch (uri) {
                case "/api/search_poi.php":
                    return json(searchPlaces(params.get("keyword")));
                case "/api/get_google_pano.php":
                    return json(gpsPano(params.containsKey("panoId") ? byId(params.get("panoId"), false)
                            : nearest(params.get("latlng"), false)));
                case "/cbk":
                    if ("tile".equals(params.get("output"))) {
                        return image(panoTile(params.get("panoid"), Integer.parseInt(params.get("x")),
                                Integer.parseInt(params.get("y")), Integer.parseInt(params.get("zoom"))), "jpg");
                    }
                    return json(cbkPano(params.containsKey("panoid") ? byId(params.get("panoid"), true)
                            : nearest(params.get("ll"), true)));
                case "/maps/vt":
                    return mapTile(params.get("lyrs"), Integer.parseInt(params.get("x")),
                            Integer.parseInt(params.get("y")), Integer.parseInt(params.get("z")));
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
        } catch (JSONException | IOException | RuntimeException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private JSONObject searchPlaces(String keyword) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("name").contains(keyword) || place.getString("address").contains(keyword)) {
                found.put(new JSONObject()
                        .put("address", place.getString("address"))
                        .put("country", place.getString("country"))
                        .put("place_id", place.getString("place_id"))
                        .put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
            }
        }
        return new JSONObject().put("data", found);
    }

    /** The cbk lookups know only the panos whose ids are 22 characters or fewer. */
    private JSONObject byId(String panoId, boolean cbk) throws JSONException {
        for (int i = 0; i < panos.length(); i++) {
            JSONObject pano = panos.getJSONObject(i);
            if (pano.getString("panoId").equals(panoId) && (!cbk || panoId.length() <= 22)) {
                return pano;
            }
        }
        return null;
    }

    private JSONObject nearest(String latLng, boolean cbk) throws JSONException {
        String[] parts = latLng.split(",");
        double lat = Double.parseDouble(parts[0]);
        double lng = Double.parseDouble(parts[1]);
        JSONObject nearest = null;
        double nearestMetres = NEAR_METRES;
        for (int i = 0; i < panos.length(); i++) {
            JSONObject pano = panos.getJSONObject(i);
            double metres = EARTH_RADIUS * Math.hypot(Math.toRadians(pano.getDouble("lat") - lat),
                    Math.toRadians(pano.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat)));
            if (metres <= nearestMetres && (!cbk || pano.getString("panoId").length() <= 22)) {
                nearest = pano;
                nearestMetres = metres;
            }
        }
        return nearest;
    }

    /** The GPS API's shape; without a pano, an answer with no data. */
    private JSONObject gpsPano(JSONObject pano) throws JSONException {
        if (pano == null) {
            return new JSONObject().put("success", false);
        }
        JSONObject data = new JSONObject(pano, new String[]{"panoId", "lat", "lng", "imageWidth", "imageHeight",
                "yaw", "address", "links", "sizes"});
        return new JSONObject().put("success", true).put("data", data);
    }

    /** The cbk shape; without a pano, an empty object. */
    private JSONObject cbkPano(JSONObject pano) throws JSONException {
        if (pano == null) {
            return new JSONObject();
        }
        JSONArray links = new JSONArray();
        JSONArray panoLinks = pano.getJSONArray("links");
        for (int i = 0; i < panoLinks.length(); i++) {
            JSONObject link = panoLinks.getJSONObject(i);
            links.put(new JSONObject().put("panoId", link.getString("panoId")).put("yawDeg", link.getDouble("yaw")));
        }
        return new JSONObject()
                .put("Location", new JSONObject(pano, new String[]{"panoId", "lat", "lng", "country", "region", "description"}))
                .put("Projection", new JSONObject().put("pano_yaw_deg", pano.optDouble("yaw", 0)))
                .put("Data", new JSONObject().put("image_width", pano.getInt("imageWidth")).put("image_height", pano.getInt("imageHeight")))
                .put("Links", links);
    }

    /**
     * A 512x512 tile of one colour made from its place and pano: red grows with x, green with y,
     * blue comes from the id, so that the stitching order can be seen.
     */
    private BufferedImage panoTile(String panoId, int x, int y, int zoom) {
        // zoom is ignored, so tile x 1, y 0 is red 50 and green 20 at every zoom, where a real
        // pano's tiles show a different part of the image at each zoom.
        return filled(512, new Color((20 + 30 * x) % 256, (20 + 60 * y) % 256, panoId.hashCode() & 0xFF));
    }

    /**
     * A 256x256 map tile: for a base layer one colour made from the layer and the tile, for the
     * coverage layer (svv) a clear tile with a dot on each pano that lies inside it.
     */
    private Response mapTile(String layer, int x, int y, int z) throws JSONException, IOException {
        if (!"svv".equals(layer)) {
            return image(filled(256, new Color(layer.hashCode() & 0xFF, (40 * x + 20 * z) % 256, (40 * y) % 256)), "jpg");
        }
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = tile.createGraphics();
        g.setColor(new Color(0x1565C0));
        double worldSize = 256.0 * (1 << z);
        for (int i = 0; i < panos.length(); i++) {
            JSONObject pano = panos.getJSONObject(i);
            double latRad = Math.toRadians(pano.getDouble("lat"));
            double px = (pano.getDouble("lng") + 180) / 360 * worldSize - x * 256;
            double py = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * worldSize - y * 256;
            if (px >= 0 && px < 256 && py >= 0 && py < 256) {
                g.fillOval((int) px - 4, (int) py - 4, 8, 8);
            }
        }
        g.dispose();
        return image(tile, "png");
    }

    private static BufferedImage filled(int size, Color color) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        return image;
    }

    private Response image(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        byte[] bytes = out.toByteArray();
        return newFixedLengthResponse(Response.Status.OK, "image/" + (format.equals("jpg") ? "jpeg" : format),
                new ByteArrayInputStream(bytes), bytes.length);
    }

    private Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toString());
    }
}
