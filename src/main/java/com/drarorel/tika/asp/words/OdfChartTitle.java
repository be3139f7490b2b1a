/*
 * Stores a chart title's position and text as plain values, with its style handling inherited from
 * ChartObject.
 */
package com.drarorel.tika.asp.words;

/**
 * A chart:title element of an OpenDocument chart: its position in points and its text.
 * Coordinates start as NaN, so a position that was never set can be told apart from 0. The text
 * starts null.
 */
final class OdfChartTitle extends ChartObject {
    public OdfChartTitle(OdfStyleRegistry styles) {super(styles);}

    public final double getX() {return positionX;}
    public final void setX(double value) {positionX = value;}
    public final double getY() {return positionY;}
    public final void setY(double value) {positionY = value;}

    public final String getText() {return text;}
    public final void setText(String value) {text = value;}

    /**
     * NaN is unequal even to itself, so an unset check must use Double.isNaN rather than ==.
     */
    private double positionX = Double.NaN;
    private double positionY = Double.NaN;
    private String text;
}
