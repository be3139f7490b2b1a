/*
 * Each getter and setter pair reads or writes one field with no checks, so any int is accepted as
 * pictureFormat and any double as the stack unit. copy relies on Object.clone.
 */
package com.drarorel.tika.asp.words;

/**
 * The picture options (c:pictureOptions) of a chart series or data point whose fill is a picture:
 * where the picture is applied (end, front and sides of a 3D shape), how it fills the shape
 * (pictureFormat: 0 stack, 1 stackScale, 2 stretch) and the value one stacked picture stands for
 * (pictureStackUnit; 0 means not set).
 */
final class LabelOptions implements Cloneable
{
    /**
     * applyToEnd: the picture is applied to the end of the shape.
     */
    final boolean isSmooth()
    {
        return applyToEnd;
    }

    final void setSmooth(boolean value)
    {
        applyToEnd = value;
    }

    /**
     * applyToFront: the picture is applied to the front of the shape.
     */
    final boolean isVisible()
    {
        return applyToFront;
    }

    final void setVisible(boolean value)
    {
        applyToFront = value;
    }

    /**
     * applyToSides: the picture is applied to the sides of the shape.
     */
    final boolean isInverted()
    {
        return applyToSides;
    }

    final void setInverted(boolean value)
    {
        applyToSides = value;
    }

    /**
     * pictureFormat, as ChartEnumParser reads and writes it.
     */
    final int getPrecision()
    {
        return pictureFormat;
    }

    final void setPrecision(int value)
    {
        pictureFormat = value;
    }

    /**
     * pictureStackUnit.
     */
    final double getScale()
    {
        return stackUnit;
    }

    final void setScale(double value)
    {
        stackUnit = value;
    }

    /**
     * The options hold only values, so a shallow copy is a full one.
     */
    final LabelOptions copy()
    {
        try
        {
            return (LabelOptions)clone();
        }
        catch (CloneNotSupportedException e)
        {
            // This cannot happen while the class implements Cloneable; the checked exception is
            // only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * All fields start at Java's defaults of false, 0 and 0.0. A new instance therefore applies
     * the picture nowhere, has pictureFormat 0 (stack) and leaves the stack unit unset.
     */
    private boolean applyToEnd;
    private boolean applyToFront;
    private boolean applyToSides;
    private int pictureFormat;
    private double stackUnit;
}
