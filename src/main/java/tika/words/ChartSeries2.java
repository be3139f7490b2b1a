package tika.words;

import java.util.ArrayList;

final class ChartSeries2 extends StyledElement {
    public ChartSeries2(StyleRegistry2 styles) {super(styles);}
    private String name;
    public final String getName() {
        return name;
    }
    public final void setName(String value) {
        name = value;
    }
    private int index;
    public final int getIndex() {
        return index;
    }
    public final void setIndex(int value) {
        index = value;
    }
    private String valueSource;
    public final String getValueSource() {
        return valueSource;
    }
    public final void setValueSource(String value) {
        valueSource = value;
    }
    private String labelSource;
    public final String getLabelSource() {
        return labelSource;
    }
    public final void setLabelSource(String value) {
        labelSource = value;
    }
    private String categorySource;

    public final String getCategorySource() {
        return categorySource;
    }
    public final void setCategorySource(String value) {
        categorySource = value;
    }
    /**
     * Kept apart from dataPointList; setting one does not change the other.
     */
    private  DataPointSet dataPoints;
    public final DataPointSet getDataPoints() {
        return dataPoints;
    }
    public final void setDataPoints(DataPointSet value) {
        dataPoints = value;
    }
    private ArrayList<DataPoint> dataPointList = new ArrayList<DataPoint>();

    /**
     * Returns the live list, so changes made by callers change this series.
     */
    public final ArrayList<DataPoint> getDataPointList() {
        return this.dataPointList;
    }

    private DataPoint dataPoint;
    /**
     * Created on first call with the series's style name at that moment. Later changes to the
     * series's style name are not copied to it.
     */
    public final DataPoint getDataPoint() {
        if (dataPoint==null) {
            dataPoint = new DataPoint(styleRegistry);
            dataPoint.setStyleName(getStyleName());
        }
        return dataPoint;
    }

}
