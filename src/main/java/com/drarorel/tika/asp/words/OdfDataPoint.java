/*
 * Represents one data point of a chart series: an index, an optional data label, and a point style
 * that is built from the chart style's properties on first request and then cached.
 */
package com.drarorel.tika.asp.words;

final class OdfDataPoint extends ChartObject {
    /**
     * Value of the "repeated" attribute of the data point.
     */
    final int getIndex() {
        return mIndex;
    }

    final void setIndex(int value) {
        mIndex = value;
    }

    /**
     * Data label of the data point.
     */
    final OdfDataLabel getLabel() {
        return mLabel;
    }

    final void setLabel(OdfDataLabel value) {
        mLabel = value;
    }

    public final DataPointStyle getPointStyle() {
        if (mPointStyle == null) {
            // The style is built on the first call and cached. It throws NullPointerException if
            // the point's style name does not resolve to a chart style.
            mPointStyle = new DataPointStyle(getChartStyle().getChartProperties());
        }
        return mPointStyle;
    }

    // 构造 DataPoint
    public OdfDataPoint(OdfStyleRegistry document) {
        super(document);
        // 1 is the index used when the data point has no repeated attribute.
        mIndex = 1;
    }

    private int mIndex;
    private OdfDataLabel mLabel;
    /**
     * Null until getPointStyle first runs; a later change to the style name does not rebuild it.
     */
    private DataPointStyle mPointStyle;
}
