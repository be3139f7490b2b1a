/*
 * Holds the parsed data of one chart series as plain fields: a chart type index, a name, three
 * cell range strings, a data label, the list of data points and a default data point built on
 * first request. Styling comes from ChartObject through the registry passed to the constructor.
 * The default point copies the series style name only once, so the series style name must be set
 * before getDefaultDataPoint is first called.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * A chart:series element of an OpenDocument chart: its chart type index, its name, the cell
 * ranges it takes its values and categories from, its data points and its data label.
 */
final class OdfChartSeries extends ChartObject {
    public OdfChartSeries(OdfStyleRegistry styles) {super(styles);}
    private String name;
    public final String getName() {
        return name;
    }
    public final void setName(String value) {
        name = value;
    }
    /**
     * Starts at 0 until setIndex is called.
     */
    private int index;
    public final int getIndex() {
        return index;
    }
    public final void setIndex(int value) {
        index = value;
    }
    /**
     * The ranges are kept as the raw strings that were read; nothing here parses or checks them.
     */
    private String valueRange;
    public final String getValueRange() {
        return valueRange;
    }
    public final void setValueRange(String value) {
        valueRange = value;
    }
    private String labelRange;
    public final String getLabelRange() {
        return labelRange;
    }
    public final void setLabelRange(String value) {
        labelRange = value;
    }
    private String categoryRange;

    public final String getCategoryRange() {
        return categoryRange;
    }
    public final void setCategoryRange(String value) {
        categoryRange = value;
    }
    private OdfDataLabel dataSource;
    /**
     * The data label of the series; null when it has none.
     */
    public final OdfDataLabel getDataSource() {
        return dataSource;
    }
    public final void setDataSource(OdfDataLabel value) {
        dataSource = value;
    }
    /**
     * Starts empty and is never null, so callers can add points without a null check.
     */
    private ArrayList<OdfDataPoint> dataPoints = new ArrayList<OdfDataPoint>();

    /**
     * Returns the live list, so changes made by callers change this series.
     */
    public final ArrayList<OdfDataPoint> getDataPoints() {
        return this.dataPoints;
    }

    private OdfDataPoint defaultDataPoint;
    /**
     * Created on first call with the series's style name at that moment. Later changes to the
     * series's style name are not copied to it.
     */
    public final OdfDataPoint getDefaultDataPoint() {
        if (defaultDataPoint == null) {
            defaultDataPoint = new OdfDataPoint(document);
            defaultDataPoint.setStyleName(getStyleName());
        }
        return defaultDataPoint;
    }

}
