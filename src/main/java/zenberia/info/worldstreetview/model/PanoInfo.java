/*
 * Holds the data of one pano: id, address, position, image size, floor, levels and links to
 * neighbouring panos. StreetViewActivity reads it from an intent extra and then replaces it as the
 * user follows hotspots.
 */
package zenberia.info.worldstreetview.model;

import java.io.Serializable;
import java.util.List;

/**
 * The activity receives this object as a serialized intent extra. Writing it fails unless every
 * object it reaches can be serialized as well, including the elements of both lists.
 */
public class PanoInfo implements Serializable, Cloneable {
    private String id;
    private String name;
    /**
     * May be null or the literal string "null". StreetViewActivity replaces both with a
     * placeholder through setAddress.
     */
    private String address;
    private String date;
    private double longitude;
    private double latitude;
    private double yaw;
    private int imageWidth;
    private int imageHeight;
    private int floor;
    private double heading;
    private double pitch;
    private String sourceUrl;
    private List<PanoLevel> levels;
    /**
     * The order matters: StreetViewActivity passes each hotspot's list position to its marker, and
     * a marker click looks the hotspot up by that position. A null or empty list means no markers
     * are added.
     */
    private List<Hotspot> hotspots;

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getYaw() {
        return yaw;
    }

    public void setYaw(double yaw) {
        this.yaw = yaw;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public List<Hotspot> getHotspots() {
        return hotspots;
    }

    public void setHotspots(List<Hotspot> hotspots) {
        this.hotspots = hotspots;
    }

    public List<PanoLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<PanoLevel> levels) {
        this.levels = levels;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
