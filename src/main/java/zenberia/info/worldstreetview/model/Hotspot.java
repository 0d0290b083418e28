package zenberia.info.worldstreetview.model;

import java.io.Serializable;

/**
 * A link to a neighbouring pano. name is passed to loadPanoById as the pano id. heading is cast to
 * float and used when placing the marker.
 */
public class Hotspot implements Serializable, Cloneable {
    private String name;
    private double heading;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

}
