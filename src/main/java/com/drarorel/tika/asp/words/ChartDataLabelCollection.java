/*
 * Keeps the per-point data labels of one chart series together with the series-wide label settings
 * held in labelProperties. Labels live in a map keyed by point index and are created on demand by
 * get, add and the iterator, each built around the shared labelProperties object. Iteration and
 * getCount merge the point range from LabelCalculator with any extra linked labels stored beyond
 * it. collectLabels returns filled-in deep clones of the labels, while normalizeLabels trims and
 * marks the stored labels in place; both consult the collection-level range flag (key 14).
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a collection of {@link ChartDataLabel} objects of a series.
 */
public class ChartDataLabelCollection  implements NumberFormatHolder, Iterable<ChartDataLabel> {
    /**
     * Each collection starts with its own DataLabelProperties built for the given chart; copy
     * replaces it with a deep copy of the source's properties.
     */
    ChartDataLabelCollection(ChartGroupBase chart, ChartSeries series) {
        this.chart = chart;
        this.series = series;
        this.labelProperties = new DataLabelProperties(chart);
    }

    /**
     * Builds a new collection bound to the same chart and series, with deep-copied collection
     * properties and deep clones of only the linked labels, so unlinked labels in labelMap are
     * dropped and the copy may hold fewer entries.
     */
    final ChartDataLabelCollection copy() {
        ChartDataLabelCollection collection = new ChartDataLabelCollection(this.chart, this.series);

        if (this.labelProperties != null) {
            collection.labelProperties = this.labelProperties.copyDeep();
        }

        Iterator<ChartDataLabel> iterator = this.labelMap.getValueList().iterator();

        while(iterator.hasNext()) {
            ChartDataLabel label;
            if ((label = iterator.next()).isLinked()) {
                collection.addLabel(label.deepClone());
            }
        }

        return collection;
    }

    /**
     * Rebinds the collection to another chart and series; each stored label is given only the new
     * chart through setChart.
     */
    final void attach(ChartGroupBase chart, ChartSeries series) {
        this.chart = chart;
        this.series = series;
        Iterator<ChartDataLabel> iterator = this.labelMap.getValueList().iterator();

        while(iterator.hasNext()) {
            ChartDataLabel label;
            (label = iterator.next()).setChart(chart);
        }

    }

    /**
     * Gets the {@link ChartDataLabel} object with the specified index within
     * the collection.
     */
    public ChartDataLabel get(int index) {
        // Reading an unseen index creates and stores a label, so get also grows labelMap; see
        // getOrCreateLabel for when it throws.
        return this.getOrCreateLabel(index);
    }

    @Override
    public Iterator<ChartDataLabel> iterator() {
        // Each call builds a new iterator that takes the label range and index list from
        // LabelCalculator at creation time.
        return new ChartDataLabelIterator(this);
    }

    /**
     * <span class="deprecated">For internal use only</span>
     * @deprecated
     * This method is not intended for direct use in your application code.
     * Get data label by the specified index.
     * This method is similar to the {@link #get(int)} method.
     */
    @Deprecated
    public ChartDataLabel add(int index) {
        // Turning data labels on for the series first is what lets getOrCreateLabel accept the
        // index when the series had them off; without it the call would throw.
        if (this.series != null) {
            this.series.hasDataLabels(true);
        }

        return this.getOrCreateLabel(index);
    }

    /**
     * <span class="deprecated">For internal use only</span>
     * @deprecated
     * This method is not intended for direct use in your application code.
     * Clears the format of the data label at the specified index.
     */
    @Deprecated
    public void removeAt(int index) {
        ChartDataLabel dataLabel;
        // A missing index is ignored; an existing label keeps its map entry and only loses its
        // formatting.
        if ((dataLabel = NodeUtils.getOrNull(this.labelMap, index)) != null) {
            dataLabel.clearFormat();
        }

    }

    /**
     * <span class="deprecated">For internal use only</span>
     * @deprecated
     * This method is not intended for direct use in your application code.
     * Removes all {@link ChartDataLabel} objects from the collection.
     */
    @Deprecated
    public void clear() {
        this.clearFormat();
    }

    /**
     * Removes all data labels from a series.
     */
    public void clearFormat() {
        // Labels are not removed from labelMap; each one's clearFormat is called, and the
        // collection-level labelProperties are left untouched.
        Iterator<ChartDataLabel> iterator = this.labelMap.getValueList().iterator();

        while(iterator.hasNext()) {
            ChartDataLabel label;
            (label = iterator.next()).clearFormat();
        }
    }

    final void addLabel(ChartDataLabel dataLabel) {
        // The label's own index is the key, so adding a label whose index is already present
        // replaces the earlier one.
        this.labelMap.put(dataLabel.getIndex(), dataLabel);
    }

    final boolean hasLabel(int pointIndex) {
        ChartDataLabel label;
        // A stored but unlinked label counts as absent.
        return (label = NodeUtils.getOrNull(this.labelMap, pointIndex)) != null && label.isLinked();
    }

    /**
     * Returns deep clones, so changing the result leaves stored labels unchanged, but the default
     * show flags are first filled into the collection's own labelProperties. With the collection
     * range flag on, every index the iterator yields is included, creating labels as needed;
     * otherwise only linked labels already stored are returned.
     */
    final ArrayList<ChartDataLabel> collectLabels() {
        ArrayList<ChartDataLabel> list = new ArrayList();
        boolean ranges = this.getShowDataLabelsRange();
        this.labelProperties.fillMissingProperties(defaultKeys);
        ChartDataLabel label2;
        if (ranges) {
            Iterator<ChartDataLabel> iterator = this.iterator();

            while(iterator.hasNext()) {
                ChartDataLabel label;
                (label2 = (label = iterator.next()).deepClone()).getAttributes().fillMissingProperties(inheritedKeys);
                if (label2.getShowDataLabelsRange()) {
                    label2.setShowDataLabelsRange(true);
                    // Label text is rebuilt only when the series has extended data.
                    if (this.series.hasExtendedData()) {
                        this.updateLabelPosition(label2);
                    }
                }

                // Unlinked labels produced by the iterator are marked on the clone with linked
                // property 20; normalizeLabels clears the format of stored labels that carry this
                // mark.
                if (!label.isLinked()) {
                    label2.getAttributes().setLinkedProperty(20, true);
                }

                NodeUtils.addToList(list, label2);
            }
        } else {
            Iterator<ChartDataLabel> iterator = this.labelMap.getValueList().iterator();

            while(iterator.hasNext()) {
                ChartDataLabel label;
                if ((label = iterator.next()).isLinked()) {
                    (label2 = label.deepClone()).getAttributes().fillMissingProperties(inheritedKeys);
                    if (this.series.hasExtendedData()) {
                        this.updateLabelPosition(label2);
                    }

                    if (label2.getFormatProvider() != null) {
                        // A label counts as having a source reference when property 15 or 17 is
                        // set.
                        boolean hasSourceRef = label2.getAttributes().getPropertyValue(15) != null || label2.getAttributes().getPropertyValue(17) != null;
                        // Because && binds tighter than ||, the direct entry for key 5 is dropped
                        // in two cases: the label has a source reference and a source-linked
                        // format, or it has none and its format equals the collection's own.
                        // Example: no reference and equal formats, so the clone loses its direct
                        // key 5 entry.
                        if (hasSourceRef && label2.getFormatProvider().isSourceLinked() || !hasSourceRef && label2.getFormatProvider().equals(this.getNumFmtInternal())) {
                            label2.getAttributes().removeDirectSeparator(5);
                        }
                    }

                    NodeUtils.addToList(list, label2);
                }
            }
        }

        return list;
    }

    /**
     * Passes true to buildLabelText only when the series values source type is 1 or 3; any other
     * type, such as 2, passes false.
     */
    private void updateLabelPosition(ChartDataLabel label) {
        int sourceType;
        boolean typeMatches = (sourceType = this.series.getValuesSource().getType()) == 1 || sourceType == 3;
        label.getAttributes().buildLabelText(typeMatches);
    }

    /**
     * Works on the stored labels in place, after enableDefaultFlags has filled absent show flags
     * for newer documents. Labels marked with linked property 20 set to true have their format
     * cleared and skip the remaining steps.
     */
    final void normalizeLabels() {
        this.enableDefaultFlags();
        // Checked once before the loop and after enableDefaultFlags, so every label sees the same
        // answer.
        boolean hasNumFmt = this.labelProperties.getPropertyValue(5) != null;
        Iterator<ChartDataLabel> iterator = this.labelMap.getValueList().iterator();

        while(iterator.hasNext()) {
            ChartDataLabel dataLabel;
            Object linkedProperty;
            if ((linkedProperty = (dataLabel = iterator.next()).getAttributes().getLinkedProperty(20)) instanceof Boolean && (Boolean)linkedProperty) {
                dataLabel.clearFormat();
            } else {
                // A label with a source reference (15 or 17) but no number format of its own gets
                // a source-linked FormatCodeHelper, and only when the collection itself has a
                // number format.
                if (hasNumFmt && dataLabel.getAttributes().getPropertyValue(5) == null && (dataLabel.getAttributes().getPropertyValue(15) != null || dataLabel.getAttributes().getPropertyValue(17) != null)) {
                    FormatCodeHelper numFmt;
                    (numFmt = new FormatCodeHelper()).setSourceLinked(true);
                    dataLabel.getAttributes().setProperty(5, numFmt);
                }

                // Only linked labels where either the collection or the label shows ranges are
                // trimmed of properties redundant with the inherited keys.
                if (dataLabel.isLinked() && (this.getShowDataLabelsRange() || dataLabel.getShowDataLabelsRange())) {
                    dataLabel.getAttributes().removeRedundantProperties(inheritedKeys);
                    // When the label's range flag matches the collection's, its own linked entry
                    // for key 14 is removed. Example: both true removes it; true against false
                    // keeps it.
                    if (dataLabel.getShowDataLabelsRange() == this.getShowDataLabelsRange()) {
                        dataLabel.getAttributes().removeLinkedProperty(14);
                    }
                }
            }
        }

    }

    /**
     * For documents of a format version above 12, sets the default show flags where they are absent.
     */
    private void enableDefaultFlags() {
        // Returns without change when there is no chart or document, or when the upper 16 bits of
        // the version are 12 or less. Example: 0x000D0000 shifts to 13, so defaults are applied;
        // 0x000C0000 gives 12 and nothing is set.
        if (this.chart == null || this.chart.getDocument() == null ||
                (((Document)this.chart.getDocument()).getBuiltInDocumentProperties().getVersion() >> 16) <= 12) return;

        // These keys are the legend key, value, category name, series name, percentage and bubble
        // size flags, as their accessors show; values already present are left as they are.
        this.labelProperties.setPropertyIfAbsent(9, true);
        this.labelProperties.setPropertyIfAbsent(12, true);
        this.labelProperties.setPropertyIfAbsent(8, true);
        this.labelProperties.setPropertyIfAbsent(11, true);
        this.labelProperties.setPropertyIfAbsent(10, true);
        this.labelProperties.setPropertyIfAbsent(7, true);
    }

    /**
     * Rejects a negative index, and any index when a series exists with data labels off; with no
     * series, any non-negative index is accepted. A new label is built around the shared
     * labelProperties and chart, given its index and stored, so later calls with the same index
     * return the same object.
     */
    private ChartDataLabel getOrCreateLabel(int index) {
        if (index >= 0 && (this.series == null || this.series.hasDataLabels())) {
            ChartDataLabel dataLabel;
            if ((dataLabel = NodeUtils.getOrNull(this.labelMap, index)) == null) {
                dataLabel = new ChartDataLabel(this.labelProperties, this.chart);
                dataLabel.setIndex(index);
                this.addLabel(dataLabel);
            }

            return dataLabel;
        } else {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        }
    }

    /**
     * Counts linked labels whose key is at least start by walking keys from the end and stopping
     * at the first smaller key, so it relies on labelMap keeping its keys in ascending order.
     */
    private int countVisibleFrom(int start) {
        int count = 0;

        for(int i = this.labelMap.size() - 1; i >= 0 && this.labelMap.getKeyList().get(i) >= start; --i) {
            if (this.labelMap.getValueList().get(i).isLinked()) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns the number of labels in the collection.
     */
    public int getCount() {
        // The count is the LabelCalculator range plus the linked labels stored past its last
        // index. Example: range count 5 with last 4, and linked labels at keys 2, 7 and 9, gives 5
        // + 2 = 7, because key 2 lies inside the range.
        LabelCalculator.LabelRange range = (new LabelCalculator(this.series)).getLabelRange();
        return range.getCount() + this.countVisibleFrom(range.getLast() + 1);
    }

    /**
     * Determines whether the data label displays the Category name for a series.
     */
    public boolean getShowCategoryName() {return (Boolean) this.labelProperties.getProperty(8);}

    public void setShowCategoryName(boolean value) {this.labelProperties.setProperty(8, value);}

    /**
     * Determines whether to display the bubble size for each bubble series.
     */
    public boolean getShowBubbleSize() {return (Boolean) this.labelProperties.getProperty(7);}

    public void setShowBubbleSize(boolean value) {
        // The value is stored only for charts where isBubbleType is true. Otherwise a message is
        // recorded through setLabel and the value is ignored.
        if (this.chart.isBubbleType()) {
            this.labelProperties.setProperty(7, value);
        } else {
            this.chart.addWarning(65536, "ShowBubbleSize is not supported by this type of chart, value will not be set.");
        }

    }

    /**
     * Determines whether to display the legend key for each data label.
     */
    public boolean getShowLegendKey() {return (Boolean) this.labelProperties.getProperty(9);}

    public void setShowLegendKey(boolean value) {this.labelProperties.setProperty(9, value);}

    /**
     * Determines whether to display the percentage value for each data label.
     */
    public boolean getShowPercentage() {return (Boolean) this.labelProperties.getProperty(10);}

    public void setShowPercentage(boolean value) {this.labelProperties.setProperty(10, value);}

    /**
     * Determines whether to display the Series name for each data label.
     */
    public boolean getShowSeriesName() {return (Boolean) this.labelProperties.getProperty(11);}

    public void setShowSeriesName(boolean value) {this.labelProperties.setProperty(11, value);}

    /**
     * Determines whether to display the value for each data label.
     */
    public boolean getShowValue() {return (Boolean) this.labelProperties.getProperty(12);}

    public void setShowValue(boolean value) {this.labelProperties.setProperty(12, value);}

    /**
     * Determines whether show leader lines from the data point to the corresponding data label.
     */
    public boolean getShowLeaderLines() {return (Boolean) this.labelProperties.getProperty(13);}

    public void setShowLeaderLines(boolean value) {this.labelProperties.setProperty(13, value);}

    /**
     * Determines whether to show values from a specified cell range as data labels.
     */
    public boolean getShowDataLabelsRange() {return (Boolean) this.labelProperties.getProperty(14);}

    /**
     * Unlike the other show flags, this one is written through setLinkedProperty, the same kind of
     * linked entry that normalizeLabels removes from individual labels for key 14.
     */
    public void setShowDataLabelsRange(boolean value) {this.labelProperties.setLinkedProperty(14, value);}

    /**
     * Gets or sets the separator to be displayed between data label field elements.
     */
    public String getSeparator() {
        // The chart's pie check is passed to labelProperties.getSeparator, so the result can
        // differ between pie charts and other charts.
        boolean barLike = this.chart.isPieType();
        return this.labelProperties.getSeparator(barLike);
    }

    public void setSeparator(String value) {this.labelProperties.setProperty(6, value);}

    /**
     * Gets the number format of a data label, chart axis, or chart axis tick mark labels.
     */
    public ChartNumberFormat getNumberFormat() {
        // Created lazily on first request with this collection as its format holder, then cached,
        // so repeated calls return the same object.
        if (this.numberFormat == null) {
            this.numberFormat = new ChartNumberFormat(this, this.chart);
        }

        return this.numberFormat;
    }

    /**
     * Returns the live properties object, not a copy.
     */
    final DataLabelProperties getProperties() {
        return this.labelProperties;
    }

    private FormatCodeHelper getNumFmtInternal() {return (FormatCodeHelper) this.labelProperties.getProperty(5);}

    private void setNumFmt(FormatCodeHelper value) {this.labelProperties.setProperty(5, value);}

    final boolean isVisible() {
        // True when the collection properties are modified, or the series has data labels on, or
        // there is no series but the chart's data has value 3. Example: unmodified properties and
        // a series with labels off give false.
        return !this.labelProperties.isModified() && (this.series == null || !this.series.hasDataLabels()) && (this.series != null || this.chart == null || !this.chart.getChartData().hasValue(3)) ? false : true;
    }

    /**
     * <c>!!!INTERNAL USE ONLY!!!</c>
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public FormatCodeHelper getNumFmt_INumberFormatProvider() {
        return this.getNumFmtInternal();
    }

    /**
     * <c>!!!INTERNAL USE ONLY!!!</c>
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setNumFmt_INumberFormatProvider(FormatCodeHelper value) {
        this.setNumFmt(value);
    }

    /**
     * <c>!!!INTERNAL USE ONLY!!!</c>
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isInherited() {
        return false;
    }

    /**
     * Exposes the map's value list directly, unlinked labels included.
     */
    final Iterable<ChartDataLabel> getLabelsIterable() {
        return this.labelMap.getValueList();
    }

    /**
     * Keyed by point index, holding linked and unlinked labels alike.
     */
    private com.drarorel.tika.asp.words.internal.ChangeMap<Integer, ChartDataLabel> labelMap = new com.drarorel.tika.asp.words.internal.ChangeMap();
    private ChartGroupBase chart;
    private ChartSeries series;
    private ChartNumberFormat numberFormat;
    /**
     * Collection-level settings handed to every label created here; copy replaces this object with
     * a deep copy.
     */
    private DataLabelProperties labelProperties;

    /**
     * Keys filled into each cloned label; compared with defaultKeys, it adds 2 and 5.
     */
    private static int[] inheritedKeys = new int[]{11, 7, 8, 9, 10, 12, 2, 5};

    /**
     * The six show flags that collectLabels fills into the collection's own properties.
     */
    private static int[] defaultKeys = new int[]{11, 7, 8, 9, 10, 12};

    /**
     * Yields indices in increasing order: within the LabelCalculator range only listed indices or
     * ones with a linked label when a list exists, then any linked stored label beyond it. hasNext
     * advances the position and next only reads it, so exactly one hasNext must precede each next;
     * next also creates the label if it is absent.
     */
    static final class ChartDataLabelIterator implements Iterator {
        ChartDataLabelIterator(ChartDataLabelCollection collection) {
            LabelCalculator calculator = new LabelCalculator(collection.series);
            this.owner = collection;
            this.ranges = calculator.getLabelIndices();
            // The last index is the final listed index when a list exists, otherwise the range
            // count minus one; a count of 0 gives -1, leaving the range part empty.
            this.lastIndex = this.ranges != null ? this.ranges.get(this.ranges.getCount() - 1) : calculator.getLabelRange().getCount() - 1;
        }

        @Override
        public final boolean hasNext() {
            // Without a series, or with data labels off, nothing is yielded even if labels are
            // stored.
            if (this.owner.series == null) {
                return false;
            } else if (!this.owner.series.hasDataLabels()) {
                return false;
            } else {
                ++this.index;
                if (this.ranges != null) {
                    // Skips indices that are neither listed nor holding a linked label. Example:
                    // list {0, 3}, a linked label at 2 and last index 3 yield 0, 2 and 3.
                    while(this.index <= this.lastIndex && this.ranges.indexOf(this.index) < 0 && !this.owner.hasLabel(this.index)) {
                        ++this.index;
                    }
                }

                if (this.index <= this.lastIndex) {
                    return true;
                } else {
                    com.drarorel.tika.asp.words.internal.ChangeMap<Integer, ChartDataLabel> labelMap = (com.drarorel.tika.asp.words.internal.ChangeMap)this.owner.labelMap;
                    // Past the range, the scan runs up to the last map key and stops at each
                    // linked label; an empty map gives -1 and ends the scan at once.
                    int lastIndex = labelMap.size() > 0 ? labelMap.getKeyList().get(labelMap.size() - 1) : -1;

                    while(this.index <= lastIndex) {
                        if (this.owner.hasLabel(this.index)) {
                            return true;
                        }

                        ++this.index;
                    }

                    return false;
                }
            }
        }

        private ChartDataLabel currentLabel() {
            // Goes through get, so an index with no stored label gets one created and added to
            // labelMap.
            return this.owner.get(this.index);
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return this.currentLabel();
        }

        private ChartDataLabelCollection owner;
        private IntList2 ranges;
        private int lastIndex;
        /**
         * Starts at -1 so the first hasNext moves to index 0.
         */
        private int index = -1;
    }
}
