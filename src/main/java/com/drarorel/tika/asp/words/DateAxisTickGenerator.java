/*
 * Builds the tick points of a date axis, where unit codes 1, 2 and 3 step by days, months and
 * years. layoutPoints drives the work. It first calls autoTimeUnits, which fills in the
 * generator's base unit, major unit and major scale wherever the axis leaves them automatic, and
 * every later step reads these values back through the inherited getters. It then lays out one
 * point per base unit from the minimum date and labels those that land on a major step. transform
 * snaps values onto the base-unit grid, buildMinorTicks steps by the minor unit, and
 * createExtraPoint adds a boundary point one base unit past the end. layoutPoints and
 * buildMinorTicks step from a fixed start by a multiple, so month-end adjustments never pile up.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import java.util.ArrayList;

final class DateAxisTickGenerator extends HintingPolicy {
    DateAxisTickGenerator(ChartAxis axis) {
        super(axis);
    }

    /**
     * Offsets value by num units of scale: days keep fractions, while months and years use num
     * truncated to an int, so 2.7 months moves two months.
     */
    private static DateValue stepDate(DateValue value, double num, int scale) {
        DateValue dv;
        switch (scale) {
            case 1:
                dv = value.addDays(num);
                break;
            case 3:
                dv = value.addYears((int) num);
                break;
            // Example: Jan 31 plus one month becomes Feb 1, then Mar 1, then one day back, the
            // last day of February.
            default:
                // A date on the last day of its month stays on the last day of the target month.
                dv = (value.getDay() == DateValue.getDaysInMonth(value.getYear(), value.getMonth())) ? value.addDays(1.0D).addMonths((int) num).addDays(-1.0D) : value.addMonths((int) num);
        }
        return dv;
    }

    @Override
    protected final ChartValuePoint[] layoutPoints(ChartValuePoint[] points) throws Exception {
        // Must run first, because the counts and steps below read the base unit, major unit and
        // major scale it may set.
        autoTimeUnits(points);

        DateValue startDate = minimumDate(points);
        DateValue endDate = maximumDate(points);
        // count ends as the smallest n of at least 1 for which start plus n base units reaches
        // endDate; with days from Jan 1 to Jan 4 it is 3, giving Jan 1, 2 and 3, and the end is
        // left to the extra point.
        int count = 1;
        DateValue lastDate = stepDate(startDate.getDate(), 1.0D, getBaseTimeUnit());
        if (DateValue.lessThan(lastDate, endDate)) {
            DateValue date2 = startDate;
            // The first pass tests startDate itself, and later passes test start plus count units,
            // so start plus one, checked above, is not tested again.
            while (DateValue.lessThan(date2, endDate)) {
                count++;
                date2 = stepDate(startDate.getDate(), count, getBaseTimeUnit());
            }

        }

        // Ticks restart from the date part of startDate, so any time of day in the minimum is
        // dropped.
        DateValue date1 = (lastDate = new DateValue(startDate.getYear(), startDate.getMonth(), startDate.getDay()));
        DateValue majorUnitDate = date1;

        ChartValuePoint[] newPoints = new ChartValuePoint[count];

        int majorIdx = 1;
        for (int i = 0; i < count; i++) {
            // A point becomes a labelled major tick only when the next major date equals it
            // exactly; with days as base and a major unit of 7, points 0, 7 and 14 are labelled
            // and the rest become unlabelled ConstantDataPoints.
            if (DateValue.areEqual(majorUnitDate, lastDate)) {
                newPoints[i] = new NumberFormatValue(i, lastDate
                        .toOADate(), this.axis.getFormatCode(), this.axis
                        .getDisplayUnit().getScale());

                // Major dates are multiples of the major unit from date1 in the major scale, which
                // can differ from the base unit.
                majorUnitDate = stepDate(date1, majorIdx * getMajorUnit(), getMajorUnitScale());
                majorIdx++;
            } else {

                newPoints[i] = new ConstantDataPoint(i, lastDate.toOADate(), false);
            }

            lastDate = stepDate(date1, i + 1, getBaseTimeUnit());
        }

        return withExtraPoint(newPoints);
    }

    private void autoTimeUnits(ChartValuePoint[] points) throws Exception {
        // Nothing is derived when the base unit and major scale are both non-zero and the major
        // unit is fixed.
        if (this.axis.getBaseTimeUnit() != 0 && this.axis.getMajorUnitScale() != 0 && !this.axis.getMajorUnitIsAuto()) {
            return;
        }

        DateValue minimumDate = minimumDate(points);
        DateValue maximumDate = maximumDate(points);
        int maxLabels = estimateLabelCount(points);
        int timeSpanDays = Math.abs(DateValue.subtract(maximumDate, minimumDate).getDays());
        int alignedMajorUnit = 0;
        if (points.length > 2) {
            // With more than two points, the first guess is one interval's share of the span: 100
            // days over 5 points gives 25.
            alignedMajorUnit = timeSpanDays / (points.length - 1);
        }
        // The unit must also be wide enough for the span to fit the estimated label count: 100
        // days with 10 labels needs at least 10.
        alignedMajorUnit = Math.max(alignedMajorUnit, timeSpanDays / Math.max(maxLabels, 1));
        // Falls back to one day when nothing was derived, or when more labels fit than the span
        // has days.
        if (alignedMajorUnit == 0 || (alignedMajorUnit > 1 && maxLabels > timeSpanDays)) {
            alignedMajorUnit = 1;
        }
        // Ratios of the unit to a year and to a short month; 800 days gives about 2.2 years, which
        // selects the year scale.
        double yearRatio = MathUtil.round(alignedMajorUnit / 365.0D);
        double monthRatio = MathUtil.round(alignedMajorUnit / 28.0D);
        boolean autoMajorUnitScale = (this.axis.getMajorUnitScale() == 0);

        // Order matters: applyMajorUnit reads the major scale and base unit set by the two calls
        // before it.
        autoMajorUnitScale(autoMajorUnitScale, yearRatio, monthRatio);
        autoBaseTimeUnit(points);
        applyMajorUnit(yearRatio, monthRatio, alignedMajorUnit, autoMajorUnitScale, timeSpanDays, maxLabels);
    }

    /**
     * With an automatic major unit, expresses the aligned unit in the chosen scale. With a fixed
     * major unit and an automatic scale, it takes the smallest scale whose labels fit. Over 365
     * days a unit of 7 gives about 52 day labels, which is too many for 20, but 365 / 196 is under
     * 2, so months are chosen. Otherwise the scale copies the base unit.
     */
    private void applyMajorUnit(double yearRatio, double monthRatio, int alignedMajorUnit, boolean autoMajorUnitScale, int timeSpanDays, int maxLabels) {
        if (this.axis.getMajorUnitIsAuto()) {
            switch (getMajorUnitScale()) {
                case 2:
                    setMajorUnit((int) monthRatio);
                    return;
                case 3:
                    setMajorUnit((int) MathUtil.round(yearRatio));
                    return;
            }
            setMajorUnit(alignedMajorUnit);
            return;
        }
        if (autoMajorUnitScale) {
            if (getBaseTimeUnit() == 1) {
                if (timeSpanDays / getMajorUnit() <= maxLabels) {
                    setMajorUnitScale(1);
                } else if (timeSpanDays / (getMajorUnit() * 28.0D) <= maxLabels) {
                    setMajorUnitScale(2);
                } else {
                    setMajorUnitScale(3);
                }
            } else {
                setMajorUnitScale(getBaseTimeUnit());
            }
        }
    }

    /**
     * Sets only an automatic (0) base unit, from the smallest gap between dates: a year or more
     * gives years, 28 days or more gives months, and anything less gives days.
     */
    private void autoBaseTimeUnit(ChartValuePoint[] points) {
        if (this.axis.getBaseTimeUnit() == 0) {
            int smallestUnit;
            if ((smallestUnit = minDayGap(points)) >= 365.0D) {
                setBaseTimeUnit(3);
            } else if (smallestUnit >= 28.0D) {
                setBaseTimeUnit(2);
            } else
                setBaseTimeUnit(1);
        }
    }

    private void autoMajorUnitScale(boolean autoMajorUnitScale, double yearRatio, double monthRatio) {
        if (autoMajorUnitScale) {
            if (yearRatio >= 1.0D) {
                setMajorUnitScale(3);
            } else if (monthRatio >= 1.0D) {
                setMajorUnitScale(2);
            } else
                setMajorUnitScale(1);
        }
    }

    /**
     * Smallest whole-day gap between consecutive non-null, non-NaN placeholder points, starting
     * from 365; when no gap is measured, 365 comes back and picks years.
     */
    private static int minDayGap(ChartValuePoint[] points) {

        int smallestUnit = 365;
        DateValue lastDate = new DateValue();
        for (int i = 0; i < points.length; i++) {
            ChartValuePoint cv;
            if ((cv = points[i]) != null && !Double.isNaN(points[i].getValue()) && cv
                    .isPlaceholder()) {
                DateValue curDate = DateValue.fromOADate(points[i]
                        .getFloatValue());
                if (i > 0) {
                    smallestUnit = Math.min(smallestUnit, Math.abs(DateValue.subtract(lastDate, curDate)
                            .getDays()));
                }

                lastDate = curDate;
            }
        }

        return smallestUnit;
    }

    /**
     * Counts how many labels fit: the layout rect's width over the cell width when side aligned,
     * otherwise its height over the cell height, truncated to an int.
     */
    private int estimateLabelCount(ChartValuePoint[] points) throws Exception {
        ChartBuildContext context = this.axis.getRenderContext();
        RectF rect = this.axis.getLayoutContext();

        // The starting cell is one text line wide, and its height becomes that line's diagonal,
        // about 1.41 lines.
        float unitWidth = AxisFormats.lineHeight(this.axis
                .getTextProperties(), context);
        float unitHeight;

        // Diagonal of a square label cell.
        unitHeight = (float) Math.sqrt(unitWidth * unitWidth * 2.0F);

        RunProperties fontKey = context.getMetrics().getTextBodyStyle().getBaseText();
        ParagraphProperties paraStyle = context.getMetrics().getTextBodyStyle().getPrimaryFrame();
        AxisTickFormatter formatter = context.getMetrics().getParagraphStyle();

        Angle lp;
        // When the raw text property read as an Angle is present with zero degrees, the cell grows
        // to the measured widest label word, and the height gains another half line.
        if ((lp = (Angle) this.axis.getTextProperties().getActiveFormat().getRawProperty(8)) != null && DoubleUtil.isZero(lp
                .getDegrees())) {
            String label = longestLabel(points);
            TextShapeBuilder tfr = TextShapeBuilder.build(AxisFormats.toTitle(label), new LayoutContext(this.axis
                    .getTextProperties(), this.axis
                    .getLabelFormat(), fontKey, paraStyle, formatter, rect
                    .getHeight()), context, true);

            unitHeight = Math.max(tfr.getBounds().getHeight(), unitHeight) + unitWidth / 2.0F;
            unitWidth = Math.max(tfr.getBounds().getWidth(), unitWidth);
        }

        if (this.axis.isSideAligned()) {
            return (int) (rect.getWidth() / unitWidth);
        }

        return (int) (rect.getHeight() / unitHeight);
    }

    /**
     * Returns the widest single word of any formatted tick label, splitting labels on whitespace
     * and commas, or an empty string when no point qualifies. points needs at least one element,
     * since points[0] supplies the point format code.
     */
    private String longestLabel(ChartValuePoint[] points) throws Exception {
        NumberFormatValue nfv = NodeUtils.safeCast(points[0], NumberFormatValue.class);
        String label = "";
        float len = 0.0F;

        // The last resort is the default number format of the chart's data, General: the chart
        // keeps no workbook of its own.
        String formatCode = AxisFormats.chooseFormat(this.axis
                .getFormatCode(), (this.axis
                .getFormat() == null || this.axis
                .getFormat().isSourceLinked()), (nfv == null) ? null : nfv
                .getFormatCode(), "General");

        for (ChartValuePoint cv : points) {
            if (cv != null && !Double.isNaN(cv.getValue()) && cv.isPlaceholder()) {

                String tickLabel = AxisFormats.formatDate(DateValue.fromOADate(cv
                        .getFloatValue()), formatCode);
                for (String s : (new RegexPattern("[\\s,]")).split(tickLabel)) {
                    float slen;
                    if ((slen = AxisFormats.textWidth(s, this.axis
                            .getTextProperties(), this.axis
                            .getRenderContext())) > len) {
                        len = slen;
                        label = s;
                    }
                }
            }
        }

        return label;
    }

    @Override
    protected final double transform(double value) throws Exception {
        if (!getPoints()[0].isPlaceholder()) {
            return value;
        }

        DateValue fp = DateValue.fromOADate(value).getDate();
        DateValue fpMin = DateValue.fromOADate(getMin()).getDate();

        switch (getBaseTimeUnit()) {
            case 2:
                fp = stepDate(fpMin, ((fp
                        .getYear() - fpMin
                        .getYear()) * 12 + fp
                        .getMonth() - fpMin
                        .getMonth()), 2);
                break;
            case 3:
                fp = stepDate(fpMin, (fp
                        .getYear() - fpMin
                        .getYear()), 3);
                break;
        }

        return fp.toOADate();
    }

    @Override
    protected final ChartValuePoint[] buildMinorTicks() throws Exception {
        // Automatic minor units are half the major unit on a category axis and a fifth of it
        // otherwise, never below 1: a major unit of 10 gives 5 or 2.
        double minorUnit = this.axis.getMinorUnit();
        if (this.axis.getMinorUnitIsAuto()) {
            minorUnit = this.axis.isCategoryAxis() ? ((
                    getMajorUnit() / 2.0D)) : ((
                    getMajorUnit() / 5.0D));
        }

        if (minorUnit < 1.0D) {
            minorUnit = 1.0D;
        }

        DateValue startDate = minimumDate(getPoints());
        DateValue endDate = maximumDate(getPoints());
        int minorUnitCount = 0;

        ArrayList<ChartValuePoint> points = new ArrayList<>();

        // Runs from startDate to endDate inclusive, in the axis minor scale; minorUnitCount is
        // bumped in the body, so each update uses the next multiple.
        for (DateValue minorUnitDate = startDate; DateValue.lessThanOrEqual(minorUnitDate, endDate);
             minorUnitDate = stepDate(startDate.getDate(), minorUnitCount * minorUnit, this.axis
                     .getMinorUnitScale())) {
            NodeUtils.addItem(points, new NumberFormatValue(minorUnitCount++, minorUnitDate
                    .toOADate(), "", this.axis
                    .getDisplayUnit().getScale()));
        }

        return points.toArray(new ChartValuePoint[0]);
    }

    @Override
    protected final ConstantDataPoint createExtraPoint(ChartValuePoint[] points) {
        // The boundary point goes after the last index, or at index 0 when reversed, one base unit
        // past the end point, or before it when reversed.
        int extraIdx = this.axis.getReverseOrder() ? 0 : points.length;
        ChartValuePoint lastVisible = endPoint(points);
        float boundaryValue = offsetValue(lastVisible, this.axis.getReverseOrder() ? -1
                : 1, getBaseTimeUnit());
        boolean visible = isCrossingVisible(points, boundaryValue);
        return new ConstantDataPoint(extraIdx, boundaryValue, visible);
    }

    private boolean isCrossingVisible(ChartValuePoint[] points, float boundaryValue) {
        ChartValuePoint lastPoint = lastVisiblePoint(points);

        if (lastPoint == null) {
            return false;
        }

        // The boundary shows only when it equals the last visible point moved on by one major unit
        // in the major scale.
        float crossValue = offsetValue(lastPoint, getMajorUnit(), getMajorUnitScale());

        return DoubleUtil.areEqual(boundaryValue, crossValue);
    }

    /**
     * Scans from the start when reversed and from the end otherwise, returning null when no point
     * is visible.
     */
    private ChartValuePoint lastVisiblePoint(ChartValuePoint[] points) {
        if (this.axis.getReverseOrder()) {
            for (int i = 0; i < points.length; i++) {
                if (points[i].isVisible()) {
                    return points[i];
                }
            }

        } else {

            for (int i = points.length - 1; i >= 0; i--) {
                if (points[i].isVisible()) {
                    return points[i];
                }
            }
        }

        return null;
    }

    /**
     * Steps a point's OA date value and narrows the result to float.
     */
    private static float offsetValue(ChartValuePoint point, double step, int scale) {
        DateValue date = DateValue.fromOADate(point.getValue());
        return (float) stepDate(date, step, scale)
                .toOADate();
    }

    /**
     * The automatic minimum is the first non-NaN point, or MIN_VALUE when there is none;
     * applyDateShift then adjusts it for the current base unit, which layoutPoints reads only
     * after autoTimeUnits has set it.
     */
    private DateValue minimumDate(ChartValuePoint[] points) {
        DateValue startDate = DateValue.MIN_VALUE;

        if (this.axis.getScaling().getMinimum().isAuto()) {

            for (int i = 0; i < points.length; i++) {
                if (!Double.isNaN(points[i].getValue())) {
                    startDate = DateValue.fromOADate(points[i].getValue());

                    break;
                }
            }
        } else {

            startDate = DateValue.fromOADate(this.axis
                    .getScaling().getMinimum().getValue());
        }

        return AxisFormats.applyDateShift(startDate,
                getBaseTimeUnit());
    }

    /**
     * The automatic maximum is the last non-NaN point, or MAX_VALUE when there is none; unlike the
     * minimum, it gets no shift.
     */
    private DateValue maximumDate(ChartValuePoint[] points) {
        DateValue endDate = DateValue.MAX_VALUE;
        if (this.axis.getScaling().getMaximum().isAuto()) {

            for (int i = points.length - 1; i >= 0; i--) {
                if (!Double.isNaN(points[i].getValue())) {
                    endDate = DateValue.fromOADate(points[i]
                            .getValue());

                    return endDate;
                }
            }
        } else {
            endDate = DateValue.fromOADate(this.axis
                    .getScaling().getMaximum().getValue());
        }

        return endDate;
    }
}
