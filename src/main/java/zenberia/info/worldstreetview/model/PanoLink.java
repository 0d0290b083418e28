package zenberia.info.worldstreetview.model;

/**
 * Holds one link entry whose six values are all fixed by the constructor. There are getters for
 * five of them, but not for title.
 */
public class PanoLink {
    private int id;
    private String title;
    private String address;
    private int level;
    private int zoom;
    private int yaw;

    public PanoLink(int id, String title, String address, int level, int zoom, int yaw) {
        this.id = id;
        this.title = title;
        this.address = address;
        this.level = level;
        this.zoom = zoom;
        this.yaw = yaw;
    }

    public String getAddress() {
        return address;
    }

    public int getLevel() {
        return level;
    }

    public int getZoom() {
        return zoom;
    }

    public int getId() {
        return id;
    }

    public int getYaw() {
        return yaw;
    }

}
