package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Provides conversion functions between various units.
 */
public class ConvertUtil
{
    private ConvertUtil()
    {
    }

    /**
     * Converts a points measurement to a pixels measurement.
     */
    public static double pointToPixel(double points)
    {
        return NodeUtils.pointToPixel(points);
    }

    /**
     * Converts a points measurement to a pixels measurement at the given resolution.
     */
    public static double pointToPixel(double points, double resolution)
    {
        // 72 points per inch. Example: 36 pt at 96 dpi is 36 / 72 * 96 = 48 px.
        return points / 72 * resolution;
    }

    /**
     * Converts a pixels measurement to a points measurement.
     */
    public static double pixelToPoint(double pixels)
    {
        return NodeUtils.pixelToPoint(pixels);
    }

    /**
     * Converts a pixels measurement to a points measurement at the given resolution.
     */
    public static double pixelToPoint(double pixels, double resolution)
    {
        // Inverse of the above: 48 px at 96 dpi gives 36 pt. A zero resolution yields Infinity or
        // NaN, not an exception.
        return pixels / resolution * 72;
    }

    /**
     * Converts a pixels measurement from an {@code oldDpi} to a {@code newDpi}.
     */
    public static int pixelToNewDpi(double pixels, double oldDpi, double newDpi)
    {
        return NodeUtils.pixelToNewDpi(pixels, oldDpi, newDpi);
    }

    /**
     * Converts an inches measurement to a points measurement.
     */
    public static double inchToPoint(double inches)
    {
        return inches * 72;
    }

    /**
     * Converts a points measurement to an inches measurement.
     */
    public static double pointToInch(double points)
    {
        return points / 72;
    }

    /**
     * Converts a millimeter measure to points.
     */
    public static double millimeterToPoint(double millimeters)
    {
        // The factor is 72 / 25.4 points per millimeter, so 25.4 mm gives 72 pt.
        return millimeters * 2.834645669291339;
    }
}
