/*
 * A mutable holder of a name with a width and height pair. copy builds a new instance from the
 * three values. The no-argument constructor leaves name null and both sizes zero, and the setters
 * store values without checks.
 */
package com.drarorel.tika.asp.words;

/**
 * Web video properties of a picture (the wp15:webVideoPr extension): the HTML that embeds the
 * video and the size of the player frame.
 */
final class PageSize
{
    PageSize()
    {
    }

    PageSize(String name, double width, double height)
    {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /**
     * A copy with the same values.
     */
    final PageSize copy()
    {
        // The copy shares the name String, which is immutable, so changing either instance later
        // does not affect the other.
        return new PageSize(name, width, height);
    }

    /**
     * The HTML code that embeds the video (the embeddedHtml attribute).
     */
    final String getName()
    {
        return name;
    }

    final void setName(String value)
    {
        name = value;
    }

    /**
     * Width of the player frame (the w attribute).
     */
    final double getWidth()
    {
        return width;
    }

    final void setWidth(double value)
    {
        width = value;
    }

    /**
     * Height of the player frame (the h attribute).
     */
    final double getHeight()
    {
        return height;
    }

    final void setHeight(double value)
    {
        height = value;
    }

    private String name;
    private double width;
    private double height;
}
