/*
 * Gathers series and error-bar values into a point set, then lazily turns them into sorted major
 * points and evenly spaced minor ticks, with the final layout left to subclasses. The factory
 * picks the subclass from the axis type and its date or log flags. Axis types 0 and 1 keep points
 * keyed by their index, while type 2 keeps only the smallest and largest values, under keys 0 and
 * 1. The major and minor arrays and both counts are cached on first use, so all points must be
 * added before getPoints, getMin, getMax or the counts are first called.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.Arrays;

// Collects the data points of an axis and builds its major and minor tick values.
abstract class HintingPolicy {

    ChartAxis axis;

    /**
     * These are copied from the axis at construction; the setters below change only these copies,
     * not the axis.
     */
    private int baseTimeUnit;
    private int majorUnitScale;
    private double majorUnit;

    private IdMap2<ChartValuePoint> pointSet;
    /**
     * Both stay null until first requested and are never rebuilt afterwards.
     */
    private ChartValuePoint[] minorPoints, points;
    /**
     * A value of -1 means the count has not been computed yet.
     */
    private int visibleCount, nonZeroCount;
    /**
     * Set by the first collectPoints call, so only the first series collected can set the axis
     * format code.
     */
    private boolean formatApplied;

    protected HintingPolicy(ChartAxis axis) {
        this.visibleCount = -1;
        this.nonZeroCount = -1;
        this.pointSet = new IdMap2<>();
        this.axis = axis;
        this.baseTimeUnit = this.axis.getBaseTimeUnit();
        this.majorUnitScale = this.axis.getMajorUnitScale();
        this.majorUnit = this.axis.getMajorUnit();
    }

    /**
     * Type 0 gives a date or linear scale and type 2 gives a log or calculated scale; every other
     * type, including 1, falls back to a linear scale.
     */
    static HintingPolicy create(ChartAxis axis) {
        switch (axis.getType()) {
            case 0:
                if (axis.isDateAxis()) {
                    return new DateAxisTickGenerator(axis);
                }
                return new LinearAxisScale(axis);
            case 2:
                if (axis.isLogScale()) {
                    return new LogScaleTickFactory(axis);
                }
                return new AxisScaleCalculator(axis);
            default:
                return new LinearAxisScale(axis);
        }
    }

    /**
     * Adds the first sampleCount series values, then the plus and minus ranges the bars enable, so
     * error-bar ends widen the collected range; a null bars argument adds only the series values.
     */
    final void addErrorBarPoints(SeriesValues ic, ErrorBars hz, int sampleCount) {
        collectPoints(ic, sampleCount);
        if (hz == null) {
            return;
        }
        // formatApplied is already true at this point, so the error ranges never change the axis
        // format code.
        if (hz.isPlus()) {
            collectPoints(hz.getPlusRange(), sampleCount);
        }
        if (hz.isMinus()) {
            collectPoints(hz.getMinusRange(), sampleCount);
        }
    }

    // Pads the value range so that bubbles at the extremes stay inside the plot area.
    final void applyDataLabelOffset(SeriesValues ic, ChartGroupBase j) {
        // Padding applies only to chart type 15, which the cast below treats as a bubble group, on
        // a type-2 axis where both a minimum and a maximum were collected.
        if (j.getChartType() != 15) {
            return;
        }
        if (ic == null) {
            return;
        }
        if (this.axis.getType() != 2) {
            return;
        }
        if (this.pointSet.getCount() < 2) {
            return;
        }
        ChartValuePoint minPt = this.pointSet.get(0);
        ChartValuePoint maxPt = this.pointSet.get(1);
        // Reads ic at the indices where the minimum and maximum values came from; those values are
        // the item sizes given to computeOffset, and a NaN at either end skips the padding.
        ChartValuePoint firstDP = ic.getPoint(minPt.getIndex());
        ChartValuePoint lastDP = ic.getPoint(maxPt.getIndex());
        if (ChartValuePoint.isNaNPoint(firstDP) || ChartValuePoint.isNaNPoint(lastDP)) {
            return;
        }
        BubbleChartGroup jc = (BubbleChartGroup) j;
        // The range is measured from zero when all values are positive: min 5 and max 45 give 45,
        // while min -10 and max 30 give 40.
        float v = (float) (maxPt.getValue() - Math.min(minPt.getValue(), 0.0));
        float startOffset = computeOffset(jc, firstDP.getFloatValue(), v);
        float endOffset = computeOffset(jc, lastDP.getFloatValue(), v);
        String startFormat, endFormat;
        // A flags value of 2 marks a formatted value, whose format code carries over to the padded
        // point; any other point gets an empty code.
        if (minPt.getFlags() == 2) {
            startFormat = ((NumberFormatValue) minPt).getFormatCode();
        } else {
            startFormat = "";
        }
        if (maxPt.getFlags() == 2) {
            endFormat = ((NumberFormatValue) maxPt).getFormatCode();
        } else {
            endFormat = "";
        }
        NumberFormatValue startPoint = new NumberFormatValue(minPt.getIndex(), minPt.getFloatValue() - startOffset, startFormat);
        NumberFormatValue endPoint = new NumberFormatValue(maxPt.getIndex(), maxPt.getFloatValue() + endOffset, endFormat);
        // Going through addPoint, the padded values replace the stored minimum and maximum only
        // when they lie strictly beyond them, as they do with positive offsets.
        addPoint(startPoint);
        addPoint(endPoint);
    }

    /**
     * The largest radius is an eighth of the range. Size mode 0 scales the area by the item's
     * share of the group maximum, other modes scale the radius directly, and then the size-scale
     * percent applies. Example: range 80, item 25 of max 100, mode 0 and scale 100 give
     * sqrt(0.25*10*10) = 5, while another mode gives 2.5.
     */
    private static float computeOffset(BubbleChartGroup jc, float itemSize, float range) {
        float areaMax = range / 8.0F;
        float normalized = itemSize / jc.getMaxValue();
        float areaRadius = (jc.getSizeMode() == 0) ?
                (float) Math.sqrt(normalized * areaMax * areaMax) : normalized * areaMax;
        return areaRadius * (jc.getSizeScale() / 100.0F);
    }

    /**
     * Each point passes through the target's addPoint, so the target's axis-type rules decide what
     * it keeps.
     */
    final void copyPointsTo(HintingPolicy j) {
        for (ChartValuePoint vt : this.pointSet.values()) {
            j.addPoint(vt);
        }
    }

    // Snaps a value to the nearest major point when it lies inside the axis range.
    public final double nearestValue(double v) throws Exception {
        // Out-of-range values come back transformed but not snapped.
        double transformedV = transform(v);
        if (transformedV < getMin() || transformedV > getMax()) {
            return transformedV;
        }
        int startAt = -1;
        int endAt = this.points.length;
        ChartValuePoint ve = null;
        ChartValuePoint vf = null;
        // The binary search keeps points[startAt] <= v < points[endAt], using -1 and length as
        // sentinels, so it needs the points in ascending order.
        while (endAt - startAt > 1) {
            int mid = (int)MathUtil.round((startAt + endAt) / 2.0);
            ve = this.points[mid];
            if (ve.getValue() <= transformedV) {
                startAt = mid;
            } else {
                endAt = mid;
            }
        }
        if (endAt >= this.points.length) {
            endAt = this.points.length - 1;
        }
        if (startAt < 0) {
            startAt = 0;
        }
        vf = this.points[endAt];
        ve = this.points[startAt];
        // The lower point wins only when it is strictly closer, so ties go to the upper point.
        // Example: points 0, 10, 20 and v 14 end with startAt 1 and endAt 2; 20 is 6 away and 10
        // is 4 away, so the result is 10.
        return Math.abs(vf.getValue() - transformedV) > Math.abs(ve.getValue() - transformedV) ? ve.getValue() : getPoints()[endAt].getValue();
    }

    /**
     * Identity here; subclasses may override it to map v into the axis's value space before
     * snapping.
     */
    protected double transform(double v) throws Exception {
        return v;
    }

    final void setBaseTimeUnit(int value) {
        this.baseTimeUnit = value;
    }

    final void setMajorUnitScale(int value) {
        this.majorUnitScale = value;
    }

    final void setMajorUnit(double value) {
        this.majorUnit = value;
    }

    /**
     * Reads indices 0 to sampleCount-1, and only index 0 may set the format code. formatApplied is
     * set even when sampleCount is 0, so later calls never set the format.
     */
    private void collectPoints(SeriesValues src, int sampleCount) {
        for (int i = 0; i < sampleCount; i++) {
            ChartValuePoint vt = src.getPoint(i);
            if (i == 0) {
                applyFormatCode(src, vt);
            }
            addPoint(vt);
        }
        this.formatApplied = true;
    }

    private void applyFormatCode(SeriesValues ic, ChartValuePoint vt) {
        // Skips when the axis has its own format that is not source linked, or when an earlier
        // series already had its turn.
        if (this.axis.getFormat() != null && !this.axis.getFormat().isSourceLinked() || this.formatApplied) {
            return;
        }
        // The point's own format code wins, then the series data's code, else an empty code; a
        // code FormatCodeHelper treats as general is not copied to the axis.
        NumberFormatValue vv = NodeUtils.safeCast(vt, NumberFormatValue.class);
        String fmt;
        if (vv != null && vv.getFormatCode() != null) {
            fmt = vv.getFormatCode();
        } else if (ic.getData() != null && ic.getData().getFormatCode() != null) {
            fmt = ic.getData().getFormatCode();
        } else {
            fmt = "";
        }
        if (!FormatCodeHelper.isGeneralFormat(fmt)) {
            this.axis.setFormatCode(fmt);
        }
    }

    private void addPoint(ChartValuePoint vv) {
        if (vv == null) {
            return;
        }
        // Any axis type other than 0, 1 or 2 stores nothing.
        switch (this.axis.getType()) {
            case 0:
            case 1:
                this.pointSet.set(vv.getIndex(), vv);
                break;
            case 2:
                // A log axis drops zero and negative values, and NaN values never enter the
                // minimum or maximum slot.
                if (this.axis.isLogScale() && vv.getValue() <= 0.0D) {
                    return;
                }
                if (!Double.isNaN(vv.getValue())) {
                    ChartValuePoint minPt = this.pointSet.get(0);
                    // The strict comparisons keep the first of several equal values.
                    if (minPt == null || vv.getValue() < minPt.getValue()) {
                        this.pointSet.set(0, vv);
                    }
                    ChartValuePoint maxPt = this.pointSet.get(1);
                    if (maxPt == null || vv.getValue() > maxPt.getValue()) {
                        this.pointSet.set(1, vv);
                    }
                }
                break;
        }
    }

    private ChartValuePoint[] buildPoints() throws Exception {
        // Gives at least two points, except with crossing between and a non-empty set, where a
        // single collected point yields a one-entry array.
        int count = this.axis.isCrossingBetween() && this.pointSet.getCount() != 0 || this.pointSet.getCount() > 2 ? this.pointSet.getCount() : 2;
        ChartValuePoint[] pts = new ChartValuePoint[count];
        int n = 0;
        for (ChartValuePoint pt : this.pointSet.values()) {
            pts[n++] = pt;
        }
        // Padding slots get placeholder points built from the previous value truncated to an
        // integer plus one, or 0 for the first slot. An empty set gives 0 and 1, and a lone 7.6
        // gives 7.6 and 8.
        for (int i = n; i < count; i++) {
            int idx = (i == 0) ? 0 : (int) pts[i - 1].getValue() + 1;
            pts[i] = new ConstantDataPoint(i, idx);
        }
        // getMin, getMax and the binary search in nearestValue read the array by position, so they
        // rely on this ordering.
        Arrays.sort(pts);
        return layoutPoints(pts);
    }

    /**
     * Receives the sorted, non-empty points and returns the final major points that getPoints
     * caches.
     */
    protected abstract ChartValuePoint[] layoutPoints(ChartValuePoint[] pts) throws Exception;

    /**
     * With crossing between, the array grows by one slot: in reverse order the originals shift
     * right and the extra point goes first, otherwise it is appended.
     */
    protected final ChartValuePoint[] withExtraPoint(ChartValuePoint[] pts) throws Exception {
        if (!this.axis.isCrossingBetween()) {
            return pts;
        }
        ChartValuePoint[] result = new ChartValuePoint[pts.length + 1];
        System.arraycopy(pts, 0, result, this.axis.getReverseOrder() ? 1 : 0, pts.length);
        result[endIndex(result)] = createExtraPoint(pts);
        return result;
    }

    protected ConstantDataPoint createExtraPoint(ChartValuePoint[] pts) {
        // The extra point gets index 0 in reverse order and pts.length otherwise, and its value is
        // one step past the end label.
        int idx = this.axis.getReverseOrder() ? 0 : pts.length;
        ChartValuePoint lastLabel = pts[endIndex(pts)];
        float v = computeStep(lastLabel, pts);
        return new ConstantDataPoint(idx, v, true);
    }

    private float computeStep(ChartValuePoint lastLabel, ChartValuePoint[] pts) {
        // The step is 1 for an automatic major unit or a date axis, otherwise the fixed major
        // unit; reverse order negates it.
        float v = (this.axis.getMajorUnitIsAuto() || this.axis.isDateAxis()) ? 1.0F : (float) this.axis.getMajorUnit();
        if (this.axis.getReverseOrder()) {
            v = -v;
        }
        // Placeholder points on base time unit 0 use the average spacing, with the step's sign. For
        // example, values 0 to 8 over 5 points give 2, or -2 in reverse order.
        if (pts[0].isPlaceholder() && this.axis.getBaseTimeUnit() == 0) {
            v = Math.copySign((pts[pts.length - 1].getFloatValue() - pts[0].getFloatValue()) / (pts.length - 1), v);
        }
        return lastLabel.getFloatValue() + v;
    }

    /**
     * In reverse order the visual end of the axis is index 0.
     */
    private int endIndex(ChartValuePoint[] pts) {
        return this.axis.getReverseOrder() ? 0 : pts.length - 1;
    }

    protected final ChartValuePoint endPoint(ChartValuePoint[] pts) {
        return pts[endIndex(pts)];
    }

    protected ChartValuePoint[] buildMinorTicks() throws Exception {
        double minorUnit = this.axis.getMinorUnit();
        int tickMarkSpacing = this.axis.isTickMarkSpacingAuto() ? 1 : this.axis.getTickMarkSpacing();
        ChartValuePoint[] majorPts = getPoints();
        // Needs at least two major points, since the gap between the first two sets the default
        // spacing.
        double majorGap = Math.abs(majorPts[1].getValue() - majorPts[0].getValue());
        if (this.axis.getMinorUnitIsAuto() || this.axis.isDateAxis()) {
            // An automatic or date minor unit splits a major gap in two on category axes and in
            // five otherwise, so a gap of 10 gives 5 or 2.
            minorUnit = this.axis.isCategoryAxis() ? majorGap / 2.0 : majorGap / 5.0;
        }
        // The floor of a hundredth of the gap caps the ticks per major gap at about 100.
        if (minorUnit < majorGap / 100.0D) {
            minorUnit = majorGap / 100.0D;
        }
        // When maxTickCount lowers the count, the unit is stretched so the ticks still cover the
        // range: range 100 at unit 2 gives 50 ticks, and a cap of 20 makes the unit 5.
        int tickCount = (int)MathUtil.round(getRange() / minorUnit);
        int maxCount = maxTickCount(tickCount, tickMarkSpacing);
        if (tickCount != maxCount) {
            minorUnit = getRange() / maxCount;
        }
        ChartValuePoint[] pts = new ChartValuePoint[maxCount + 1];
        for (int i = 0; i <= maxCount; i++) {
            // There are maxCount+1 values starting at the minimum, so both ends get a tick, each
            // carrying the axis format code and display-unit scale.
            pts[i] = new NumberFormatValue(i, getMin() + i * minorUnit, this.axis.getFormatCode(), this.axis.getDisplayUnit().getScale());
        }
        return pts;
    }

    // Limits the tick count so that ticks are not packed closer than 635 units apart.
    protected final int maxTickCount(int count, int interval) {
        int v9;
        float v;
        // Side-aligned axes measure along the layout height, all others along the width.
        if (this.axis.isSideAligned()) {
            v = this.axis.getLayoutContext().getHeight();
        } else {
            v = this.axis.getLayoutContext().getWidth();
        }
        // The interval only affects this check, not the returned count.
        int perInterval = count / interval;
        // A non-positive length gives 2. Example: width 6350 with 20 ticks at interval 1 leaves
        // 317.5 per tick, which is under 635, so the result is 10.
        if (v <= 0.0F) {
            v9 = 2;
        } else if (v / perInterval < 635.0D) {
            v9 = (int)(v / 635.0D);
        } else {
            v9 = count;
        }
        return v9;
    }

    /**
     * Used when the cross axis asks for neither a given value nor an end; subclasses may override
     * it.
     */
    protected double defaultCrossing() throws Exception {
        return getMin();
    }

    final ChartValuePoint[] getPoints() throws Exception {
        if (this.points == null) {
            this.points = buildPoints();
        }
        return this.points;
    }

    final ChartValuePoint[] getMinorPoints() throws Exception {
        if (this.minorPoints == null) {
            this.minorPoints = buildMinorTicks();
        }
        return this.minorPoints;
    }

    /**
     * Taken as an absolute value, so the range is never negative whatever order the ends are in.
     */
    double getRange() throws Exception {
        return Math.abs(getMax() - getMin());
    }

    final double getMax() throws Exception {
        return getPoints()[getPoints().length - 1].getValue();
    }

    final double getMin() throws Exception {
        return getPoints()[0].getValue();
    }

    final boolean hasPoints() {
        return this.pointSet.getCount() > 0;
    }

    final int getVisibleCount() throws Exception {
        if (this.visibleCount < 0) {
            this.visibleCount = 0;
            for (ChartValuePoint vt : getPoints()) {
                if (vt.isVisible()) {
                    this.visibleCount++;
                }
            }
        }
        return this.visibleCount;
    }

    final int getNonZeroCount() throws Exception {
        if (this.nonZeroCount < 0) {
            this.nonZeroCount = 0;
            for (ChartValuePoint vt : getPoints()) {
                if (vt.getFlags() != 0) {
                    this.nonZeroCount++;
                }
            }
            // Reported as at least 2, even when fewer points have non-zero flags.
            this.nonZeroCount = Math.max(2, this.nonZeroCount);
        }
        return this.nonZeroCount;
    }

    final double getCrossing() throws Exception {
        // Mode 3 crosses at a given value. On type-1 axes and on non-date category axes this value
        // is a 1-based position offset by the formatting minimum, so crossesAt 3 with min 0 gives
        // 2. Otherwise the value, narrowed to float, is clamped to the formatting min and max.
        if (this.axis.getCrossAxis().getCrosses() == 3) {
            if (this.axis.getType() == 1 || this.axis.isCategoryAxis() && !this.axis.isDateAxis()) {
                return this.axis.getCrossAxis().getCrossesAt() + this.axis.getFormatting().getMin() - 1.0D;
            }
            float f = (float)this.axis.getCrossAxis().getCrossesAt();
            if (f <= this.axis.getFormatting().getMax() && f >= this.axis.getFormatting().getMin()) {
                return f;
            }
            if (f > this.axis.getFormatting().getMax()) {
                return this.axis.getFormatting().getMax();
            }
            return this.axis.getFormatting().getMin();
        }
        // Mode 1 crosses at the formatting maximum and mode 2 at the minimum; any other mode uses
        // defaultCrossing.
        switch (this.axis.getCrossAxis().getCrosses()) {
            case 1:
                return this.axis.getFormatting().getMax();
            case 2:
                return this.axis.getFormatting().getMin();
        }
        return defaultCrossing();
    }

    final double getTickLabelValue() throws Exception {
        // Position 0 places labels at getMax, 1 at getMin, and any other position at the crossing
        // value.
        switch (this.axis.getCrossAxis().getTickLabelPosition()) {
            case 0:
                return getMax();
            case 1:
                return getMin();
        }
        return getCrossing();
    }

    /**
     * Returns the live map, so changes made through it affect any point build not yet cached.
     */
    final IdMap2<ChartValuePoint> getPointSet() {
        return this.pointSet;
    }

    final int getBaseTimeUnit() {
        return this.baseTimeUnit;
    }

    final int getMajorUnitScale() {
        return this.majorUnitScale;
    }

    final double getMajorUnit() {
        return this.majorUnit;
    }
}
