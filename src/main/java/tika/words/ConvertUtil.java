/*
 * Converts lengths between points, pixels, inches and millimeters using 72 points per inch. The
 * overloads without a resolution pass the work to CollectionUtil; the other methods compute it
 * here.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

public class ConvertUtil {
    private ConvertUtil() {
    }

    public static double pointToPixel(double points) {
        return CollectionUtil.pointToPixel(points);
    }

    public static double pointToPixel(double points, double resolution) {
        // Example: 36 points at 96 dpi is 36 / 72 * 96 = 48 pixels.
        return points / 72.0 * resolution;
    }

    public static double pixelToPoint(double pixels) {
        return CollectionUtil.pixelToPoint(pixels);
    }

    public static double pixelToPoint(double pixels, double resolution) {
        // The inverse of pointToPixel: 48 pixels at 96 dpi is 48 / 96 * 72 = 36 points.
        return pixels / resolution * 72.0;
    }

    public static int pixelToNewDpi(double pixels, double oldDpi, double newDpi) {
        return CollectionUtil.pixelToNewDpi(pixels, oldDpi, newDpi);
    }

    public static double inchToPoint(double inches) {
        return inches * 72;
    }

    public static double pointToInch(double points) {
        return points / 72.0;
    }

    public static double millimeterToPoint(double millimeters) {
        // The factor is 72 / 25.4, points per inch over millimeters per inch, so 25.4 mm gives 72
        // points.
        return millimeters * 2.834645669291339;
    }
}
