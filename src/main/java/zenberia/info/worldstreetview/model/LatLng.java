/*
 * Holds a lat/lng pair set once in the constructor. There are no setters, so the pair cannot
 * change afterwards.
 */
package zenberia.info.worldstreetview.model;

import java.io.Serializable;

public class LatLng implements Serializable {
    private double lat;
    private double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

}
