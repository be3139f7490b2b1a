package tika.words;

import java.util.ArrayList;

/**
 * Keeps axes grouped by type 0, 1 and 2, along with the series and frame geometry. Width, height
 * and position stay NaN until set.
 */
final class ChartAxisSet extends StyledElement {
    public ChartAxisSet(StyleRegistry2 styles) {
        super(styles);
    }

    /**
     * Throws IllegalArgumentException when the axis type is not 0, 1 or 2.
     */
    final void addAxis(ChartAxis axis) {
        axesOfType(axis.getAxisType()).add(axis);
    }

    /**
     * For type 1, a named series gets the type-1 axis whose name matches, or null. For other
     * types, the name's position among the type-1 axes picks the axis at the same index of the
     * requested type, so those lists are expected to line up. A series with no name gets the first
     * axis. Example: the name matches type-1 axis 2 and only two type-0 axes exist; with fallback
     * this gives type-0 axis 0, otherwise null.
     */
    final ChartAxis findAxis(ChartSeries2 series, int axis, boolean fallback) {
        if (axis == 1) {
            if (tika.words.internal.StringUtil.hasText(series.getName())) return this.findAxisByName(axis, series.getName());
            return this.getAxisAt(axis, 0, fallback);
        }
        if (!tika.words.internal.StringUtil.hasText(series.getName())) return this.getAxisAt(axis, 0, fallback);
        var i = this.indexOfAxisByName(1, series.getName());
        if (i >= 0) return this.getAxisAt(axis, i, fallback);
        return null;
    }

    /**
     * An out-of-range index drops to 0 only when fallback is set. An empty list always yields
     * null.
     */
    private ChartAxis getAxisAt(int axis, int index, boolean fallback) {
        var axes = this.axesOfType(axis);
        if (axes.size() == 0) return null;
        if (index >= axes.size() && fallback) index = 0;
        if (index >= axes.size()) return null;
        return axes.get(index);
    }

    private ChartAxis findAxisByName(int axis, String name) {
        var axes = this.axesOfType(axis);
        for (var a : axes) {
            if (tika.words.internal.MessageFormatter.matches(a.getName(), name)) return a;
        }
        return null;
    }

    // always searches the axes of type 1
    private int indexOfAxisByName(int axis, String name) {
        var axes = this.axesOfType(1);
        for (var a : axes) {
            if (tika.words.internal.MessageFormatter.matches(a.getName(), name)) return axes.indexOf(a);
        }
        return -1;
    }

    final void addSeries(ChartSeries2 series) {
        tika.words.internal.CollectionUtil.addItem(seriesList, series);
    }

    private java.util.ArrayList<ChartAxis> axesOfType(int type)
    {
        java.util.ArrayList<ChartAxis> result;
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

    public final ArrayList<ChartSeries2> getSeriesList() {
        return seriesList;
    }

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

    public final double getPositionX() {
        return positionX;
    }

    public final void setPositionX(double value) {
        positionX = value;
    }

    private double positionY = Double.NaN;

    public final double getPositionY() {
        return positionY;
    }

    public final void setPositionY(double value) {
        positionY = value;
    }

    private String xTitleRef;

    public final String getXTitleRef() {
        return xTitleRef;
    }

    public final void setXTitleRef(String value) {
        xTitleRef = value;
    }

    private String yTitleRef;

    public final String getYTitleRef() {
        return yTitleRef;
    }

    public final void setYTitleRef(String value) {
        yTitleRef = value;
    }

    private String zTitleRef;

    public final String getZTitleRef() {
        return zTitleRef;
    }

    public final void setZTitleRef(String value) {
        zTitleRef = value;
    }

    /**
     * Looks the title style up by reference in the chart family. If a style of another class is
     * found, the cast throws ClassCastException.
     */
    public final ChartPropertiesHolder getXTitle()  {
        return (ChartPropertiesHolder) styleRegistry.findAnyStyle(this.xTitleRef, "chart");
    }

    public final ChartPropertiesHolder getYTitle()  {
        return (ChartPropertiesHolder) styleRegistry.findAnyStyle(this.yTitleRef, "chart");
    }

    public final ChartPropertiesHolder getZTitle()  {
        return (ChartPropertiesHolder) styleRegistry.findAnyStyle(this.zTitleRef, "chart");
    }

    private SeriesStyle2 seriesStyle;
    private java.util.ArrayList<ChartSeries2> seriesList = new java.util.ArrayList<ChartSeries2>();
    private java.util.ArrayList<ChartAxis> primaryAxes = new java.util.ArrayList<ChartAxis>();
    private java.util.ArrayList<ChartAxis> secondaryAxes = new java.util.ArrayList<ChartAxis>();
    private java.util.ArrayList<ChartAxis> tertiaryAxes = new java.util.ArrayList<ChartAxis>();

    public final SeriesStyle2 getSeriesStyle() {
        // Built from the chart's property store on first call and reused afterwards.
        if (seriesStyle == null) {
            seriesStyle = new SeriesStyle2(this.getChart().getProperties());
        }
        return seriesStyle;
    }

}
