/*
 * Computes, and caches per input, the data the extended chart types derive from a series:
 * box-and-whisker statistics grouped by category, the group count and numeric range a histogram
 * uses, and the hierarchy nodes of a treemap or sunburst. Each cache remembers the exact
 * ChartValueCache object it was built from and that object's version. A result is reused only for
 * the same object with the same version; a new object or a new version recomputes it. Null data
 * counts as version 0. getGroupCount reads the statistics cache but never fills it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the extended chart types (cx) compute from the data of a series: the box and whisker
 * statistics of each category of a box plot, the groups and ranges a histogram bins by, and the
 * nodes of the hierarchy of a treemap or sunburst. Results for the same data (same version) are
 * kept until the data changes.
 */
final class DataSeriesCache
{
    /**
     * The statistics of the values, one per category (in the order the categories first appear;
     * a single group when there are no categories). Quartiles follow quartileMethod: 0 inclusive,
     * otherwise exclusive (the default, as QUARTILE.EXC); values more than 1.5 interquartile
     * ranges beyond the quartiles are outliers.
     */
    final ArrayList<BoxWhiskerStatistics> computeStatistics(ChartValueCache values, ChartValueCache categories, int quartileMethod)
    {
        // The cache is also keyed on the quartile method and on the categories and their version,
        // so changing either one recomputes even when the values are unchanged.
        if (statistics != null && statisticsData == values && statisticsVersion == version(values)
                && statisticsMethod == quartileMethod && statisticsCategories == categories
                && statisticsCategoriesVersion == version(categories))
            return statistics;

        LinkedHashMap<String, ArrayList<Double>> groups = new LinkedHashMap<String, ArrayList<Double>>();
        if (values != null)
        {
            for (ChartValuePoint point : values)
            {
                // NaN points are left out of every group, so a category whose values are all NaN
                // gets no statistics at all.
                if (ChartValuePoint.isNaNPoint(point))
                    continue;
                // Categories are matched by point index. For example, values at indexes 0, 1 and 2
                // with category texts "A", "B" and "A" give two groups, in that order: A with two
                // values and B with one.
                ChartValuePoint category = categories == null ? null : categories.getPoint(point.getIndex());
                String name = category == null || category.getText() == null ? "" : category.getText();
                ArrayList<Double> group = groups.get(name);
                if (group == null)
                {
                    group = new ArrayList<Double>();
                    groups.put(name, group);
                }
                group.add(point.getValue());
            }
        }

        ArrayList<BoxWhiskerStatistics> result = new ArrayList<BoxWhiskerStatistics>();
        for (Map.Entry<String, ArrayList<Double>> group : groups.entrySet())
            result.add(computeGroup(group.getKey(), group.getValue(), quartileMethod));

        // A cache hit returns this same list object, so a caller that changes it changes the
        // cached result.
        statistics = result;
        statisticsData = values;
        statisticsVersion = version(values);
        statisticsMethod = quartileMethod;
        statisticsCategories = categories;
        statisticsCategoriesVersion = version(categories);
        return result;
    }

    /**
     * The number of groups of the data. For a box plot (boxPlot set) the categories of the last
     * statistics computed for it, or a single group when none were; otherwise the distinct texts
     * of its points, the categories a histogram aggregates by.
     */
    final int getGroupCount(ChartValueCache data, boolean boxPlot)
    {
        if (data == null || data.getCount() == 0)
            return 0;
        // The statistics cache is matched by data object and version alone. When no statistics
        // exist for this data, the answer is 1.
        if (boxPlot)
            return statistics != null && statisticsData == data && statisticsVersion == version(data)
                    ? statistics.size() : 1;

        // Null points are skipped, and a null text counts as the empty text. For example, texts
        // "a", null, "a" and "" give 2.
        ArrayList<String> texts = new ArrayList<String>();
        for (ChartValuePoint point : data)
        {
            if (point == null)
                continue;
            String text = point.getText() == null ? "" : point.getText();
            if (!texts.contains(text))
                texts.add(text);
        }
        return texts.size();
    }

    /**
     * The smallest and largest numbers of the data, the range a histogram bins; null when it
     * holds no number.
     */
    final Range getRange(ChartValueCache data)
    {
        if (data == null)
            return null;
        // With no numbers the starting values stay unchanged, so min > max, and the return turns
        // that into null.
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (ChartValuePoint point : data)
        {
            if (ChartValuePoint.isNaNPoint(point))
                continue;
            min = Math.min(min, point.getValue());
            max = Math.max(max, point.getValue());
        }
        return min > max ? null : new Range(min, max);
    }

    /**
     * The nodes of the hierarchy the points of the data form, in the order a sunburst draws them:
     * each node before the nodes under it. A point whose category has several levels (the cache of
     * a multi-level reference, the first level the innermost) adds a node for each level where its
     * path starts to differ from the point before it, and one for itself. Level 1 is a point, 2 its
     * parent and so on; data without levels gives one node of level 1 per point.
     */
    final ArrayList<LevelMarker> getLevels(ChartValueCache data)
    {
        if (levels != null && levelsData == data && levelsVersion == version(data))
            return levels;

        ArrayList<LevelMarker> result = new ArrayList<LevelMarker>();
        ArrayList<Object> previous = null;
        if (data != null)
        {
            for (ChartValuePoint point : data)
            {
                if (point == null)
                    continue;
                ArrayList<Object> path = point instanceof ValueListBase ? ((ValueListBase) point).getValues() : null;
                if (path != null && path.size() > 1)
                {
                    // The outermost level is the last one; a parent node is added where the path
                    // differs from the previous point's at that level or above.
                    boolean differs = previous == null || previous.size() != path.size();
                    // For example, paths [x, A], [y, A], [z, B] (innermost first) at indexes 0 to
                    // 2 give (0,2), (0,1), (1,1), (2,2), (2,1). The second point shares parent A;
                    // the third starts parent B.
                    for (int level = path.size() - 1; level >= 1; level--)
                    {
                        differs = differs || !equalLevel(previous.get(level), path.get(level));
                        if (differs)
                            result.add(new LevelMarker(point.getIndex(), level + 1));
                    }
                }
                result.add(new LevelMarker(point.getIndex(), 1));
                // A point without levels leaves previous null or a one-element list, so the next
                // multi-level point adds all of its parents again.
                previous = path;
            }
        }

        levels = result;
        levelsData = data;
        levelsVersion = version(data);
        return result;
    }

    private static boolean equalLevel(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    private static int version(ChartValueCache data)
    {
        return data == null ? 0 : data.getVersion();
    }

    private static BoxWhiskerStatistics computeGroup(String name, ArrayList<Double> group, int quartileMethod)
    {
        double[] values = new double[group.size()];
        double sum = 0;
        for (int i = 0; i < values.length; i++)
        {
            values[i] = group.get(i);
            sum += values[i];
        }
        Arrays.sort(values);
        // computeStatistics creates a group only when it adds a value; this guard keeps the index
        // arithmetic below off an empty array.
        if (values.length == 0)
            return new BoxWhiskerStatistics(name, 0, 0, 0, 0, 0, 0, 0, 0, values);

        boolean inclusive = quartileMethod == 0;
        double q1 = quartile(values, 0.25, inclusive);
        double median = quartile(values, 0.5, inclusive);
        double q3 = quartile(values, 0.75, inclusive);
        // Worked example, inclusive method, values 1, 2, 3, 4, 100: q1 = 2, median = 3, q3 = 4 and
        // fence = 3, so the bounds are -1 and 7. 100 is one upper outlier, and the upper whisker
        // is 4.
        double fence = 1.5 * (q3 - q1);

        int lowerOutliers = 0;
        // The values are sorted, so outliers are counted from each end inward. A value that
        // DoubleUtil.areEqual finds equal to the bound stays inside.
        while (lowerOutliers < values.length && values[lowerOutliers] < q1 - fence && !DoubleUtil.areEqual(values[lowerOutliers], q1 - fence))
            lowerOutliers++;
        int upperOutliers = 0;
        // Bounding by values.length - lowerOutliers keeps the two counts from covering the same
        // values.
        while (upperOutliers < values.length - lowerOutliers
                && values[values.length - 1 - upperOutliers] > q3 + fence
                && !DoubleUtil.areEqual(values[values.length - 1 - upperOutliers], q3 + fence))
            upperOutliers++;

        // The whiskers are the outermost values that are not outliers; the min and max clamps keep
        // both indexes inside the array.
        double lowerWhisker = values[Math.min(lowerOutliers, values.length - 1)];
        double upperWhisker = values[Math.max(values.length - 1 - upperOutliers, 0)];
        // The minimum, maximum and mean are taken over all values, outliers included.
        return new BoxWhiskerStatistics(name, values[0], lowerWhisker, median, upperWhisker, values[values.length - 1],
                sum / values.length, lowerOutliers, upperOutliers, values);
    }

    /**
     * The p quantile of sorted values: inclusive interpolates at (n - 1) p (QUARTILE.INC),
     * exclusive at (n + 1) p - 1 (QUARTILE.EXC), held to the first and last value.
     */
    private static double quartile(double[] sorted, double p, boolean inclusive)
    {
        int n = sorted.length;
        // A single value is every quantile.
        if (n == 1)
            return sorted[0];
        // Example with n = 5, exclusive: p 0.25 gives position 0.5, halfway between the first two
        // values, and p 0.5 gives 2, the middle value. Inclusive, p 0.25 gives 1, the second
        // value.
        double position = inclusive ? (n - 1) * p : (n + 1) * p - 1;
        if (position <= 0)
            return sorted[0];
        if (position >= n - 1)
            return sorted[n - 1];
        int lower = (int) Math.floor(position);
        double fraction = position - lower;
        return sorted[lower] + (sorted[lower + 1] - sorted[lower]) * fraction;
    }

    /**
     * One node of a hierarchy: the point it belongs to and its level (1 for the point itself).
     */
    static final class LevelMarker
    {
        LevelMarker(int pointIndex, int level)
        {
            this.pointIndex = pointIndex;
            this.level = level;
        }

        int getPointIndex()
        {
            return pointIndex;
        }

        int getLevel()
        {
            return level;
        }

        private final int pointIndex;
        private final int level;
    }

    /**
     * The smallest and largest value of a data range.
     */
    static final class Range
    {
        Range(double min, double max)
        {
            this.min = min;
            this.max = max;
        }

        double getMin()
        {
            return min;
        }

        double getMax()
        {
            return max;
        }

        private final double min;
        private final double max;
    }

    private ArrayList<BoxWhiskerStatistics> statistics;
    private ChartValueCache statisticsData;
    private int statisticsVersion;
    private int statisticsMethod;
    private ChartValueCache statisticsCategories;
    private int statisticsCategoriesVersion;
    private ArrayList<LevelMarker> levels;
    private ChartValueCache levelsData;
    private int levelsVersion;
}
