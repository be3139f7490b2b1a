package tika.words;

import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
/// Encapsulates the data labels in a chart series.
/// </summary>
public class ChartDataLabelCollection
    implements NumberFormatHolder, Iterable<ChartDataLabel>
{
    /// <summary>
    /// Initializes a new instance of the ChartDataLabelCollection class.
    /// </summary>
    ChartDataLabelCollection(ChartGroup chart, ChartSeries series)
    {
        this.chart = chart;
        this.series = series;
        // getOrAddLabel passes this options object to every label it creates.
        properties = new DataLabelOptions(chart);
    }

    final ChartDataLabelCollection copy()
    {
        // The copy starts with fresh options from the constructor, which are then replaced by a
        // copy of these. Only dynamic labels are carried over; get recreates the rest when they
        // are asked for.
        ChartDataLabelCollection labels = new ChartDataLabelCollection(chart,
            series);

        if (properties != null)
            labels.properties = properties.copy();

        for (ChartDataLabel label : this.labels.getValues())
        {
            if (label.isDynamic())
                labels.addLabel(label.copy());
        }

        return labels;
    }

    final void attach(ChartGroup chart, ChartSeries series)
    {
        // Labels copied from another collection still refer to their old chart, so each one is
        // re-targeted here.
        this.chart = chart;
        this.series = series;

        for (ChartDataLabel label : labels.getValues())
            label.setChart(chart);
    }

    /// <summary>
    /// Gets the underlying ChartDataLabel object with the specified index.
    /// </summary>
    public ChartDataLabel get(int index)
    {
        // Reading an index creates and stores a label there if none exists. It throws when the
        // series has data labels turned off.
        return getOrAddLabel(index);
    }

    @Override
    public Iterator<ChartDataLabel> iterator()
    {
        return new LabelIterator(this);
    }

    /// <summary>
    /// Adds a new data label to the labels collection and returns it.
    /// </summary>
    /// <param name="index">The data label index.</param>
    /// <returns>The ChartDataLabel object at the specified index.</returns>
    /// <remarks>Deprecated. Data labels in the chart are shown if there is any chart. To provide an individual format for a data label, just access it by index on the chart series data labels collection.</remarks>
    @Deprecated
    public ChartDataLabel add(int index)
    {
        // Data labels are turned on first so getOrAddLabel does not reject the index when they
        // were off.
        if (series != null)
            series.hasDataLabels(true);

        return getOrAddLabel(index);
    }

    /// <summary>
    /// Removes the data label at specified index.
    /// </summary>
    /// <param name="index">The data label index.</param>
    /// <remarks>
    /// <p>Deprecated. Data labels cannot be removed. To remove custom formatting from an individual data label, use the 
    /// <see cref="ChartDataLabel.ClearFormat()"/> method, or the <see cref="ChartDataLabelCollection.ClearFormat()"/> method 
    /// to remove formatting from all labels.</p>
    /// </remarks>
    @Deprecated
    public void removeAt(int index)
    {
        // An index with no stored label is ignored.
        ChartDataLabel label = (ChartDataLabel)tika.words.internal.CollectionUtil.getValueOrNull(labels, index);
        if (label != null)
            label.clearFormat();
    }

    /// <summary>
    /// Clears all the labels in this collection.
    /// </summary>
    /// <remarks>Deprecated. To remove custom formatting from all data labels on a series, use the <see cref="ChartDataLabelCollection.ClearFormat()"/> method</remarks>
    @Deprecated
    public void clear()
    {
        clearFormat();
    }

    /// <summary>
    /// Removes custom formatting from all data labels on a series.
    /// </summary>
    public void clearFormat()
    {
        for (ChartDataLabel label : labels.getValues())
            label.clearFormat();
    }

    final void addLabel(ChartDataLabel label)
    {
        labels.add(label.getIndex(), label);
    }

    final boolean isVisibleAt(int i)
    {
        ChartDataLabel le = (ChartDataLabel)tika.words.internal.CollectionUtil.getValueOrNull(labels, i);
        // Only a stored label that is dynamic counts. Positions never touched are not visible.
        if (le != null && le.isDynamic())
            return true;
        
        return false;
    }

    final ArrayList<ChartDataLabel> getVisibleLabels()
    {
        ArrayList<ChartDataLabel> visibleLabels = new ArrayList<ChartDataLabel>();

        boolean rangeShown = getShowDataLabelsRange();
        // This acts on the collection's own options rather than a copy, so calling this method
        // changes the collection as well as building the list.
        properties.inheritProperties(collectionKeys);
        if (rangeShown)
        {
            // With the range shown, every position the iterator yields gets an output label, even
            // one without content. Iterating also creates and stores labels at those positions.
            for (ChartDataLabel dataLabel : this)
            {
                // Work on copies so the inherited values and flags set for output never reach the
                // stored labels.
                ChartDataLabel labelInstance = dataLabel.copy();
                labelInstance.getProperties().inheritProperties(rangeKeys);
                if (labelInstance.getShowDataLabelsRange())
                {
                    labelInstance.setShowDataLabelsRange(true);
                    if (series.hasExtensionValues())
                        applyLabelPosition(labelInstance);
                }
                // Labels without content of their own are flagged with property 20.
                if (!dataLabel.isDynamic())
                    labelInstance.getProperties().setParentProperty(20, Boolean.TRUE);
                
                tika.words.internal.CollectionUtil.addItem(visibleLabels, labelInstance);
            }
        }
        else
        {
            // Without the range, only stored dynamic labels are output.
            for (ChartDataLabel label : labels.getValues())
            {
                if (label.isDynamic())
                {
                    ChartDataLabel labelInstance = label.copy();

                    labelInstance.getProperties().inheritProperties(rangeKeys);
                    if (series.hasExtensionValues())
                        applyLabelPosition(labelInstance);

                    // Drop the number format when it is linked while a local override exists,
                    // or when it only repeats the collection's format.
                    boolean hasLocalOverride = labelInstance.getProperties().getLocalProperty(15) != null
                        || labelInstance.getProperties().getLocalProperty(17) != null;
                    if (labelInstance.getNumFormat() != null
                        && ((hasLocalOverride && labelInstance.getNumFormat().isLinked())
                        || (!hasLocalOverride && labelInstance.getNumFormat().equals(getNumFormat()))))
                    {
                        labelInstance.getProperties().clearRange(5);
                    }
                    
                    tika.words.internal.CollectionUtil.addItem(visibleLabels, labelInstance);
                }
            }
        }

        return visibleLabels;
    }

    private void applyLabelPosition(ChartDataLabel labelInstance)
    {
        int pos = series.getValues().getPosition();
        // Positions 1 and 3 build linked label text; every other position builds unlinked text.
        boolean linked = pos == 1 || pos == 3;
        labelInstance.getProperties().buildLabelText(linked);
    }

    final void normalizeLabels()
    {
        // The version defaults only fill flags that are absent, and property 5 is not among them.
        // The number-format check below therefore sees only a format set on the collection itself.
        applyVersionDefaults();
        boolean hasNumberFormat = properties.getLocalProperty(5) != null;

        for (ChartDataLabel label : labels.getValues())
        {
            // Labels flagged with property 20 lose their custom format.
            Object dynamicFlag = label.getProperties().getParentProperty(20);
            // Only a Boolean TRUE triggers the reset; an absent or non-Boolean value does not. A
            // reset label skips every later step.
            if (dynamicFlag instanceof Boolean && (boolean)dynamicFlag)
            {
                label.clearFormat();
                continue;
            }

            // A label with its own property 15 or 17 but no number format of its own gets a linked
            // format. It then no longer picks up the collection's explicit one.
            if (hasNumberFormat 
                && label.getProperties().getLocalProperty(5) == null
                && (label.getProperties().getLocalProperty(15) != null
                || label.getProperties().getLocalProperty(17) != null))
            {
                CellFormat2 linkedFormat = new CellFormat2();
                linkedFormat.setLinked(true);
                label.getProperties().setProperty(5, linkedFormat);
            }

            if (label.isDynamic())
            {
                boolean hasRangeOverride = getShowDataLabelsRange() || label.getShowDataLabelsRange();

                if (hasRangeOverride)
                {
                    // This applies when either the collection or the label shows the range.
                    label.getProperties().removeInherited(rangeKeys);
                    // Remove the range flag only when it matches the collection's value.
                    if (label.getShowDataLabelsRange() == getShowDataLabelsRange())
                        label.getProperties().removeParentFlag(14);
                }
            }
        }
    }

    private void applyVersionDefaults()
    {
        // A collection with no chart, or a chart with no document, keeps its options unchanged.
        if (chart == null || chart.getDocument() == null)
            return;

        Document doc = (Document)chart.getDocument();
        int lastVersion = doc.getBuiltInDocumentProperties().getVersion();

        // Only documents whose version in the upper 16 bits is above 12 get these defaults.
        if ((lastVersion >> 16) <= 12)
            return;

        // setPropertyIfAbsent keeps any value already present, so explicit settings survive.
        properties.setPropertyIfAbsent(9, Boolean.TRUE);
        properties.setPropertyIfAbsent(12, Boolean.TRUE);
        properties.setPropertyIfAbsent(8, Boolean.TRUE);
        properties.setPropertyIfAbsent(11, Boolean.TRUE);
        properties.setPropertyIfAbsent(10, Boolean.TRUE);
        properties.setPropertyIfAbsent(7, Boolean.TRUE);
    }

    private ChartDataLabel getOrAddLabel(int index)
    {
        // A negative index always throws. A non-negative index throws only when a series exists
        // and has data labels off, so a collection without a series accepts any non-negative
        // index.
        if (index < 0 || series != null && !series.hasDataLabels())
        {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
        }

        ChartDataLabel label = (ChartDataLabel)tika.words.internal.CollectionUtil.getValueOrNull(labels, index);
        if (label == null)
        {
            label = new ChartDataLabel(properties, chart);
            label.setIndex(index);
            addLabel(label);
        }

        return label;
    }

    /**
     * Counts dynamic labels whose key is at or above limit. The early break relies on keys
     * ascending: keys 2, 6, 9 with limit 5 check 9 and 6, then stop at 2.
     */
    private int countFrom(int limit)
    {
        int visibleCounts = 0;
        // Walk the sorted keys backwards while they are not below the limit.
        for (int i = labels.getCount() - 1; i >= 0; i--)
        {
            if ((int)labels.getKeys().get(i) < limit)
                break;

            if (labels.getValues().get(i).isDynamic())
                visibleCounts++;
        }

        return visibleCounts;
    }

    /// <summary>
    /// Gets the count of data labels that can be displayed at render time.
    /// </summary>
    public int getCount()
    {
        SeriesIndexer2 sidx = new SeriesIndexer2(series);
        SeriesIndexer2.IndexRange categoryCache = sidx.getRange();
        // Positions inside the series range count whether a label is stored there or not. Dynamic
        // labels past maxIndex are added on top. For example, range count 5 with maxIndex 4 and
        // dynamic labels at 2 and 8 gives 5 + 1 = 6.
        return categoryCache.getCount() + countFrom(categoryCache.getMaxIndex() + 1);
    }

    /// <summary>
    /// True if the category name for the data label shall be shown.
    /// </summary>
    public boolean getShowCategoryName()
    {
        // The stored value is unboxed, so a null property throws NullPointerException.
        return (boolean)properties.getProperty(8);
    }

    /**
     * True if the category name for the data label shall be shown.
     * @param value
     */
    public void setShowCategoryName(boolean value)
    {
        properties.setProperty(8, value);
    }

    /// <summary>
    /// Determines whether to show the bubble size
    /// property of the data label shall be shown.
    /// </summary>
    public boolean getShowBubbleSize()
    {
        return (boolean)properties.getProperty(7);
    }

    /**
     * Determines whether to show the bubble size
     * property of the data label shall be shown.
     * @param value
     */
    public void setShowBubbleSize(boolean value)
    {
        // When isRadarType is false, the value is dropped and only a message is passed to the
        // chart.
        if (chart.isRadarType())
        {
            properties.setProperty(7, value);
        }
        else
        {
            chart.setText(65536, "ShowBubbleSize is not supported by this type of chart, value will not be set.");
        }
    }

    /// <summary>
    /// True if the data label shall show the
    /// legend key if a legend is shown on the chart.
    /// </summary>
    public boolean getShowLegendKey()
    {
        return (boolean)properties.getProperty(9);
    }

    /**
     * True if the data label shall show the
     * legend key if a legend is shown on the chart.
     * @param value
     */
    public void setShowLegendKey(boolean value)
    {
        properties.setProperty(9, value);
    }

    /// <summary>
    /// True if the percentage for the data label shall be shown.
    /// </summary>
    public boolean getShowPercentage()
    {
        return (boolean)properties.getProperty(10);
    }

    /**
     * True if the percentage for the data label shall be shown.
     * @param value
     */
    public void setShowPercentage(boolean value)
    {
        properties.setProperty(10, value);
    }

    /// <summary>
    /// True if the series name for the data label shall be shown.
    /// </summary>
    public boolean getShowSeriesName()
    {
        return (boolean)properties.getProperty(11);
    }

    /**
     * True if the series name for the data label shall be shown.
     * @param value
     */
    public void setShowSeriesName(boolean value)
    {
        properties.setProperty(11, value);
    }

    /// <summary>
    /// True if the value for the data label shall be shown.
    /// </summary>
    public boolean getShowValue()
    {
        return (boolean)properties.getProperty(12);
    }

    /**
     * True if the value for the data label shall be shown.
     * @param value
     */
    public void setShowValue(boolean value)
    {
        properties.setProperty(12, value);
    }

    /// <summary>
    /// Determines whether to show the leader lines for data labels.
    /// </summary>
    public boolean getShowLeaderLines()
    {
        return (boolean)properties.getProperty(13);
    }

    /**
     * Determines whether to show the leader lines for data labels.
     * @param value
     */
    public void setShowLeaderLines(boolean value)
    {
        properties.setProperty(13, value);
    }

    /// <summary>
    /// Gets or sets a value indicating whether the data labels range is shown.
    /// </summary>
    public boolean getShowDataLabelsRange()
    {
        return ((boolean)properties.getProperty(14));
    }

    /**
     * Gets or sets a value indicating whether the data labels range is shown.
     * @param value
     */
    public void setShowDataLabelsRange(boolean value)
    {
        properties.setParentProperty(14, value);
    }

    /// <summary>
    /// A String value that represents the separator used for sections of text in a data label.
    /// </summary>
    public String getSeparator()
    {
        // The separator depends on the chart's isAreaType at the time of reading.
        return properties.getSeparator(chart.isAreaType());
    }

    /**
     * A String value that represents the separator used for sections of text in a data label.
     * @param value
     */
    public void setSeparator(String value)
    {
        properties.setProperty(6, value);
    }

    public ChartNumberFormat getNumberFormat()
    {
        // Created once and reused. It receives this collection as its NumberFormatHolder, whose
        // accessors read and write property 5.
        if (numberFormat == null)
            numberFormat = new ChartNumberFormat(this, chart);

        return numberFormat;
    }

    final DataLabelOptions getProperties()
    {
        return properties;
    }

    private CellFormat2 getNumFormat()
    {
        return (CellFormat2)properties.getProperty(5);
    }

    private void setNumFormat(CellFormat2 value)
    {
        properties.setProperty(5, value);
    }

    final boolean hasContent()
    {
        // Content means changed options, a series with data labels on, or, when there is no
        // series, chart data holding property 3.
        return properties.hasChanges() || (series != null && series.hasDataLabels()) 
            || (series == null && chart != null 
            && chart.getChartData().hasProperty(3));
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public CellFormat2 getNumFmt_INumberFormatProvider()
    {
        return getNumFormat();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setNumFmt_INumberFormatProvider(CellFormat2 value)
    {
        setNumFormat(value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isInherited()
    {
        // Always false: this holder never reports its number format as inherited.
        return false;
    }

    final Iterable<ChartDataLabel> getLabelIterable()
    {
        return labels.getValues();
    }

    /**
     * Keyed by label index. countFrom and LabelIterator read the keys in ascending order.
     */
    private tika.words.internal.AttributeKeyMap<Integer, ChartDataLabel> labels = new tika.words.internal.AttributeKeyMap<Integer, ChartDataLabel>();
    private ChartGroup chart;
    private DataLabelOptions properties;
    private ChartSeries series;
    private ChartNumberFormat numberFormat;

    /**
     * collectionKeys plus 2 and 5, the number format. These are applied only to per-label copies.
     */
    private static final int[] rangeKeys =
    {
        11, 7,
        8, 9,
        10, 12,
        2,
        5
    };
    private static final int[] collectionKeys =
    {
        11, 7,
        8, 9,
        10, 12
    };

    static final class LabelIterator implements Iterator
    {
        @Override
        public final boolean hasNext()
        {
            // No series, or data labels turned off: iteration yields nothing.
            if (owner.series == null)
                return false;

            if (!owner.series.hasDataLabels())
                return false;

            // hasNext advances the position itself and next only reads it, so call hasNext exactly
            // once before each next.
            if (true && ++position <= lastIndex)
            {
                // With an index list, positions absent from it are skipped unless a dynamic label
                // is stored there.
                if (collection != null)
                    while (position <= lastIndex && collection.indexOf(position) < 0)
                    {
                        if (!owner.isVisibleAt(position))
                            position++;
                        else
                            break;
                    }
            }

            if (position <= lastIndex)
                return true;

            // Labels stored beyond the series range are visited while they have content.
            tika.words.internal.AttributeKeyMap<Integer, ChartDataLabel> labels = owner.labels;

            // The last stored key, or -1 when nothing is stored, so the loop below does not run.
            int lastEntry = labels.getCount() > 0 ? (int)labels.getKeys().get(labels.getCount() - 1) : -1;

            while (position <= lastEntry)
            {
                if (owner.isVisibleAt(position))
                    return true;
                else
                    position++;
            }

            return false;
        }

        private ChartDataLabel getCurrentLabel()
        {
            // owner.get creates the label when it is absent, so iterating stores labels at every
            // yielded position.
            return owner.get(position);
        }

        @Override
        public final Object next()
        {
            return getCurrentLabel();
        }

        @Override
        public final void remove()
        {
            throw new UnsupportedOperationException();
        }

        private int position = -1;
        private int lastIndex;
        private ChartDataLabelCollection owner;
        private tika.words.internal.IntList2 collection;

        LabelIterator(ChartDataLabelCollection owner)
        {
            SeriesIndexer2 sidx = new SeriesIndexer2(owner.series);
            this.owner = owner;
            collection = sidx.getIndices();
            // The last entry of the index list when one exists, otherwise range count minus one.
            // For example, a range count of 4 gives positions 0 to 3.
            lastIndex = collection != null ? collection.get(collection.getCount() - 1) : sidx.getRange().getCount() - 1;
        }
    }
}
