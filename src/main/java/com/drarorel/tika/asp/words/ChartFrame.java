/*
 * A chart object that holds an index, a name, a parent title and three string references. The
 * category and value references are resolved into chart nodes by a fresh document lookup on each
 * call. The chart data is built from the chart style on first use and then reused.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ChartFrame extends ChartObject {
    private int index;
    private String name;
    private OdfChartTitle parent;
    /**
     * Only stored and returned, unlike the category and value references, which are resolved.
     */
    private String seriesRef;
    private String categoryRef;
    private String valueRef;
    private ChartStyleProperties chartData;

    public ChartFrame(OdfStyleRegistry document) {
        super(document);
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    final OdfChartTitle getParent() {
        return parent;
    }

    final void setParent(OdfChartTitle parent) {
        this.parent = parent;
    }

    public final String getSeriesRef() {
        return seriesRef;
    }

    public final void setSeriesRef(String seriesRef) {
        this.seriesRef = seriesRef;
    }

    public final void setCategoryRef(String categoryRef) {
        this.categoryRef = categoryRef;
    }

    public final void setValueRef(String valueRef) {
        this.valueRef = valueRef;
    }

    /**
     * Returns null when isNotEmpty rejects the reference. Otherwise it looks the reference up
     * under the "chart" kind and casts the result, with no caching between calls.
     */
    public final ChartNode getCategoryChart() {
        if (!StringUtil2.isNotEmpty(categoryRef)) {
            return null;
        }
        return (ChartNode)this.document.lookup(categoryRef, "chart");
    }

    public final ChartNode getValueChart() {
        if (!StringUtil2.isNotEmpty(valueRef)) {
            return null;
        }
        return (ChartNode)this.document.lookup(valueRef, "chart");
    }

    /**
     * Built once from the chart style's chart properties, so later calls return the same object
     * even if the style changes afterwards.
     */
    public final ChartStyleProperties getChartData() {
        if (this.chartData == null) {
            this.chartData = new ChartStyleProperties(getChartStyle().getChartProperties());
        }
        return this.chartData;
    }
}
