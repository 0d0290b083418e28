/*
 * Converts angles between degrees and radians in both directions, as static helpers.
 */
package zenberia.info.worldstreetview.api;

public class AngleUtil {
    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }
}
