/*
 * Pairs a tile's column and row with its image bytes; the array is stored and returned as passed,
 * so callers share it.
 */
package zenberia.info.worldstreetview.model;

/**
 * One downloaded tile of a pano: its column x, row y and the image bytes as fetched.
 */
public class PanoTile {
    private int x;
    private int y;
    private byte[] imageData;

    public PanoTile(int x, int y, byte[] imageData) {
        this.x = x;
        this.y = y;
        this.imageData = imageData;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public byte[] getImageData() {
        return imageData;
    }

}
