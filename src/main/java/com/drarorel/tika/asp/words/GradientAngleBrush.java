/*
 * Bends each visited shape along the first stop path: the whole shape is moved so its centre lands
 * on the path at a point set by its centre x, then turned to the path's direction there.
 * initialize measures that path's length and bounds once per render, and visitTable records the
 * current shape's bounds before its points are transformed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.BoundsMeasurer;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;

final class GradientAngleBrush extends GradientBrushBase {
    private boolean isUniform;

    private RectF endBounds;

    private float scale;

    private RectF shapeBounds;

    private BoundsCalculator2 boundsCalculator;

    @Override
    public final void visitTable(ShapeNode shape) throws Exception {
        // Set before the base visit, whose geometry walk calls transformPoint and reads these
        // bounds.
        this.shapeBounds = this.boundsCalculator.calculate((Drawable) shape);
        super.visitTable(shape);
    }

    @Override
    protected final long transformPoint(long pt) throws Exception {

        Subpath stop = this.stops[0];

        // Path length per unit of layout width; a 100-long path over a 200-wide layout gives 0.5.
        float f = this.scale / this.bounds.getWidth();
        float width = this.shapeBounds.getWidth();
        float height = this.shapeBounds.getHeight();

        // Centre of the current shape; the low 32 bits of a packed point hold its x as float bits.
        long offset = FixedPoint.pack((width) / 2 + this.shapeBounds.getX(), this.shapeBounds.getY() + height / 2);

        // A path longer than the layout shifts shapes by an x offset interpolated toward endBounds
        // and caps f at 1, instead of stretching them.
        if (f > 1F && !this.reversed) {
            float proportion = (this.scale - this.bounds.getWidth()) / (this.endBounds.getWidth() - this.bounds.getWidth());

            float xOffset = this.bounds.getX() - (this.bounds.getX() - this.endBounds.getX()) * proportion;
            long newOffset = FixedPoint.pack((Float.intBitsToFloat((int) offset) - xOffset), FixedPoint.getY(offset));

            offset = newOffset;
            f = 1F;
        }

        // Taken from the shape's centre x, not from pt, so all points of one shape share an
        // anchor: centre x 80, f 0.5 and length 100 give t 0.4.
        float t = Float.intBitsToFloat((int) offset) * f / this.scale;

        // Near the end the tangent is sampled backwards so the second sample stays on the path.
        int polarity = t < 0.999F ? 1 : -1;
        long point = interpolator.pointAt(stop, t);
        long nextPoint = interpolator.pointAt(stop, t + polarity * 0.001F);
        float normal = polarity * (FixedPoint.getY(point) - FixedPoint.getY(nextPoint));

        float d2 = Float.intBitsToFloat((int) point) - Float.intBitsToFloat((int) nextPoint);
        float angle = (float) Math.toDegrees((Math.atan(normal / (d2))));

        float d4 = Float.intBitsToFloat((int) point);
        float d5 = Float.intBitsToFloat((int) nextPoint);

        // atan only yields -90 to 90 degrees, so when the step runs toward smaller x the angle is
        // turned 180 to follow the path.
        if ((polarity * (d4 - d5)) > 0) {
            angle -= 180;
        }

        Transform transform = new Transform();

        // Puts the shape's centre x and the layout's middle y at the origin so scaling acts about
        // that anchor.
        transform.translate(-(this.shapeBounds.getX() + this.shapeBounds.getWidth() / 2), -(this.bounds.getY() + this.bounds.getHeight() / 2), 1);

        if (this.reversed) {
            transform.scale(f, f, 1);
            transform.translate(0, this.bounds.getHeight() / 2 * f, 1);
            transform.translate(Float.intBitsToFloat((int) point), FixedPoint.getY(point) - (this.bounds.getHeight() / 2 * f), 1);
        } else {
            float scaleFactor = 0.75F * f;
            transform.scale(scaleFactor, scaleFactor, 1);
            transform.translate(0, this.bounds.getY() + this.bounds.getHeight() / 2, 1);
            transform.translate(Float.intBitsToFloat((int) point), FixedPoint.getY(point) - (this.isUniform ? this.bounds.getY() : this.bounds.getBottom()), 1);
        }

        transform.rotateAt(angle, point, 1);
        return transform.transformPoint(pt);
    }

    @Override
    protected final void initialize() throws Exception {
        this.boundsCalculator = new BoundsCalculator2();
        this.scale = PathLengthCalculator.measureLength(stops[0]);
        this.endBounds = BoundsMeasurer.measureSubpath(stops[0]);

        // If the samples at t = 0, 0.5 and 1 are collinear, the non-reversed layout lifts shapes
        // by the top of bounds rather than its bottom.
        this.isUniform = isUniformColor(stops[0]);
    }

    private boolean isUniformColor(Subpath stop) throws Exception {
        long[] points = new long[3];

        for (int i = 0; i < points.length; i++) {
            float t = 0.5F * i;
            points[i] = interpolator.pointAt(stop, t);
        }
        return NodeUtils.areCollinear(points);
    }

}
