/*
 * Holds nine color strings: the four border sides, plus shadow, back, fore, fill and stroke. Each
 * has a package-private final getter and setter that store the value as given, with no checks.
 * Only the back and fore colors get a starting value in the constructor, so every other color is
 * null until a caller sets it.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds border side colors and color settings.
 */
class ColorSettings extends com.drarorel.tika.asp.words.OdfNamedStyle
{
    /**
     * Border side colors stay null until set, so readers must treat null as "no color given".
     */
    private String topColor;
    private String bottomColor;
    private String leftColor;
    private String rightColor;
    private String shadowColor;
    private String backColor;
    private String foreColor;
    private String fillColor;
    private String strokeColor;

    final String getTopColor()
    {
        return topColor;
    }

    final void setTopColor(String value)
    {
        topColor = value;
    }

    final String getBottomColor()
    {
        return bottomColor;
    }

    final void setBottomColor(String value)
    {
        bottomColor = value;
    }

    final String getLeftColor()
    {
        return leftColor;
    }

    final void setLeftColor(String value)
    {
        leftColor = value;
    }

    final String getRightColor()
    {
        return rightColor;
    }

    final void setRightColor(String value)
    {
        rightColor = value;
    }

    final String getShadowColor()
    {
        return shadowColor;
    }

    final void setShadowColor(String value)
    {
        shadowColor = value;
    }

    final String getBackColor()
    {
        return backColor;
    }

    final void setBackColor(String value)
    {
        backColor = value;
    }

    final String getForeColor()
    {
        return foreColor;
    }

    final void setForeColor(String value)
    {
        foreColor = value;
    }

    final String getFillColor()
    {
        return fillColor;
    }

    final void setFillColor(String value)
    {
        fillColor = value;
    }

    final String getStrokeColor()
    {
        return strokeColor;
    }

    final void setStrokeColor(String value)
    {
        strokeColor = value;
    }

    ColorSettings()
    {
        // Back and fore both start as the same "#ffffff" string, so a fresh instance reports equal
        // fore and back colors until one is changed.
        backColor = "#ffffff";
        foreColor = "#ffffff";
    }

}
