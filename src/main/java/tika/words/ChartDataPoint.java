/*
 * Stores one chart data point's formatting in a SeriesProperties store keyed by integer slots: 0
 * index, 1 explosion, 2 invert-if-negative, 3 bubble 3D, 4 marker, 5 fill, 6 label options. Fill
 * and marker are also cached in fields, and each setter writes the same object into the store so
 * the two agree. The owning collection sets the index before adding the point, then links the
 * series default point's store as parent via copyFormatFrom.
 */
package tika.words;

///* <summary>
// * Represents a data point in a chart series.
// * </summary>
public class ChartDataPoint implements IChartDataPoint, Cloneable
{
    ChartDataPoint(ChartGroup chart)
    {
        this.chart = chart;
    }

    ///* <summary>
    // * Clears the format of the data point.
    // * </summary>
    public void clearFormat()
    {
        // The index shares the store with the formatting, so it is saved and restored around
        // clear; otherwise getIndex would no longer match the collection's key.
        int index = getIndex();
        format.clear();
        setIndex(index);
        // The cached marker is emptied and put back in slot 4, so a reference obtained from
        // getMarker still belongs to this point.
        if (marker != null)
        {
            marker.getProperties().clear();
            format.setProperty(4, marker);
        }
    }

    final void copyFormatFrom(ChartDataPoint prototype)
    {
        format.setParent(prototype.format);
    }

    final ChartDataPoint copy()
    {
        // Object.clone is shallow, so the copy first shares the store; after the deep copy, fill
        // and marker are read back from the new store so they don't point at the original's
        // objects.
        ChartDataPoint point = (ChartDataPoint)memberwiseClone();
        if (format != null)
            point.format = format.deepCopy();
        if (fill != null)
            point.fill = (BorderSource)point.format.getProperty(5);
        if (marker != null)
            point.marker = (ChartMarker)point.format.getProperty(4);

        return point;
    }

    final void setChart(ChartGroup chart)
    {
        this.chart = chart;
    }

    final void setFill(BorderSource value)
    {
        fill = value;
        format.setProperty(5, fill);
    }

    private void setMarker(ChartMarker value)
    {
        marker = value;
        format.setProperty(4, marker);
    }

    public int getIndex()
    {
        return (int)format.getProperty(0);
    }

    final void setIndex(int value)
    {
        format.setProperty(0, value);
    }

    ///* <summary>
    // * Gets or sets the explosion of the data point.
    // * </summary>
    @Override
    public int getExplosion()
    {
        return (int)format.getProperty(1);
    }

    @Override
    public void setExplosion(int value)
    {
        if (chart.isAreaType())
        {
            format.setProperty(1, value);
        }
        else
        {
            chart.setText(65536, "Explosion is not supported by this type of chart, value will not be set.");
        }
    }

    ///* <summary>
    // * Specifies whether the series item interior color inverts so that it matches the color of the negative items.
    // * </summary>
    @Override
    public boolean getInvertIfNegative()
    {
        return (boolean)format.getProperty(2);
    }

    @Override
    public void setInvertIfNegative(boolean value)
    {
        format.setProperty(2, value);
    }

    ///* <summary>
    // * Gets or sets whether the series item has 3D appearance.
    // * </summary>
    @Override
    public boolean getBubble3D()
    {
        return (boolean)format.getProperty(3);
    }

    @Override
    public void setBubble3D(boolean value)
    {
        // Only chart type 15 accepts the value; any other type gets the message and keeps the old
        // value.
        if (chart.getChartType() == 15)
        {
            format.setProperty(3, value);
        }
        else
        {
            chart.setText(65536, "Bubble3D is not supported by this type of chart, value will not be set.");
        }
    }

    final boolean hasMarker()
    {
        return format.hasProperty(4);
    }

    final BorderSource getFill()
    {
        if (fill == null)
            fill = (BorderSource)format.getProperty(5);

        if (fill == null)
            setFill(new BorderSource());

        return fill;
    }

    ///* <summary>
    // * Gets a ChartMarker value that represents formatting options for data point markers in a chart.
    // * </summary>
    @Override
    public ChartMarker getMarker()
    {
        // Only the local slot is read, unlike getFill, so when it is empty a new marker is created
        // and stored here.
        if (marker == null)
            marker = (ChartMarker)format.getLocalProperty(4);

        if (marker == null)
            setMarker(new ChartMarker());

        return marker;
    }

    final LabelOptions getDataFormat()
    {
        return (LabelOptions)format.getProperty(6);
    }

    final SeriesProperties getFormat()
    {
        return format;
    }

    final ChartGroup getChart()
    {
        return chart;
    }

    final boolean isDisplayed()
    {
        // The collection copies only points with changes, and only they are iterated past the
        // series range.
        return format.hasChanges();
    }

    private SeriesProperties format = new SeriesProperties((byte) 0);
    private ChartGroup chart;
    private BorderSource fill;
    private ChartMarker marker;

    protected Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
