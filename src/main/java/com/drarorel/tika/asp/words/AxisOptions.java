/*
 * Holds a data table's border and key switches plus a format and text style that are created on
 * first access. copy clones every field shallowly and then replaces the format and text style with
 * their own copy() results, skipping any that are still null.
 */
package com.drarorel.tika.asp.words;

final class AxisOptions implements Cloneable
{
    final AxisOptions copy()
    {
        AxisOptions axisOptions = (AxisOptions) memberwiseClone();
        if (this.format != null)
        {
            axisOptions.format = this.format.copy();
        }
        if (this.textStyle != null)
        {
            axisOptions.textStyle = this.textStyle.copy();
        }
        return axisOptions;
    }

    final boolean isInnerTicks()
    {
        return this.innerTicks;
    }

    final void setInnerTicks(boolean z)
    {
        this.innerTicks = z;
    }

    final boolean isDrawMajor()
    {
        return this.drawMajor;
    }

    final void setDrawMajor(boolean z)
    {
        this.drawMajor = z;
    }

    final boolean isCrossingEdges()
    {
        return this.crossingEdges;
    }

    final void setCrossingEdges(boolean z)
    {
        this.crossingEdges = z;
    }

    final boolean isDrawMinor()
    {
        return this.drawMinor;
    }

    final void setDrawMinor(boolean z)
    {
        this.drawMinor = z;
    }

    /**
     * Created on first access, so callers always get a value while the field can stay null until
     * then.
     */
    final ChartShapeProperties getFormat()
    {
        if (this.format == null)
        {
            this.format = new ChartShapeProperties();
        }
        return this.format;
    }

    final ChartDataSource getTextStyle()
    {
        if (this.textStyle == null)
        {
            this.textStyle = new ChartDataSource();
        }
        return this.textStyle;
    }

    private ChartDataSource textStyle;
    private ChartShapeProperties format;
    private boolean innerTicks;
    private boolean drawMajor;
    private boolean crossingEdges;
    private boolean drawMinor;

    /**
     * Object.clone copies the fields as they are; the checked exception cannot arise because the
     * class implements Cloneable, and it is rethrown as IllegalStateException.
     */
    private Object memberwiseClone()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
