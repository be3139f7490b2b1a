/*
 * Reads chart-wide options from the shared OdfChartPropertySet through StyleAccessor.getProperty;
 * each getter uses a fixed property id and casts the result to its type.
 */
package com.drarorel.tika.asp.words;

/**
 * The chart-wide options of an OpenDocument chart style. The ids read here match those
 * ChartPropertiesParser writes for deep, interpolation, percentage, right-angled-axes, stacked and
 * three-dimensional.
 */
final class OdfChartOptions extends StyleAccessor {

    public OdfChartOptions(OdfChartPropertySet sharedProperties) {
        super(sharedProperties);
    }

    final boolean isDeep() {
        // The cast unboxes directly, so a null result throws NullPointerException and a value of
        // another type throws ClassCastException; the same holds for every getter here.
        return (Boolean) getProperty(10);
    }

    final int getInterpolation() {
        return (Integer) getProperty(25);
    }

    final boolean isPercentage() {
        return (Boolean) getProperty(41);
    }

    final boolean isRightAngledAxes() {
        return (Boolean) getProperty(44);
    }

    final boolean isStacked() {
        return (Boolean) getProperty(51);
    }

    final boolean isThreeDimensional() {
        return (Boolean) getProperty(57);
    }
}
