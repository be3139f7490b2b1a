/*
 * Converts between layout units and points or twips with fixed factors; every method is a pure
 * static function, and the class has no instances.
 */
package com.drarorel.tika.asp.words;

/**
 * Conversions between the units the layout measures in and points or twips. Layout lengths are
 * kept in twips (20 per point), so paragraph indents and measured widths add up directly.
 */
final class LayoutUnits
{
    /** Layout units in one point. */
    static final int UNITS_PER_POINT = 20;

    /** Layout units in one twip. */
    static final int UNITS_PER_TWIP = 1;

    private LayoutUnits()
    {
    }

    /**
     * Layout units to points; 240 gives 12.
     */
    static float toPoints(double value)
    {
        return (float)(value / UNITS_PER_POINT);
    }

    /**
     * Points to layout units, rounded; 12 gives 240.
     */
    static int fromPoints(double points)
    {
        // Math.round gives the nearest unit, so 0.06 points gives 1 unit, and the cast narrows the
        // rounded long to int.
        return (int)Math.round(points * UNITS_PER_POINT);
    }

    /**
     * Layout units to twips, rounded.
     */
    static int toTwips(double value)
    {
        // As a twip is one unit, this only rounds: 12.5 gives 13.
        return (int)Math.round(value / UNITS_PER_TWIP);
    }
}
