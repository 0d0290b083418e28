/*
 * Carries a level number and the pixel width and height of a pano at that level, set once in the
 * constructor and only read afterwards.
 */
package zenberia.info.worldstreetview.model;

import java.io.Serializable;

/**
 * The pixel size of a pano at one zoom level. Serializable, since PanoInfo carries a list of them
 * in its Intent extra.
 */
public class PanoLevel implements Serializable {
    private int level;
    private int width;
    private int height;

    public PanoLevel(int level, int width, int height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public int getLevel() {
        return level;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
