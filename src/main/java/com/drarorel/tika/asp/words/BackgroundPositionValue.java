/*
 * Holds a background position as a two-term value list, and keeps the x and y terms for direct
 * access.
 */
package com.drarorel.tika.asp.words;

final class BackgroundPositionValue extends CssPropertyValue {
    private CssValue xValue;
    private CssValue yValue;

    BackgroundPositionValue(CssValue nb, CssValue nb2) {
        super(new ValueList(nb, nb2));
        this.xValue = nb;
        this.yValue = nb2;
    }

    final CssValue getXValue() {
        return this.xValue;
    }

    final CssValue getYValue() {
        return this.yValue;
    }
}
