/*
 * Holds the optional parts of a chart label-like element: formatting, spacing, data format, title
 * and data source. copy makes a memberwise clone and then gives the clone its own copy of each
 * part that is set. getDataFormat and getSource create their part on first access, while the other
 * getters may return null.
 */
package com.drarorel.tika.asp.words;

/**
 * A chart element with optional formatting, spacing, data format, title and data source.
 */
final class TrendlineLabel extends BaseNode implements Cloneable
{
    private Object memberwiseClone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException exc)
        {
            throw new IllegalStateException(exc);
        }
    }

    final TrendlineLabel copy()
    {
        // The memberwise clone shares every reference; each part that is set is replaced with its
        // own copy.
        TrendlineLabel clone = (TrendlineLabel)memberwiseClone();

        // Fields are read directly rather than through the getters, so an unset dataFormat or
        // source stays null in the clone instead of being created.
        if (formatting != null)
            clone.formatting = formatting.deepClone();

        if (spacing != null)
            clone.spacing = spacing.copy();

        if (dataFormat != null)
            clone.dataFormat = dataFormat.copy();

        if (title != null)
            clone.title = title.copy();

        if (source != null)
            clone.source = source.copy();

        // Extensions are passed on through setExtensions rather than copied here.
        clone.setExtensions(getExtensions());
        return clone;
    }

    final ChartRect getFormatting()
    {
        return formatting;
    }

    /**
     * Accepts null, which clears the part; getFormatting then returns null.
     */
    final void setFormatting(ChartRect value)
    {
        formatting = value;
    }

    final FormatCodeHelper getSpacing()
    {
        return spacing;
    }

    final void setSpacing(FormatCodeHelper value)
    {
        spacing = value;
    }

    final ChartShapeProperties getDataFormat()
    {
        // Created on first access, so this getter never returns null.
        if (dataFormat == null)
            dataFormat = new ChartShapeProperties();

        return dataFormat;
    }

    private ChartRect formatting;
    private FormatCodeHelper spacing;
    private ChartShapeProperties dataFormat;
    private ChartText title;
    private ChartDataSource source;

    final ChartText getTitle()
    {
        return title;
    }

    /**
     * Accepts null; copy then leaves the clone's title null too.
     */
    final void setTitle(ChartText value)
    {
        title = value;
    }

    final ChartDataSource getSource()
    {
        // Created on first access, so this getter never returns null.
        if (source == null)
            source = new ChartDataSource();

        return source;
    }
}
