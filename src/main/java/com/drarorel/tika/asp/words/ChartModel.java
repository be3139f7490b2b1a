/*
 * Holds a plot area's axes, series, size, position and three chart style names, and decides which
 * axis a series belongs to. Axes go into one of three lists by their getIndex value and keep the
 * order they were added in. findAxis matches a series name against the type-1 axes and uses that
 * position in the requested list; getAxisAt applies the optional fallback to the first axis. The
 * style names are looked up in the document on each get, while the chart options are built once
 * and cached.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The chart:plot-area element of an OpenDocument chart. Keeps axes grouped by type 0, 1 and 2, along with the series and frame geometry. Width, height
 * and position stay NaN until set.
 */
final class ChartModel extends ChartObject {
    public ChartModel(OdfStyleRegistry styles) {
        super(styles);
    }

    /**
     * Throws IllegalArgumentException when the axis type is not 0, 1 or 2.
     */
    final void addAxis(ChartFrame axis) {
        // Within each list, insertion order decides an axis's position, and the name-to-index
        // matching in findAxis relies on that position.
        axesOfType(axis.getIndex()).add(axis);
    }

    /**
     * For type 1, a named series gets the type-1 axis whose name matches, or null. For other
     * types, the name's position among the type-1 axes picks the axis at the same index of the
     * requested type, so those lists are expected to line up. A series with no name gets the first
     * axis. Example: the name matches type-1 axis 2 and only two type-0 axes exist; with fallback
     * this gives type-0 axis 0, otherwise null.
     */
    final ChartFrame findAxis(OdfChartSeries series, int axis, boolean fallback) {
        // A named series on type 1 never falls back. If no type-1 axis has that name, the result
        // is null whatever fallback says.
        if (axis == 1) {
            if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(series.getName())) return this.findAxisByName(axis, series.getName());
            return this.getAxisAt(axis, 0, fallback);
        }
        // For types 0 and 2, a series with no name gets the first axis of the requested list, or
        // null when that list is empty.
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(series.getName())) return this.getAxisAt(axis, 0, fallback);
        var i = this.indexOfAxisByName(1, series.getName());
        if (i >= 0) return this.getAxisAt(axis, i, fallback);
        return null;
    }

    /**
     * An out-of-range index drops to 0 only when fallback is set. An empty list always yields
     * null.
     */
    private ChartFrame getAxisAt(int axis, int index, boolean fallback) {
        var axisPair = this.axesOfType(axis);
        if (axisPair.size() == 0) return null;
        // Example: index 3 with two axes and fallback set becomes 0, so the first axis is
        // returned. Without fallback, the next check returns null.
        if (index >= axisPair.size() && fallback) index = 0;
        if (index >= axisPair.size()) return null;
        return axisPair.get(index);
    }

    private ChartFrame findAxisByName(int axis, String name) {
        var axisPair = this.axesOfType(axis);
        for (var a : axisPair) {
            // Names are compared through MessageFormatter.areEqual, and the first match in
            // insertion order is returned.
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(a.getName(), name)) return a;
        }
        return null;
    }

    // always searches the axes of type 1
    private int indexOfAxisByName(int axis, String name) {
        var axisPair = this.axesOfType(1);
        for (var a : axisPair) {
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(a.getName(), name)) return axisPair.indexOf(a);
        }
        return -1;
    }

    final void addSeries(OdfChartSeries series) {
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(seriesList, series);
    }

    private java.util.ArrayList<ChartFrame> axesOfType(int type)
    {
        java.util.ArrayList<ChartFrame> result;
        switch (type)
        {
            case 0:
                result = this.primaryAxes;
                break;
            case 1:
                result = this.secondaryAxes;
                break;
            case 2:
                result = this.tertiaryAxes;
                break;
            default:
                throw new IllegalArgumentException("Unexpected axis type.");
        }
        return result;
    }

    /**
     * Returns the list itself, so a caller that adds to or removes from it changes this model.
     */
    public final ArrayList<OdfChartSeries> getSeries() {
        return seriesList;
    }

    /**
     * NaN never compares equal, even to itself, so callers must test for an unset size or position
     * with Double.isNaN, not ==.
     */
    private double height = Double.NaN;

    public final double getHeight() {
        return height;
    }

    public final void setHeight(double value) {
        height = value;
    }

    private double width = Double.NaN;

    public final double getWidth() {
        return width;
    }

    public final void setWidth(double value) {
        width = value;
    }

    private double positionX = Double.NaN;

    public final double getX() {
        return positionX;
    }

    public final void setX(double value) {
        positionX = value;
    }

    private double positionY = Double.NaN;

    public final double getY() {
        return positionY;
    }

    public final void setY(double value) {
        positionY = value;
    }

    /**
     * Only the style names are stored. A changed name takes effect on the next call to the
     * matching getter.
     */
    private String primaryChartName;

    public final String getPrimaryChartName() {
        return primaryChartName;
    }

    public final void setPrimaryChartName(String value) {
        primaryChartName = value;
    }

    private String secondaryChartName;

    public final String getSecondaryChartName() {
        return secondaryChartName;
    }

    public final void setSecondaryChartName(String value) {
        secondaryChartName = value;
    }

    private String tertiaryChartName;

    public final String getTertiaryChartName() {
        return tertiaryChartName;
    }

    public final void setTertiaryChartName(String value) {
        tertiaryChartName = value;
    }

    /**
     * Looks the title style up by reference in the chart family. If a style of another class is
     * found, the cast throws ClassCastException.
     */
    public final ChartNode getPrimaryChart()  {
        // The lookup runs again on every call; its result is not cached here.
        return (ChartNode) document.lookup(this.primaryChartName, "chart");
    }

    public final ChartNode getSecondaryChart()  {
        return (ChartNode) document.lookup(this.secondaryChartName, "chart");
    }

    public final ChartNode getTertiaryChart()  {
        return (ChartNode) document.lookup(this.tertiaryChartName, "chart");
    }

    private OdfChartOptions seriesStyle;
    /**
     * All four lists are created with the object, so addAxis, addSeries and getSeries never see a
     * null list.
     */
    private java.util.ArrayList<OdfChartSeries> seriesList = new java.util.ArrayList<OdfChartSeries>();
    private java.util.ArrayList<ChartFrame> primaryAxes = new java.util.ArrayList<ChartFrame>();
    private java.util.ArrayList<ChartFrame> secondaryAxes = new java.util.ArrayList<ChartFrame>();
    private java.util.ArrayList<ChartFrame> tertiaryAxes = new java.util.ArrayList<ChartFrame>();

    public final OdfChartOptions getChartOptions() {
        // Built from the chart's property store on first call and reused afterwards.
        if (seriesStyle == null) {
            seriesStyle = new OdfChartOptions(this.getChartStyle().getChartProperties());
        }
        return seriesStyle;
    }

}
