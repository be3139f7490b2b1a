package com.drarorel.tika.asp.words;

/**
 * Position and coordinates of a chart legend. The style name is inherited from ChartObject.
 */
final class Legend extends ChartObject {

    public Legend(OdfStyleRegistry document) {
        super(document);
    }

    /**
     * Returns the position of the legend that will be drawn.
     * <p/>
     * Position of the legend on the chart.
     */
    public final int getPosition() {
        return mPosition;
    }

    public final void setPosition(int value) {
        mPosition = value;
    }

    /**
     * Returns the X position of the legend on the chart.
     * <p/>
     * double, Legend 的 x 坐标。
     */
    public final double getX() {
        return mX;
    }

    public final void setX(double value) {
        mX = value;
    }

    /**
     * Returns the Y position of the legend on the chart.
     * <p/>
     * double, Legend 的 y 坐标。
     */
    public final double getY() {
        return mY;
    }

    public final void setY(double value) {
        mY = value;
    }

    /**
     * Stays 0 until a legend-position attribute is parsed, because ChartParser only ever passes 1
     * to 8 here.
     */
    private int mPosition;
    /**
     * NaN means no x attribute was read; test it with Double.isNaN, since NaN never compares equal
     * to itself.
     */
    private double mX = Double.NaN;
    private double mY = Double.NaN;
}
