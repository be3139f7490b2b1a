/*
 * Element that is placed at x, y with flags and exposes its drawable, scale, metrics and
 * visibility.
 */
package com.drarorel.tika.asp.words.internal;

public interface Placeable
{
    void place(int flags, double x, double y);

    Drawable getDrawable() throws Exception;

    double getScale();

    void setScale(double value);

    BoxMetrics getMetrics();

    boolean isVisible();

    void isVisible(boolean value);
}
