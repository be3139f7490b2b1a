/*
 * Holds one side of an image size from a merge field's image switch as a value and a unit.
 * fromStrings parses the switch texts, and resolve turns a dimension into points against the
 * image's own size.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * An image width or height asked for by a merge field's image switch, e.g. "Image:Logo(50%;2pt)".
 * The value is in points or in percent of the image's own size. A negative value means the
 * dimension is not specified and the image keeps its own size on that side.
 */
public class MergeFieldImageDimension {
    /** The value is in points. */
    static final int POINT = 0;
    /** The value is a percentage of the image's own size. */
    static final int PERCENT = 1;

    /**
     * An unspecified dimension.
     */
    public MergeFieldImageDimension() {
        // -1 marks the dimension as unspecified, since isSpecified accepts only values of 0 or
        // more.
        this(-1.0);
    }

    /**
     * A dimension in points.
     */
    public MergeFieldImageDimension(double value) {
        this(value, POINT);
    }

    /**
     * The unit is not checked; resolve treats any unit other than PERCENT as points.
     */
    public MergeFieldImageDimension(double value, int unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * The value; negative when the dimension is not specified.
     */
    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * POINT (0) or PERCENT (1).
     */
    public int getUnit() {
        return unit;
    }

    public void setUnit(int value) {
        unit = value;
    }

    final MergeFieldImageDimension copy() {
        return new MergeFieldImageDimension(value, unit);
    }

    /**
     * Builds a dimension from the value and unit texts of the image switch. The unit is "pt",
     * "%" or empty (points). Gives null when the value is not a number.
     */
    static MergeFieldImageDimension fromStrings(String valueText, String unitText) {
        // A NaN result is taken to mean that the text is not a number.
        double parsed = IntParser.parseDouble(valueText);
        if (Double.isNaN(parsed)) {
            return null;
        }
        // Any unit text other than "%", including null, gives points.
        int parsedUnit = "%".equals(unitText) ? PERCENT : POINT;
        return new MergeFieldImageDimension(parsed, parsedUnit);
    }

    static boolean isSpecified(MergeFieldImageDimension dimension) {
        // A value of 0 counts as specified and resolves to 0 points.
        return dimension != null && dimension.value >= 0.0;
    }

    /**
     * The size in points for an image whose own size on this side is naturalPoints: the value
     * itself for points, that share of naturalPoints for percent. An unspecified dimension gives
     * -1, which leaves that side to follow the image's own size.
     */
    static double resolve(MergeFieldImageDimension dimension, double naturalPoints) {
        if (!isSpecified(dimension)) {
            return -1.0;
        }
        if (dimension.unit == PERCENT) {
            // For example, 50 percent of a 120 point side gives 60 points.
            return naturalPoints * dimension.value / 100.0;
        }
        return dimension.value;
    }

    private double value;
    private int unit;
}
