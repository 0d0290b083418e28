/*
 * Plain holder whose public fields the constructor fills: tile counts across and down, and the
 * full image width and height in pixels.
 */
package zenberia.info.worldstreetview.model;

/**
 * The tile layout of one pano level: columns by rows of 512-pixel tiles, and the pixel size of
 * the whole image.
 */
public class TileGrid {
    public int columns;
    public int rows;
    public int width;
    public int height;

    public TileGrid(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
    }

}
