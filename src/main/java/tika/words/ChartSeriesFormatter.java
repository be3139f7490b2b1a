/*
 * Rewrites a chart series' data in place so that values, categories and bubble sizes become
 * literal data rather than source-linked data, then lets a caller append points and colors one at
 * a time. create builds one formatter per series of a shape, leaving null where a series' flag is
 * zero. For each formatter, apply empties the data and remembers a trailing data point,
 * applyValues and applyColor add content, and commit compacts the data and restores that point.
 * The modified and firstPoint fields carry state from apply to commit, so the calls run as apply,
 * then any number of applyValues or applyColor, then commit. Recoloring replaces only colors that
 * match the first color found, compared with their transforms set aside.
 */
package tika.words;

import java.awt.Color;
import java.util.ArrayList;
import tika.words.internal.ColorValue;

final class ChartSeriesFormatter {
    /**
     * Returns an array parallel to flags: entry i formats the i-th series of the shape, or is null
     * when flags[i] is 0. flags needs an entry for every series. For example, three series with
     * flags {2, 0, 1} give a numeric formatter, null and a text formatter.
     */
    static ChartSeriesFormatter[] create(Shape shape, int[] flags) {
        ChartSeriesFormatter[] formatters = new ChartSeriesFormatter[flags.length];
        int position = 0;
        ChartSeries[] seriesArray;
        int length = (seriesArray = NodeUtils.getChartSeries(shape)).length;

        for (int index = 0; index < length; ++index) {
            ChartSeries series = seriesArray[index];
            int seriesFlags;
            if ((seriesFlags = flags[position]) != 0) {
                formatters[position] = new ChartSeriesFormatter(series, seriesFlags);
            }

            ++position;
        }

        return formatters;
    }

    private ChartSeriesFormatter(ChartSeries series, int flags) {
        this.series = series;
        this.flags = flags;
    }

    /**
     * getFirstPoint must run while the values still have their old length, before applyFormatCode
     * replaces them with an empty series. Categories and bubble sizes always become numeric (type
     * 2). The error values are then given the categories' values, and their source link is
     * cleared.
     */
    final void apply() {
        this.firstPoint = this.getFirstPoint();
        applyFormatCode(this.series.getValues(), this.getTargetType());
        applyFormatCode(this.series.getCategories(), 2);
        if (this.series.hasBubbleSizes()) {
            applyFormatCode(this.series.getBubbleSizes(), 2);
        }

        this.series.getErrorValues().setValues(this.series.getCategories().getValues());
        this.series.getErrorValues().setSource((ChartIndirectData) null);
        this.applyDefaultFormat();
    }

    /**
     * Applies only to chart type 12. If a data point exists one past the last value (for example
     * index 5 for 5 values), a copy is kept so that commit can re-add it after the new values.
     */
    private ChartDataPoint getFirstPoint() {
        if (this.series.getChart().getChartType() != 12) {
            return null;
        } else {
            int length = this.series.getValues().getValues().getLength();
            if (!this.series.getDataPoints().hasPoint(length)) {
                return null;
            } else {
                return this.series.getPointByIndex(this.series.getValues().getValues().getLength()).copy();
            }
        }
    }

    /**
     * Bit 2 of flags selects numeric data (2) and bit 1 selects text data (1). Flags with both
     * bits, such as 3, or with neither bit throw, so a formatter's flags must carry exactly one of
     * them.
     */
    private int getTargetType() {
        boolean isNumeric = (this.flags & 2) != 0;
        boolean isText = (this.flags & 1) != 0;
        if (isNumeric && !isText) {
            return 2;
        } else if (isText && !isNumeric) {
            return 1;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * The format code is read before the values are replaced, so the new empty DataSeries keeps
     * it. Clearing the source leaves the data as literal values.
     */
    private static void applyFormatCode(ChartSeriesData data, int valueType) {
        String formatCode = getFormatCode(data);
        data.setValues(new DataSeries(valueType, false));
        data.getValues().setFormatCode(formatCode);
        data.setSource((ChartIndirectData) null);
    }

    /**
     * Falls back to the source's cached data, and then to an empty string when there are neither
     * values nor a cache.
     */
    private static String getFormatCode(ChartSeriesData data) {
        if (data.getValues() != null) {
            return data.getValues().getRawFormatCode();
        } else {
            return data.getSource() != null && data.getSource().getCachedData() != null ? data.getSource().getCachedData().getRawFormatCode() : "";
        }
    }

    /**
     * When the series formats per point and its default point has no fill, a copy of point 0's
     * shape properties becomes the default's fill. Only the fill part of that copy is dropped,
     * through setFill(null).
     */
    private void applyDefaultFormat() {
        if (this.series.usesPointFormat()) {
            if (this.series.getDefaultDataPoint().getFill().isEmpty()) {
                if (this.series.getDataPoints().hasPoint(0)) {
                    ChartDataPoint point;
                    ShapeProperties2 properties = (point = this.series.getDataPoints().get(0)).getFill().copy();
                    properties.setFill((Fill2) null);
                    this.series.getDefaultDataPoint().setFill(properties);
                }
            }
        }
    }

    /**
     * Appends one entry to each data set. A null value still takes an index. A color whose
     * getRGB() is 0, which is fully transparent black, counts as no color and adds no point
     * format.
     */
    final void applyValues(Object value, Object category, Object bubbleSize, Color color) {
        setValue(this.series.getValues(), this.getTargetType(), value);
        setValue(this.series.getCategories(), 2, category);
        if (this.series.hasBubbleSizes()) {
            setValue(this.series.getBubbleSizes(), 2, bubbleSize);
        }

        if (color.getRGB() != 0) {
            this.applyPointColor(color);
        }

    }

    /**
     * The new entry's index is the old length: with 3 entries the point count becomes 4 and the
     * value is added at index 3. A null value only grows the count, leaving a gap. Type 1 expects
     * a String and type 2 a Double.
     */
    private static void setValue(ChartSeriesData data, int valueType, Object value) {
        DataSeries values;
        int index = (values = data.getValues()).getLength();
        values.setPointCount(index + 1);
        if (value == null) {
            return;
        }

        switch (valueType) {
            case 1:
                values.add(new IndexedLabel(index, (String) value));
                break;
            case 2:
                values.add(new FormattedNumber2(index, (Double) value, values.getRawFormatCode()));
                break;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: valueType");
        }

    }

    /**
     * Must follow the value append in applyValues, because the new point takes the last value
     * index. The copy starts from point 0 when the series formats per point, otherwise from the
     * default point. When the default point was the template and this is the first value, the
     * default point is also recolored so that later copies match.
     */
    private void applyPointColor(Color color) {
        boolean perPoint;
        ChartDataPoint template = (perPoint = this.series.usesPointFormat()) ? this.series.getPointByIndex(0) : this.series.getDefaultDataPoint();
        ChartDataPoint point = template.copy();
        point.setIndex(this.series.getValues().getValues().getLength() - 1);
        applyColorToPoint(point, color);
        this.series.getDataPoints().addPoint(point);
        if (!perPoint && point.getIndex() == 0) {
            applyColorToPoint(this.series.getDefaultDataPoint(), color);
        }

        this.modified = true;
    }

    /**
     * Colors the whole series by clearing per-point formats and recoloring the default point. If
     * that would lose point 0's fill because the default has none, the fill is first duplicated
     * onto the default point.
     */
    final void applyColor(Color color) {
        if (color.getRGB() != 0) {
            if (this.series.usesPointFormat() && this.series.getDefaultDataPoint().getFill().peekFill() == null && this.series.getDataPoints().hasPoint(0)) {
                ChartDataPoint point;
                if ((point = this.series.getDataPoints().get(0)).getFill().peekFill() != null) {
                    this.series.getDefaultDataPoint().getFill().setFill(point.getFill().peekFill().duplicate());
                }
            }

            this.series.getDataPoints().clearFormat();
            applyColorToPoint(this.series.getDefaultDataPoint(), color);
            this.modified = true;
        }
    }

    // Recolors fill, line, marker fill and marker line, as long as they share the first color found.
    private static void applyColorToPoint(ChartDataPoint point, Color color) {
        AbstractColor firstColor = null;
        AbstractColor newColor = AbstractColor.fromColor(ColorValue.valueOf(color));

        for (int element = 0; element <= 3; ++element) {
            AbstractColor current;
            // The element's old color, not the new one, is kept for matching. With a red fill, a
            // red line and a blue marker fill, the fill and line change and the marker fill stays
            // blue.
            if ((current = getFill(point, element)) != null && (firstColor == null || sameFill(firstColor, current))) {
                setFill(point, element, newColor);
                firstColor = current;
            }
        }

    }

    /**
     * Element 0 is the fill, 1 the line, 2 the marker fill and 3 the marker line. The marker
     * elements return null when the point has no marker, and any other index throws.
     */
    private static AbstractColor getFill(ChartDataPoint point, int element) {
        switch (element) {
            case 0:
                return getFillFrom(point.getFill().peekFill());
            case 1:
                return getFillOf(point.getFill().peekLine());
            case 2:
                if (point.hasMarker()) {
                    return getFillFrom(point.getMarker().getFill().peekFill());
                }

                return null;
            case 3:
                if (point.hasMarker()) {
                    return getFillOf(point.getMarker().getFill().peekLine());
                }

                return null;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: element");
        }
    }

    /**
     * A line's color is read from its property 9 as a fill; a missing line yields null.
     */
    private static AbstractColor getFillOf(LineFormat line) {
        return line != null ? getFillFrom((Fill2) line.getProp(9)) : null;
    }

    /**
     * Fill type 1 is handled as a gradient whose color is its first stop's color, or null when it
     * has no stops. Any other type reports its foreground paint.
     */
    private static AbstractColor getFillFrom(Fill2 fill) {
        if (fill == null) {
            return null;
        } else if (fill.getFillType() != 1) {
            return fill.getForegroundPaint();
        } else {
            ArrayList stops;
            if ((stops = ((GradientFill2) fill).getStops()).size() != 0) {
                return ((GradientStop2) stops.get(0)).getColor();
            } else {
                return null;
            }
        }
    }

    /**
     * Only called for elements where getFill found a color, so the fill or marker being written
     * already has one.
     */
    private static void setFill(ChartDataPoint point, int element, AbstractColor color) {
        switch (element) {
            case 0:
                setFillOn(point.getFill().getFill(), color);
                break;
            case 1:
                setFillOn(point.getFill().getLine().getFill(), color);
                break;
            case 2:
                setFillOn(point.getMarker().getFill().getFill(), color);
                break;
            case 3:
                setFillOn(point.getMarker().getFill().getLine().getFill(), color);
                break;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: element");
        }

    }

    /**
     * For a gradient, every stop matching the first stop's color is replaced, and stops in other
     * colors keep theirs.
     */
    private static void setFillOn(Fill2 fill, AbstractColor color) {
        if (fill.getFillType() != 1) {
            fill.setPaint(color);
        } else {
            AbstractColor firstColor = null;
            for (GradientStop2 stop : ((GradientFill2) fill).getStops()) {
                if (firstColor == null || sameFill(firstColor, stop.getColor())) {
                    firstColor = stop.getColor();
                    stop.setColor(color);
                }
            }
        }
    }

    // Compares two colors while ignoring their transforms.
    private static boolean sameFill(AbstractColor first, AbstractColor second) {
        ArrayList firstTransforms = first.getTransforms();
        ArrayList secondTransforms = second.getTransforms();
        // Both colors briefly take the empty savedFills list as their transforms, and their own
        // lists are put back after equals.
        first.setTransforms(savedFills);
        second.setTransforms(savedFills);
        boolean equal = first.equals(second);
        first.setTransforms(firstTransforms);
        second.setTransforms(secondTransforms);
        return equal;
    }

    /**
     * Compacts each data set. If a color was applied since apply and a trailing point was saved,
     * that point is re-added one past the new last value, for example at index 7 after 7 values.
     * The fields are then reset so the next apply starts clean.
     */
    final void commit() {
        this.series.getValues().getValues().compact();
        this.series.getCategories().getValues().compact();
        if (this.series.hasBubbleSizes()) {
            this.series.getBubbleSizes().getValues().compact();
        }

        if (this.modified && this.firstPoint != null) {
            this.firstPoint.setIndex(this.series.getValues().getValues().getLength());
            this.series.getDataPoints().addPoint(this.firstPoint);
        }

        this.firstPoint = null;
        this.modified = false;
    }

    private ChartSeries series;
    private int flags;
    private ChartDataPoint firstPoint;
    private boolean modified;
    /**
     * Kept empty; sameFill assigns it as the transform list of both colors while comparing them.
     */
    private static ArrayList<ContextNode> savedFills = new ArrayList<>();
}
