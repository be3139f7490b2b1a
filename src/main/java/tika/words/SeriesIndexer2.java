/*
 * Computes point counts, data-label ranges and index lists for a chart series. The chart's type
 * picks the path. Type 16 charts are handled by series subtype, using statistics from the series'
 * extra properties. Other charts use the series' point count, adding one for type 12 charts with
 * more than two points. getCategoryIndexes and countPoints refresh value or category sources
 * before computing, and buildLabelRange builds on getCategoryIndexes.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.IntList2;
import tika.words.internal.MathUtil;

final class SeriesIndexer2 {
    SeriesIndexer2(ChartSeries series) {
        this.series = series;
    }

    /**
     * Returns null unless the chart is type 16 and the series subtype is 0 or 6. For subtype 0,
     * each statistics group lays out its points followed by extra slots, and the indexes the
     * options select within that layout are collected.
     */
    final IntList2 getCategoryIndexes() {
        if (this.series.getChart().getChartType() != 16) {
            return null;
        } else {
            switch (this.series.getChartType()) {
                case 0:
                    this.series.getValues().getSource().refresh();
                    this.series.getCategories().getSource().refresh();
                    PropertyBag3 options = this.series.getTrendLines();
                    IntList2 indexes = new IntList2();
                    ArrayList statsList = this.series.getExtraProperties().getBoxStats(this.series.getValues().getValues(), this.series.getCategories().getValues(), options.getLevel());
                    int offset = 0;

                    for (ShapeBounds3 stats : (ArrayList<ShapeBounds3>) statsList) {
                        int length = stats.getPoints().length;
                        int index;
                        // With locked options, each of the first getPixelWidth points is listed
                        // when it differs from the one before it; index 0 is always listed.
                        if (options.isLocked()) {
                            for (index = 0; index < stats.getPixelWidth(); ++index) {
                                if (index == 0 || !MathUtil.areEqual(stats.getPoints()[index], stats.getPoints()[index - 1])) {
                                    indexes.add(offset + index);
                                }
                            }
                        }

                        // Index getPixelWidth is listed when X is at most Y.
                        if (stats.getX() <= stats.getY()) {
                            indexes.add(offset + stats.getPixelWidth());
                        }

                        // Middle points, from getPixelWidth + 1 up to length - getPixelHeight - 2,
                        // are listed when they differ from the previous point.
                        if (options.isEnabled()) {
                            for (index = stats.getPixelWidth() + 1; index < length - stats.getPixelHeight() - 1; ++index) {
                                if (!MathUtil.areEqual(stats.getPoints()[index], stats.getPoints()[index - 1])) {
                                    indexes.add(offset + index);
                                }
                            }
                        }

                        // Index length - getPixelHeight - 1 is listed for groups of more than one
                        // point when height is at least width.
                        if (length > 1 && stats.getHeight() >= stats.getWidth()) {
                            indexes.add(offset + length - stats.getPixelHeight() - 1);
                        }

                        // The last getPixelHeight points follow the same rule as the first ones.
                        if (options.isLocked()) {
                            for (index = length - stats.getPixelHeight(); index < length; ++index) {
                                if (!MathUtil.areEqual(stats.getPoints()[index], stats.getPoints()[index - 1])) {
                                    indexes.add(offset + index);
                                }
                            }
                        }

                        // Each group is followed by three (or four) extra entries.
                        int next = offset + length;
                        indexes.add(next);
                        indexes.add(next + 1);
                        indexes.add(next + 2);
                        if (options.isVisible()) {
                            indexes.add(next + 3);
                        }

                        // Four slots are reserved per group even when the fourth is not listed, so
                        // with two groups of 5 points the second group starts at offset 9.
                        offset += length + 4;
                    }

                    return indexes;
                case 6:
                    this.series.getValues().getSource().refresh();
                    return this.getLevelIndexes();
                default:
                    return null;
            }
        }
    }

    /**
     * With no series, no chart or no data labels, the range is count 0 and index -1. For type 12
     * with more than two points one is added: 3 points give count 4 and last index 3.
     */
    final IndexRange getDataLabelRange() {
        if (this.series != null && this.series.getChart() != null && this.series.hasDataLabels()) {
            if (this.series.getChart().getChartType() == 16) {
                return this.buildLabelRange();
            } else {
                int pointCount = this.series.getPointCount();
                if (this.series.getChart().getChartType() == 12 && pointCount > 2) {
                    ++pointCount;
                }

                return new IndexRange(pointCount);
            }
        } else {
            return new IndexRange(0);
        }
    }

    /**
     * Gives the same count as getDataLabelRange but does not require data labels.
     */
    final int getPointCount() {
        if (this.series != null && this.series.getChart() != null) {
            if (this.series.getChart().getChartType() == 16) {
                return this.countPoints();
            } else {
                int pointCount = this.series.getPointCount();
                if (this.series.getChart().getChartType() == 12 && pointCount > 2) {
                    ++pointCount;
                }

                return pointCount;
            }
        } else {
            return 0;
        }
    }

    /**
     * Lists the positions of levels whose level is not 1.
     */
    private IntList2 getLevelIndexes() {
        IntList2 indexes = new IntList2();
        ArrayList levels = this.series.getExtraProperties().getLevels(this.series.getValues().getValues());

        for (int index = 0; index < levels.size(); ++index) {
            if (((SeriesStatsCache.LevelItem) levels.get(index)).getLevel() != 1) {
                indexes.add(index);
            }
        }

        return indexes;
    }

    /**
     * For subtypes 0 and 6, the count is the listed indexes plus dynamic labels whose index is not
     * in that list. The last index stays the last listed one, or -1 when the list is empty. Other
     * subtypes use countPoints, with the last index one below it.
     */
    private IndexRange buildLabelRange() {
        int lastIndex;
        int count;
        switch (this.series.getChartType()) {
            case 0:
            case 6:
                IntList2 indexes = this.getCategoryIndexes();
                lastIndex = indexes.getCount() > 0 ? indexes.get(indexes.getCount() - 1) : -1;
                count = indexes.getCount();

                for (ChartDataLabel label : this.series.getDataLabels().getItems()) {
                    if (indexes.indexOf(label.getIndex()) < 0 && label.isDynamic()) {
                        ++count;
                    }
                }
                break;
            default:
                lastIndex = (count = this.countPoints()) - 1;
                break;
        }

        return new IndexRange(count, lastIndex);
    }

    /**
     * Subtype 0 adds four per distinct value to the value count: 10 values with 3 distinct give
     * 22. Subtype 3 has no points. Subtype 5 refreshes the values before counting levels, while
     * subtype 6 does not.
     */
    private int countPoints() {
        switch (this.series.getChartType()) {
            case 0:
                int distinctCount = this.series.getExtraProperties().countDistinct(this.series.getValues().getValues(), true);
                return this.series.getValues().getValues().getCount() + (distinctCount << 2);
            case 1:
                if (this.series.getTrendLines().isHidden()) {
                    this.series.getValues().getSource().refresh();
                    return this.series.getExtraProperties().countDistinct(this.series.getValues().getValues(), false);
                }

                return this.countAxisSteps();
            case 2:
            case 4:
            case 7:
                return this.series.getPointCount();
            case 3:
                return 0;
            case 5:
                this.series.getValues().getSource().refresh();
                ArrayList levels = this.series.getExtraProperties().getLevels(this.series.getValues().getValues());
                return levels.size();
            case 6:
                ArrayList allLevels = this.series.getExtraProperties().getLevels(this.series.getValues().getValues());
                return allLevels.size();
            default:
                return this.series.getPointCount();
        }
    }

    /**
     * A positive integer setting is returned as is, and a NaN number gives 11. Otherwise the
     * category range is split into steps of the number's absolute value, each manual bound adds
     * one, and max is raised to min when below it. For example, range 0 to 10 with step 3 and auto
     * bounds gives ceil(3.33) = 4, and a manual lower bound of 0 gives 5. A null range gives 0.
     */
    private int countAxisSteps() {
        ChartProperties3 scale;
        if ((scale = this.series.getTrendLines().getRawFormatCode()).getIntValue() > 0) {
            return scale.getIntValue();
        } else if (!Double.isNaN(scale.getDoubleValue())) {
            this.series.getCategories().getSource().refresh();
            SeriesStatsCache.Range range = this.series.getExtraProperties().getRange(this.series.getCategories().getValues());
            if (range == null) {
                return 0;
            } else {
                double step = Math.abs(scale.getDoubleValue());
                int extra = 0;
                double min = range.getMin();
                if (!scale.getLowerBound().isAuto()) {
                    min = scale.getLowerBound().getValue();
                    ++extra;
                }

                double max = range.getMax();
                if (!scale.getUpperBound().isAuto()) {
                    max = scale.getUpperBound().getValue();
                    ++extra;
                }

                if (max < min) {
                    max = min;
                }

                return (int) Math.ceil((max - min) / step) + extra;
            }
        } else {
            return 11;
        }
    }

    private ChartSeries series;

    /**
     * Pairs a count with the index of the last item. The one-argument form sets the index to count
     * - 1, so an empty range has index -1.
     */
    static final class IndexRange {
        IndexRange(int count) {
            this(count, count - 1);
        }

        IndexRange(int count, int index) {
            this.count = count;
            this.index = index;
        }

        final int getCount() {
            return this.count;
        }

        final int getIndex() {
            return this.index;
        }

        private int count;
        private int index;
    }
}
