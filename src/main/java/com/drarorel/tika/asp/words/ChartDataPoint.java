/*
 * Holds the formatting of one data point of a chart series in a slot-based SeriesFormatSettings:
 * index in slot 0, explosion 1, invert-if-negative 2, 3-D bubble 3, marker 4, shape format 5 and
 * label options 6. The format and marker objects are also cached in fields that are filled lazily
 * from their slots, so any code that replaces the settings must reset those fields, as cloneDeep
 * does. Setters that apply only to some chart kinds check the chart and add a warning instead of
 * storing the value.
 */
package com.drarorel.tika.asp.words;

public class ChartDataPoint implements IChartDataPoint, Cloneable {
    ChartDataPoint(ChartGroupBase chart) {
        this.chart = chart;
    }

    public void clearFormat() {
        // The index is saved and written back because clearing the settings would also remove slot
        // 0.
        int index = this.getIndex();
        this.properties.clear();
        this.setIndex(index);
        // An existing marker object is kept, its attributes emptied and reattached to slot 4, so
        // other references to it stay in use.
        if (this.marker != null) {
            this.marker.getAttributes().clear();
            this.properties.setSlot(4, this.marker);
        }

    }

    final void copyFrom(ChartDataPoint point) {
        // Makes the other point's settings the parent of this point's settings; no values are
        // copied here.
        this.properties.attachParent(point.properties);
    }

    final ChartDataPoint cloneDeep() {
        ChartDataPoint point;
        (point = (ChartDataPoint)this.memberwiseClone()).properties = this.properties != null ? this.properties.deepCopy() : null;
        point.format = point.format != null ? (ChartShapeProperties)point.properties.getSlotValue(5) : null;
        point.marker = point.marker != null ? (ChartMarker)point.properties.getSlotValue(4) : null;
        return point;
    }

    final void setChart(ChartGroupBase chart) {
        this.chart = chart;
    }

    final void setFormat(ChartShapeProperties format) {
        this.format = format;
        this.properties.setSlot(5, this.format);
    }

    private void setMarker(ChartMarker marker) {
        this.marker = marker;
        this.properties.setSlot(4, this.marker);
    }

    /**
     * Gets or sets the index of the data point.
     */
    public int getIndex() {return (Integer)this.properties.getSlotValue(0);}

    final void setIndex(int idx) {this.properties.setSlot(0, idx);}

    /**
     * Gets or sets the amount of offset from the center of a pie or doughnut.
     */
    @Override
    public int getExplosion() {
        return (Integer)this.properties.getSlotValue(1);
    }

    @Override
    public void setExplosion(int value) {
        if (this.chart.isPieType()) {
            this.properties.setSlot(1, value);
        } else {
            this.chart.addWarning(65536, "Explosion is not supported by this type of chart, value will not be set.");
        }

    }

    /**
     * Gets or sets the invert if negative property of a data point.
     */
    @Override
    public boolean getInvertIfNegative() {return (Boolean)this.properties.getSlotValue(2);}

    @Override
    public void setInvertIfNegative(boolean value) {this.properties.setSlot(2, value);}

    /**
     * Gets or sets a Boolean value indicating if a bubble on a bubble chart is shown as 3-D.
     */
    @Override
    public boolean getBubble3D() {return (Boolean)this.properties.getSlotValue(3);}

    @Override
    public void setBubble3D(boolean value) {
        // Stored only for chart type 15; any other type adds a warning instead.
        if (this.chart.getChartType() == 15) {
            this.properties.setSlot(3, value);
        } else {
            this.chart.addWarning(65536, "Bubble3D is not supported by this type of chart, value will not be set.");
        }

    }

    final boolean hasMarker() {
        return this.properties.hasSlot(4);
    }

    final ChartShapeProperties getFormat() {
        // Checks the cached field first, then slot 5; a new empty format is created and stored
        // only when both are empty, so this read can add slot 5.
        if (this.format == null) {
            this.format = (ChartShapeProperties)this.properties.getSlotValue(5);
        }

        if (this.format == null) {
            this.setFormat(new ChartShapeProperties());
        }

        return this.format;
    }

    /**
     * Gets the marker format for a data point.
     */
    @Override
    public ChartMarker getMarker() {
        if (this.marker == null) {
            this.marker = (ChartMarker)this.properties.getSlot(4);
        }

        if (this.marker == null) {
            this.setMarker(new ChartMarker());
        }

        return this.marker;
    }

    final LabelOptions getExtension() {
        return (LabelOptions)this.properties.getSlotValue(6);
    }

    final SeriesFormatSettings getProperties() {
        return this.properties;
    }

    final ChartGroupBase getChart() {
        return this.chart;
    }

    final boolean isVisible() {
        // A point counts as visible when its settings hold overrides; the collection uses this to
        // decide which points to copy, count and iterate past the range.
        return this.properties.hasOverrides();
    }

    private SeriesFormatSettings properties = new SeriesFormatSettings((byte)0);
    private ChartGroupBase chart;
    private ChartShapeProperties format;
    private ChartMarker marker;

    protected Object memberwiseClone() {
        // Cloneable is implemented, so clone makes a shallow field copy; the checked exception is
        // wrapped.
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
