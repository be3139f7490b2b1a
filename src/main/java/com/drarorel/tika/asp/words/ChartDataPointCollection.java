/*
 * Maps point indices to ChartDataPoint objects for one series, creating points on demand in get
 * and add. Every added point gets the series' internal data point as its settings parent. Counting
 * and iteration combine the point count from LabelCalculator with stored visible points at higher
 * indices, sorted because the backing HashMap has no key order. Only visible points, those with
 * overrides, survive copy or are counted beyond the range.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ChartDataPointCollection implements Iterable<ChartDataPoint> {
    private ChartSeries series;

    ChartDataPointCollection(ChartSeries series) {
        this.series = series;
    }

    /**
     * Reading an unseen index creates and stores a point.
     */
    public ChartDataPoint get(int index) {
        return this.getOrCreatePoint(index);
    }

    final ChartDataPointCollection copy() {
        ChartDataPointCollection collection = new ChartDataPointCollection(this.series);
        // Only points with overrides are cloned, and the copy shares this collection's series.
        Iterator<ChartDataPoint> iterator = this.pointMap.values().iterator();

        while(iterator.hasNext()) {
            ChartDataPoint point;
            if ((point = iterator.next()).isVisible()) {
                collection.addPoint(point.cloneDeep());
            }
        }
        return collection;
    }

    @Override
    public Iterator<ChartDataPoint> iterator() {
        return new ChartDataPointIterator(this);
    }

    @Deprecated
    public ChartDataPoint add(int index) {
        return this.getOrCreatePoint(index);
    }

    @Deprecated
    public void removeAt(int index) {
        // An absent index is ignored; a present point stays in the map with its formatting
        // cleared.
        ChartDataPoint point;
        if ((point = NodeUtils.getFromMap(this.pointMap, index)) != null) {
            point.clearFormat();
        }

    }

    @Deprecated
    public void clear() {
        this.clearFormat();
    }

    public void clearFormat() {
        Iterator<ChartDataPoint> iterator = this.pointMap.values().iterator();

        while(iterator.hasNext()) {
            ChartDataPoint point;
            (point = iterator.next()).clearFormat();
        }

    }

    final void addPoint(ChartDataPoint point) {
        // A point whose index is already present replaces the earlier one; the series must be set,
        // because getDataPointInternal is called on it.
        this.pointMap.put(point.getIndex(), point);
        point.copyFrom(this.series.getDataPointInternal());
    }

    /** Adds each of the points as addPoint does. */
    final void addRange(Iterable<ChartDataPoint> points) {
        for (ChartDataPoint point : points)
            addPoint(point);
    }

    final boolean hasPoint(int pointIndex) {
        ChartDataPoint point;
        return (point = NodeUtils.getFromMap(this.pointMap, pointIndex)) != null && point.isVisible();
    }

    final void setSeries(ChartSeries series) {
        // Each stored point is moved to the new series' chart; the series must not be null.
        this.series = series;
        Iterator<ChartDataPoint> iterator = this.pointMap.values().iterator();

        while(iterator.hasNext()) {
            ChartDataPoint point;
            (point = iterator.next()).setChart(series.getChart());
        }
    }

    private ChartDataPoint getOrCreatePoint(int index) {
        // Only negative indices are rejected; new points take the series' chart and go through
        // addPoint, which links them to the series settings.
        if (index < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        } else {
            ChartDataPoint point;
            if ((point = NodeUtils.getFromMap(this.pointMap, index)) == null) {
                point = new ChartDataPoint(this.series.getChart());
                point.setIndex(index);
                this.addPoint(point);
            }

            return point;
        }
    }

    /**
     * Sorted ascending because HashMap iteration order is unspecified; hidden points are left out.
     */
    final ArrayList<Integer> getIndicesFrom(int index) {
        ArrayList<Integer> indices = new ArrayList();
        Iterator<Integer> iterator = this.pointMap.keySet().iterator();

        while(iterator.hasNext()) {
            int key;
            if ((key = iterator.next()) >= index && this.pointMap.get(key).isVisible()) {
                NodeUtils.addToList(indices, key);
            }
        }

        Collections.sort(indices);
        return indices;
    }

    /**
     * Returns the number of data points in the collection.
     */
    public int getCount() {
        // Example: a point count of 4 and visible stored points at 1, 6 and 9 give 4 + 2 = 6,
        // because 1 lies within the first four.
        int pointCount = (new LabelCalculator(this.series)).getPointCount();
        return pointCount + this.getIndicesFrom(pointCount).size();
    }

    final boolean hasVisiblePoints() {
        Iterator<ChartDataPoint> iterator = this.pointMap.values().iterator();

        while(iterator.hasNext()) {
            ChartDataPoint point;
            if ((point = iterator.next()).isVisible()) {
                return true;
            }
        }

        return false;
    }

    final Iterable<ChartDataPoint> getPointValues() {
        return this.pointMap.values();
    }

    private HashMap<Integer, ChartDataPoint> pointMap = new HashMap();

    /**
     * Yields 0 up to count minus one, then the visible stored indices at or beyond count in
     * ascending order. Example: count 3 with visible points at 5 and 8 yields 0, 1, 2, 5, 8.
     * hasNext advances and next only reads, so call hasNext once before each next; next creates a
     * missing point through get.
     */
    static final class ChartDataPointIterator implements Iterator {
        ChartDataPointIterator(ChartDataPointCollection collection) {
            LabelCalculator calculator = new LabelCalculator(collection.series);
            this.owner = collection;
            this.count = calculator.getPointCount();
        }

        @Override
        public final boolean hasNext() {
            if (this.owner.series == null) {
                return false;
            } else if (this.index < this.count - 1) {
                ++this.index;
                return true;
            } else {
                if (this.indices == null) {
                    // Taken once and reused, so points made visible later during iteration are not
                    // seen.
                    this.indices = this.owner.getIndicesFrom(this.count);
                }

                Iterator<Integer> iterator = this.indices.iterator();
                int pointIndex = 0;
                // Moves to the first listed index above the current one.
                while(iterator.hasNext()) {
                    pointIndex = iterator.next();
                    if (this.index < pointIndex) {
                        this.index = pointIndex;
                        return true;
                    }
                }

                return false;
            }
        }

        private ChartDataPoint currentPoint() {
            return this.owner.get(this.index);
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return this.currentPoint();
        }
        private ChartDataPointCollection owner;
        private int count;
        private ArrayList<Integer> indices;
        private int index = -1;
    }
}
