/*
 * Finds where a pie data label should sit inside its own sector. The constructor fixes the
 * sector's start and end angles and builds two boxes around the point bounds: an inner box shrunk
 * by the label size and an outer box grown by it. tryFit takes a point on each box at the mid
 * angle, shifted by an offset that balances the label between the two sector edges. It writes both
 * points to the outputs and reports whether the label placed at the inner point has every corner
 * inside the sector.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Arc;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.ref.RefPointF;

final class LabelFitter 
{
    private DataLabelLayout label;
    private double startAngle;
    private double endAngle;
    private double angle;

    private RectF lowerBox;
    private RectF upperBox;

    private LabelFitter(DataLabelLayout label) 
    {
        this.label = label;
        // sector angle range
        double start, sweep;
        start = label.getStartAngle();
        sweep = label.getSweepAngle();

        // A negative sweep is turned into the same range running forward; e.g. start 90 and sweep
        // -30 become start 60 and sweep 30, ending at 90.
        if (sweep < 0) 
        {
            start += sweep;
            sweep = Math.abs(sweep);
        }

        startAngle = com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(start);

        angle = label.getMidAngle();
        endAngle = com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(startAngle + sweep);

        lowerBox = expandedBounds();
        upperBox = baseBounds();
    }

    /**
     * A fresh fitter is built per call, so no state carries over between labels; both outputs are
     * written even when the result is false.
     */
    static boolean fit(DataLabelLayout label, RefPointF lower, RefPointF upper) 
    {
        LabelFitter tmp;

        tmp = new LabelFitter(label);
        return tmp.tryFit(lower, upper);
    }

    private boolean tryFit(RefPointF lower,RefPointF upper) 
    {
        double offset, angle2, angle3;

        offset = computeOffset();

        angle2 = (angle - offset);
        lower.set(findTick(lowerBox, angle2));

        angle3 = (angle - offset);
        upper.set(findTick(upperBox, angle3));

        // Only the inner point is tested; the outer point is returned without a check.
        return isInside(label, lower.get());
    }

    private double computeOffset()
    {
        RectF region, pb;
        // pie shape
        pb = label.getPointBounds();
        // The offset applies only when areEqual, with 1.0 as its third argument, treats width and
        // height as equal; otherwise the plain mid angle is used.
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(pb.getWidth(), pb.getHeight(), 1.0))
            return 0;

        double[] angleRange;
        angleRange = new double[4];

        long tick;
        tick = findTick(lowerBox, angle);

        region = getRect(label, tick);
        // corner points
        long ul, bl, tr, br;
        ul = FixedPoint.pack(region.getX(), region.getY());
        bl = FixedPoint.pack(region.getX(), region.getBottom());
        tr = FixedPoint.pack(region.getRight(), region.getY());
        br = FixedPoint.pack(region.getRight(), region.getBottom());

        angleRange[0] = PieSeriesRenderer.computeAngle(ul, label.getPointPosition());
        angleRange[1] = PieSeriesRenderer.computeAngle(bl, label.getPointPosition());
        angleRange[2] = PieSeriesRenderer.computeAngle(tr, label.getPointPosition());
        angleRange[3] = PieSeriesRenderer.computeAngle(br, label.getPointPosition());

        double maxValue, minValue;
        double temp, temp2;
        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;

        // The corner angles are those of the label placed at the mid-angle point of the inner box.
        // minValue is the smallest signed gap from the start edge to any corner, and maxValue is
        // the largest signed gap from the end edge to any corner. Their mean is how far the label
        // leans off centre, and tryFit subtracts it from the mid angle.
        for (int i = 0; i < angleRange.length; i++) 
        {
            temp = angleDifference(startAngle, angleRange[i]);
            minValue = Math.min(minValue, temp);

            temp2 = angleDifference(endAngle, angleRange[i]);
            maxValue = Math.max(maxValue, temp2);
        }

        return (maxValue + minValue) / 2;
    }

    private RectF expandedBounds()
    {
        RectF lb, pb;
        lb = label.getLabelBounds();
        float gap = label.leaderGap();
        float subValue1 = lb.getWidth() * lb.getWidth();
        float subValue2 = lb.getHeight() * lb.getHeight();
        // The inset is the label diagonal plus half the leader gap; e.g. a 30 by 40 label with gap
        // 10 gives 50 + 5 = 55, so a round pie box loses 27.5 on each side.
        float value = (float)Math.sqrt(subValue1 + subValue2) + gap / 2;

        pb = label.getPointBounds();
        if (com.drarorel.tika.asp.words.internal.DoubleUtil.areEqual(pb.getWidth(), pb.getHeight(), 1.0))
        {
            return new RectF(pb.getLeft() + (value) / 2, pb.getTop() + (value ) / 2, pb.getWidth() - value, pb.getHeight() - value);
        }
        else
        {
            // For a non-round shape the horizontal inset is unchanged, while each vertical side
            // loses the label height plus the gap.
            return new RectF(pb.getLeft() + (value) / 2, pb.getTop() + (lb.getHeight() + gap), pb.getWidth() - value, pb.getHeight() - (lb.getHeight() + gap) * 2);
        }
    }

    private RectF baseBounds() 
    {
        RectF lb, pb;
        lb = label.getLabelBounds();

        pb = label.getPointBounds();
        float ww, hh;
        ww = lb.getWidth() + label.leaderGap() * 2;
        hh = lb.getHeight() + label.leaderGap() * 2;

        // Each side grows by half the label size plus one leader gap, because ww and hh already
        // hold twice the gap.
        return new RectF(pb.getLeft() - ww / 2, pb.getTop() - hh / 2, pb.getWidth() + ww, pb.getHeight() + hh);
    }

    private static boolean isInside(DataLabelLayout label, long tick) 
    {
        RectF lb;
        lb = getRect(label, tick);

        return allCornersInside(lb, label.getPointPosition(), label.getStartAngle(), label.getSweepAngle(),
        		label.getHalfLabelWidth(), label.getHalfLabelHeight());
    }

    private static RectF getRect(DataLabelLayout label, long tick) 
    {
        // The label is moved to the tick by the Transform from computeOffset, called with a zero
        // second argument.
        Transform t = label.computeOffset(tick, 0);
        return t.transformRect(label.getLabelBounds());
    }

    private static boolean allCornersInside(RectF bounds, long po,double angle, double sweep, float innerRadius,
            float outerRadius) 
    {
        long[] corners;
        corners = com.drarorel.tika.asp.words.internal.NodeUtils.corners(bounds);

        int i;
        i = 0;
        // Returns false at the first corner that fails the ring hit test; corners must hold at
        // least four points.
        if (!PieSeriesRenderer.hitTestSectorRing(corners[i++], po, angle, sweep, innerRadius, outerRadius, 0, 0))
            return false;

        if (!PieSeriesRenderer.hitTestSectorRing(corners[i++], po, angle, sweep, innerRadius, outerRadius, 0, 0))
            return false;

        if (!PieSeriesRenderer.hitTestSectorRing(corners[i++], po, angle, sweep, innerRadius, outerRadius, 0, 0))
            return false;

        if (!PieSeriesRenderer.hitTestSectorRing(corners[i], po, angle, sweep, innerRadius, outerRadius, 0, 0))
            return false;

        return true;
    }

    private static double angleDifference(double lineAngle, double angle2) 
    {
        lineAngle = com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(lineAngle);
        angle2 = com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(angle2);

        double cc, ccw;
        cc = com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(angle2 - lineAngle);
        ccw = com.drarorel.tika.asp.words.internal.DoubleUtil.normalizeDegrees(lineAngle - angle2);

        // Of the two normalized turns from lineAngle to angle2, the shorter is returned, negated
        // when it runs against the increasing direction, so results stay near zero for corners
        // close to the edge.
        return cc > ccw ? -ccw : cc;
    }

    private static long findTick(RectF bounds, double degrees) 
    {
        // The tick is the end point of an Arc over bounds swept from 0 to degrees, returned as a
        // packed long.
        Arc arc = new Arc(bounds, 0.0, degrees);
        return arc.getEndPoint();
    }
}
