package tika.words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/// <summary>
/// Encapsulates the data points in a chart series.
/// </summary>
public class ChartDataPointCollection implements Iterable<ChartDataPoint>
{
    /// <summary>
    /// Initializes a new instance of the DataPointCollection class.
    /// </summary>
    ChartDataPointCollection(ChartSeries series)
    {
        this.series = series;
    }

    /// <summary>
    /// Gets the ChartDataPoint object by the specified index value. In order to apply individual formatting<br>
    /// </br>
    /// to the point, you could get it by index and assign the different properties.
    /// </summary>
    public ChartDataPoint get(int index)
    {
        return getOrAddPoint(index);
    }

    final ChartDataPointCollection copy()
    {
        ChartDataPointCollection points = new ChartDataPointCollection(series);
        for (ChartDataPoint point : this.points.values())
        {
            // Points without changes are dropped; get recreates them when they are asked for.
            if (point.isDisplayed())
                points.addPoint(point.copy());
        }

        return points;
    }

    @Override
    public Iterator<ChartDataPoint> iterator()
    {
        return new PointIterator(this);
    }

    /// <summary>
    /// Adds a new data point to the data points collection and returns it.
    /// </summary>
    /// <param name="index">The data point index.</param>
    /// <returns>The ChartDataPoint object at the specified index.</returns>
    /// <remarks>Deprecated. Data points in the chart are shown if there is any chart. To provide an individual format for a data point, just access it by index on the chart series data points collection.</remarks>
    @Deprecated
    public ChartDataPoint add(int index)
    {
        return getOrAddPoint(index);
    }

    /// <summary>
    /// Removes the data point at specified index.
    /// </summary>
    /// <param name="index">The data point index.</param>
    /// <remarks>
    /// <p>Deprecated. Data points cannot be removed.</p>
    /// <p></p>
    /// <p>To remove custom formatting from an individual data point, use the <see cref="ChartDataPoint.ClearFormat()"/> method.</p>
    /// <p></p>
    /// <p>To remove formatting from all data points in a series, use the <see cref="ChartDataPointCollection.ClearFormat"/> method.</p>
    /// </remarks>
    @Deprecated
    public void removeAt(int index)
    {
        ChartDataPoint point = tika.words.internal.CollectionUtil.getMapValue(points, index);
        if (point != null)
            point.clearFormat();
    }

    /// <summary>
    /// Clears all the data points in this collection.
    /// </summary>
    /// <remarks>Deprecated. To remove all custom data point formatting from all data points in a series, use the <see cref="ChartDataPointCollection.ClearFormat"/> method.</remarks>
    @Deprecated
    public void clear()
    {
        clearFormat();
    }

    /// <summary>
    /// Removes custom formatting from all data points in a series.
    /// </summary>
    public void clearFormat()
    {
        for (ChartDataPoint point : points.values())
        {
            point.clearFormat();
        }
    }

    final void addPoint(ChartDataPoint point)
    {
        points.put(point.getIndex(), point);
        // Each stored point takes the series default data point as its format parent. This
        // dereferences series, so adding a point needs a non-null series.
        point.copyFormatFrom(series.getDefaultDataPoint());
    }

    final boolean isVisibleAt(int i)
    {
        ChartDataPoint dp = tika.words.internal.CollectionUtil.getMapValue(points, i);
        if (dp != null && dp.isDisplayed())
            return true;

        return false;
    }

    final void setSeries(ChartSeries series)
    {
        this.series = series;
        // Each point moves to the new series' chart, so series must not be null.
        for (ChartDataPoint point : points.values())
        {
            point.setChart(series.getChart());
        }
    }

    private ChartDataPoint getOrAddPoint(int index)
    {
        // No check on whether the series shows points. Any non-negative index creates and stores a
        // point.
        if (index < 0)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");

        ChartDataPoint point = tika.words.internal.CollectionUtil.getMapValue(points, index);
        if (point == null)
        {
            point = new ChartDataPoint(series.getChart());
            point.setIndex(index);
            addPoint(point);
        }

        return point;
    }

    final ArrayList<Integer> getIndicesFrom(int startIndex)
    {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        // HashMap order is unspecified, hence the sort below. For example, displayed keys 12, 3,
        // 15 with startIndex 10 give [12, 15].
        for (int key : points.keySet())
        {
            // Only displayed points at or after the start index are collected.
            if (key >= startIndex && points.get(key).isDisplayed())
                tika.words.internal.CollectionUtil.addItem(indices, key);
        }

        Collections.sort(indices);
        return indices;
    }

    /// <summary>
    /// Gets the count of data points that can be displayed at render time.
    /// </summary>
    public int getCount()
    {
        SeriesIndexer2 sidx = new SeriesIndexer2(series);
        // Points below getPointCount count whether they are stored or not. Displayed points at or
        // past it are added. For example, 10 points with displayed points at 3, 12 and 15 give 10
        // + 2 = 12.
        int startIndex = sidx.getPointCount();
        return startIndex + getIndicesFrom(startIndex).size();
    }

    final boolean hasVisiblePoints()
    {
        for (ChartDataPoint point : points.values())
        {
            if (point.isDisplayed())
                return true;
        }

        return false;
    }

    final Iterable<ChartDataPoint> getPointIterable()
    {
        return points.values();
    }

    private HashMap<Integer, ChartDataPoint> points = new HashMap<Integer, ChartDataPoint>();

    private ChartSeries series;

    static final class PointIterator implements Iterator
    {
        @Override
        public final boolean hasNext()
        {
            if (owner.series == null)
                return false;

            // Every index below maxCount is yielded, whether stored or not.
            if (position < maxCount - 1)
            {
                position++;
                return true;
            }

            // Computed once, already sorted, starting at the first index past the range.
            if (validIndices == null)
                validIndices = owner.getIndicesFrom(maxCount);

            // The list is ascending, so the first entry above position is the next one. hasNext
            // advances the position, so call it exactly once per next.
            for (int next : validIndices)
            {
                if (position < next)
                {
                    position = next;
                    return true;
                }
            }

            return false;
        }

        private ChartDataPoint getCurrentPoint()
        {
            // owner.get creates and stores a point when it is absent, so iterating the range fills
            // the map.
            return owner.get(position);
        }

        @Override
        public final Object next()
        {
            return getCurrentPoint();
        }

        @Override
        public final void remove()
        {
            throw new UnsupportedOperationException();
        }

        private ChartDataPointCollection owner;
        private int maxCount;
        private ArrayList<Integer> validIndices;
        private int position = -1;

        PointIterator(ChartDataPointCollection owner)
        {
            SeriesIndexer2 sidx = new SeriesIndexer2(owner.series);
            this.owner = owner;
            maxCount = sidx.getPointCount();
        }
    }
}
