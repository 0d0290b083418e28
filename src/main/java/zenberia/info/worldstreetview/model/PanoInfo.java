package zenberia.info.worldstreetview.model;

import java.io.Serializable;
import java.util.List;

/**
 * Passed to StreetViewActivity as the Serializable Intent extra "panoInfo". Everything it holds,
 * including the contents of both lists, must be Serializable as well, or putting it into an Intent
 * fails.
 */
public class PanoInfo implements Serializable, Cloneable {
    private String id;
    private String name;
    private String address;
    private String date;
    private double longitude;
    private double latitude;
    private double altitude;
    private int zoom;
    private int maxZoom;
    private int floor;
    private double heading;
    private double pitch;
    private String sourceUrl;
    private List<PanoLevel> links;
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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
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

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * The order of this list defines the hotspot marker ids. A tapped marker's id is used as an
     * index back into this list, so reordering it after the scene is built would open the wrong
     * neighbour.
     */
    public List<Hotspot> getHotspots() {
        return hotspots;
    }

    public void setHotspots(List<Hotspot> hotspots) {
        this.hotspots = hotspots;
    }

    public List<PanoLevel> getLinks() {
        return links;
    }

    public void setLinks(List<PanoLevel> links) {
        this.links = links;
    }

    public String getAddress() {
        return address;
    }

    /**
     * StreetViewActivity also calls this to store its placeholder text when no address is known.
     */
    public void setAddress(String address) {
        this.address = address;
    }

}
