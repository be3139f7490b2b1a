/*
 * Stores the color strings for a shape (fill, stroke, shadow, text, background, border, highlight,
 * link) plus a title, and extends BaseStyle. Each setter stores its value as given, with no
 * checks. Background and border start as "#ffffff", and every other field is null until it is set.
 */
package tika.words;

class ShapeColors extends BaseStyle
{
    private String title;
    private String fillColor;
    private String strokeColor;
    private String shadowColor;
    private String textColor;
    /**
     * These two fields are the only ones with a default value, so reading either one before it is
     * set gives white instead of null.
     */
    private String backgroundColor = "#ffffff";
    private String borderColor = "#ffffff";
    private String highlightColor;
    private String linkColor;

    final String getTitle()
    {
        return title;
    }

    final void setTitle(String value)
    {
        title = value;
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

    final String getShadowColor()
    {
        return shadowColor;
    }

    final void setShadowColor(String value)
    {
        shadowColor = value;
    }

    final String getTextColor()
    {
        return textColor;
    }

    final void setTextColor(String value)
    {
        textColor = value;
    }

    final String getBackgroundColor()
    {
        return backgroundColor;
    }

    final void setBackgroundColor(String value)
    {
        backgroundColor = value;
    }

    final String getBorderColor()
    {
        return borderColor;
    }

    final void setBorderColor(String value)
    {
        borderColor = value;
    }

    final String getHighlightColor()
    {
        return highlightColor;
    }

    final void setHighlightColor(String value)
    {
        highlightColor = value;
    }

    final String getLinkColor()
    {
        return linkColor;
    }

    final void setLinkColor(String value)
    {
        linkColor = value;
    }
}
