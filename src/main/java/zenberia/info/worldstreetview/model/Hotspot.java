package zenberia.info.worldstreetview.model;

import java.io.Serializable;

/**
 * A link to a neighbouring pano, by its id. heading is cast to float and used when placing the
 * marker.
 */
public class Hotspot implements Serializable, Cloneable {
    private String panoId;
    private double heading;

    public String getPanoId() {
        return panoId;
    }

    public void setPanoId(String panoId) {
        this.panoId = panoId;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

}
