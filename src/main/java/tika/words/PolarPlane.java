/*
 * Lays out a circular chart. The axis held in plane sets the angle, in steps of 360 divided by its
 * division count starting from -90 degrees, and the secondary axis sets the distance from the
 * center. computeExtents sizes the four margins so the labels of plane fit around the circle,
 * clampBounds centers it, and getCount derives the center from those margins. pointAt turns a
 * value pair into a canvas point as the end of an arc, and the spoke, ring and label builders all
 * go through it. Bar width and Z-axis queries throw UnsupportedOperationException.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.Canvas2;
import tika.words.internal.MathUtil;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class PolarPlane extends AbstractChartPlane {
    PolarPlane(ChartAxes axes, RenderContext3 context, Rect bounds, boolean disabled) {
        super(axes.getPrimaryAxis(), axes.getCategoryAxis(), context, bounds, disabled);
    }

    @Override
    public final void prepare() throws Exception {
        updateBounds();
    }

    /**
     * swapped decides which argument counts as radial; NaN on either is replaced by 0 before the
     * axis minimum is subtracted.
     */
    @Override
    public final long computeY(double major, double minor, boolean z) throws Exception {

        double radial = swapped ? major : minor;
        double angular = swapped ? minor : major;

        if (Double.isNaN(radial)) {
            radial = 0.0;
        }

        if (Double.isNaN(angular)) {
            angular = 0.0;
        }

        return pointAt(radial, angular);
    }

    /**
     * The value named radial drives the sweep angle and the one named angular drives the distance,
     * each taken as an offset from its axis minimum. Example: 8 divisions give a 45 degree step,
     * so r=2 ends 90 degrees past the -90 start.
     */
    private long pointAt(double radial, double angular) throws Exception {
        double r = radial - plane.getAxisOptions().getMinimum();
        double a;

        // A zero distance, or a non-positive one on a logarithmic axis, returns the center without
        // building an arc.
        if (MathUtil.isZero(a = angular - secondaryAxis.getAxisOptions().getMinimum())) {
            return getCount();
        }

        if (secondaryAxis.isLogarithmic() && a <= 0.0) {
            return getCount();
        }

        var startAngle = -90.0;
        float sweep = (float) r * getAngleStep();
        float x;

        // x is the arc's radius, derived from the distance with the per-division length
        // getAxisStep; the rect below is the square of side 2x around the center.
        x = toRadius(a, getAxisStep(), secondaryAxis);
        var center = getCount();

        // A packed point keeps the x coordinate as float bits in its low 32 bits.
        var rect = new Rect(Float.intBitsToFloat((int) center) - x,
                PackedPoint.unpackY(center) - x, 2.0F * x,
                x * 2.0F);
        var arc = new ArcDescriptor(rect, startAngle, sweep);

        return arc.getEndPoint();
    }

    @Override
    public final long getCount() {
        return PackedPoint.packFloats(leftMargin + getScaleX() / 2.0F, topMargin + getScaleY() / 2.0F);
    }

    @Override
    public final float measure(int series, int seg, int ordinateField) {
        throw new UnsupportedOperationException("Getting bar width is not supported for this type of plane.");
    }

    /**
     * For each major point of plane, draws a spoke from the center to the point at the secondary
     * maximum and labels it through drawPoint.
     */
    @Override
    protected final Canvas2 buildPrimaryLayout() throws Exception {
        var origin = getCount();
        var path = context.pointAt(3);
        var majorPoints = plane.getAxisOptions().getMajorPoints();

        for (var r : majorPoints) {
            var p = pointAt(r.getValue(), secondaryAxis.getAxisOptions().getMaximum());
            drawShape(origin, p, secondaryAxis.getLabelMeasure(), context.pointAt(3), secondaryAxis.getScalingOptions());
            drawPoint(r, false);
        }

        return path;
    }

    @Override
    protected final Canvas2 buildSecondaryLayout() throws Exception {
        var origin = context.pointAt(3);

        // Only every getLabelInterval()-th ring value, starting with the first, gets a label.
        for(var i = 0; i < secondaryAxis.getAxisOptions().getMajorPoints().length; ++i) {
            if (i % getLabelInterval() == 0) {
                drawPoint(secondaryAxis.getAxisOptions().getMajorPoints()[i], true);
            }
        }

        return origin;
    }

    @Override
    protected final void drawPointImpl(DataPoint fp, boolean isRangeAxis) throws Exception {
        // Labels whose text is #N/A are skipped.
        if ("#N/A".equals(fp.getText())) return;

        var axis = isRangeAxis ? secondaryAxis : plane;
        // Range labels sit at their value's distance on the angle of plane's maximum; other labels
        // sit on the outer ring at their value's angle.
        var v = pointAt(isRangeAxis ? plane.getAxisOptions().getMaximum() : fp.getValue(), isRangeAxis ? fp.getValue() : secondaryAxis.getAxisOptions().getMaximum());
        TextFitResult layout = NodeUtils.layoutText(fp, context.getExtent(), axis.getTextFormatting(), axis.getScalingOptions(), this.context);
        // Range labels go left of the point by their width plus the label offset and are centered
        // vertically.
        if (isRangeAxis) {
            v = PackedPoint.packFloats(Float.intBitsToFloat((int) v) - (layout.getBounds().getWidth() + secondaryAxis.getLabelOffsetPoints()), PackedPoint.unpackY(v) - layout.getBounds().getHeight() / 2.0F);
        } else {
            // b is the label angle in degrees, and the label is pushed away from the circle:
            // centered above at 0, to the right within (0,180), centered below at 180, to the left
            // within (180,360). At 360 or beyond the point is left unadjusted.
            var b = (float) (fp.getValue() - plane.getAxisOptions().getMinimum()) * getAngleStep();
            if (MathUtil.isEqual((double) b, 0.0)) {
                v = PackedPoint.packFloats(Float.intBitsToFloat((int) v) - layout.getBounds().getWidth() / 2.0F, PackedPoint.unpackY(v) - (layout.getBounds().getHeight() + plane.getLabelOffsetPoints()));
            } else if (b > 0.0F && b < 180.0F) {
                v = PackedPoint.packFloats(Float.intBitsToFloat((int) v) + plane.getLabelOffsetPoints(), PackedPoint.unpackY(v) - layout.getBounds().getHeight() / 2.0F);
            } else if (MathUtil.isEqual((double) b, 180.0)) {
                v = PackedPoint.packFloats(Float.intBitsToFloat((int) v) - layout.getBounds().getWidth() / 2.0F, PackedPoint.unpackY(v) + plane.getLabelOffsetPoints());
            } else if (b > 180.0F && b < 360.0F) {
                v = PackedPoint.packFloats(Float.intBitsToFloat((int) v) - layout.getBounds().getWidth() - plane.getLabelOffsetPoints(), PackedPoint.unpackY(v) - layout.getBounds().getHeight() / 2.0F);
            }
        }

        // The laid-out path is moved to the computed position and added to context.pointAt(21).
        var mat = layout.getPath().getMatrix();
        mat.translate(Float.intBitsToFloat((int) v), PackedPoint.unpackY(v));
        context.pointAt(21).addPath(layout.getPath());
    }

    @Override
    protected final void renderFront() {
    }

    @Override
    protected final void renderBack() throws Exception {
        // Minor rings are built before major ones, each only when its gridlines are configured.
        if (secondaryAxis.getMinorGridlines() != null) {
            plotSeries(false);
        }

        if (secondaryAxis.getMajorGridlines() != null) {
            plotSeries(true);
        }

    }

    /**
     * Each ring value yields one point per major point of plane at that distance, so a ring is the
     * sequence of its crossings with the spokes, passed to drawRanges.
     */
    private void plotSeries(boolean isMajor) throws Exception {
        var majorPoints = isMajor ? secondaryAxis.getAxisOptions().getMajorPoints() : secondaryAxis.getAxisOptions().getMinorPoints();
        var format = isMajor ? secondaryAxis.getMajorGridlines().getLineFormat() : secondaryAxis.getMinorGridlines().getLineFormat();

        for(var r : majorPoints) {
            var points = new long[plane.getAxisOptions().getMajorPoints().length];

            for(var i = 0; i < plane.getAxisOptions().getMajorPoints().length; ++i) {
                points[i] = pointAt(plane.getAxisOptions().getMajorPoints()[i].getValue(), r.getValue());
            }

            drawRanges(points, format, isMajor);
        }

    }

    @Override
    protected final void computeExtents() throws Exception {
        // topMargin starts at one label line plus the label offset; the other margins only grow
        // from their current values through Math.max.
        topMargin = plane.getLineSpacing() + plane.getLabelOffsetPoints();
        DataPoint[] majorPoints = plane.getAxisOptions().getMajorPoints();

        for (DataPoint fp : majorPoints) {
            float f = (float) (fp.getValue() - plane.getAxisOptions().getMinimum()) * getAngleStep();
            double b = MathUtil.toRadians(f);
            TextFitResult layout = NodeUtils.layoutText(fp, context.getExtent(), plane.getTextFormatting(), plane.getScalingOptions(), this.context);
            float offset = layout.getBounds().getWidth() + plane.getLabelOffsetPoints();
            // Labels at 0 or 180 degrees are centered on their spoke, so each side needs half the
            // label width beyond the radius.
            if (f == 0.0F || f == 180.0F) {
                leftMargin = Math.max(leftMargin, offset / 2.0F - getRadius());
                rightMargin = Math.max(rightMargin, offset / 2.0F - getRadius());
            }

            // Subtracts the horizontal room between the spoke end and the circle's side: at 90
            // degrees nothing is subtracted and the full width goes to rightMargin, and at 45
            // degrees with radius 100 about 29.3 is subtracted.
            offset -= getRadius() - Math.abs((float) Math.sin(b)) * getRadius();
            if (f > 0.0F && f < 180.0F) {
                rightMargin = Math.max(rightMargin, offset);
            } else if (f > 180.0F && f < 360.0F) {
                leftMargin = Math.max(leftMargin, offset);
            }

            // radius plus cos b times radius is the label point's drop from the top of the circle,
            // so at 180 degrees it is 0 and bottomMargin becomes at least topMargin.
            offset = topMargin - (getRadius() + (float) Math.cos(b) * getRadius());
            bottomMargin = Math.max(bottomMargin, offset);
        }

        clampBounds();
    }

    /**
     * All margins reset to 0 when there is no room for a circle. Then, if both margins on an axis
     * are below half the spare space, both take that half and the circle is centered: width 300
     * and radius 100 give mx=50, so margins 20 and 30 both become 50.
     */
    private void clampBounds() {
        if (getRadius() <= 0.0F) {
            leftMargin = rightMargin = topMargin = bottomMargin = 0.0F;
        }

        float mx = (bounds.getWidth() - 2.0F * getRadius()) / 2.0F;
        float my = (bounds.getHeight() - 2.0F * getRadius()) / 2.0F;
        if (leftMargin < mx && rightMargin < mx) {
            rightMargin = leftMargin = mx;
        }

        if (topMargin < my && bottomMargin < my) {
            bottomMargin = topMargin = my;
        }

    }

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final int getRowCount() {
        return secondaryAxis.getScaling().getOrientation();
    }

    @Override
    public final int getIndex() {
        throw new UnsupportedOperationException("Z axis is not available for polar plane.");
    }

    @Override
    public final DataPoint[] getSegments() throws Exception {
        return secondaryAxis.getAxisOptions().getMajorPoints();
    }

    @Override
    public final float getMinValue() {
        throw new UnsupportedOperationException("Z axis is not available for polar plane.");
    }

    @Override
    public final float getMaxValue() {
        throw new UnsupportedOperationException("Z axis is not available for polar plane.");
    }

    /**
     * Half the smaller scale, so the circle fits in both directions.
     */
    private float getRadius() {
        return getScaleX() > getScaleY() ? getScaleY() / 2.0F : getScaleX() / 2.0F;
    }

    /**
     * Gap between neighbouring rings: radius 100 with 5 major points gives 100/4 = 25.
     */
    private float getRingSpacing() throws Exception {
        return getRadius() / (float) (secondaryAxis.getAxisOptions().getMajorPoints().length - 1);
    }

    private int getLabelInterval() throws Exception {
        return ChartRenderUtil.measureLineCount(getRingSpacing(), secondaryAxis.getTextFormatting(), context);
    }

    /**
     * Length of one secondary-axis division along the radius.
     */
    private float getAxisStep() throws Exception {
        return getRadius() / (float) secondaryAxis.getAxisOptions().getDivisionCount();
    }

    /**
     * Degrees per division of plane's axis: 8 divisions give 45.
     */
    private float getAngleStep() throws Exception {
        return 360.0F / (float) plane.getAxisOptions().getDivisionCount();
    }
}
