/*
 * Mutable record of a string id with a width and height as doubles. Nothing is validated: id
 * starts null and both sizes start at 0.0.
 */
package com.drarorel.tika.asp.words;

class ResourceItem
{
    final String getId()
    {
        return id;
    }

    final void setId(String value)
    {
        id = value;
    }

    final double getWidth()
    {
        return width;
    }

    final void setWidth(double value)
    {
        width = value;
    }

    final double getHeight()
    {
        return height;
    }

    final void setHeight(double value)
    {
        height = value;
    }

    private String id;

    private double width;

    private double height;
}
