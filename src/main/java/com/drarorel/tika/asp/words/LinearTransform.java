/*
 * Holds a scale and offset pair, with defaults of scale 1.0 and offset 0.0, and adds plain
 * accessors on top of ShallowCopyable.
 */
package com.drarorel.tika.asp.words;

/**
 * Contains scale and offset for linear transformations.
 */
class LinearTransform extends ShallowCopyable
{
    LinearTransform()
    {
    }

    final double getScale()
    {
        return this.scale;
    }

    final void setScale(double scale)
    {
        this.scale = scale;
    }

    final double getOffset()
    {
        return this.offset;
    }

    final void setOffset(double offset)
    {
        this.offset = offset;
    }

    private double scale = 1.0;
    private double offset = 0.0;

}
