/*
 * Resizes a drawing canvas and keeps an approximate bounding rectangle in step with it. Each
 * public operation changes the canvas, through a ScalingVisitor or by multiplying a matrix into
 * its transform, and then maps the stored bounds the same way. Sizes travel as longs that pack two
 * floats: X is read from the low 32 bits and Y through FloatUtil.unpackY.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ScalingVisitor;
import com.drarorel.tika.asp.words.internal.Transform;

final class ImageTransform {

    private DrawCanvas source;
    /**
     * Approximate bounds of source; every scaling operation replaces it so it keeps matching the
     * canvas.
     */
    private RectF bounds;

    ImageTransform(DrawCanvas node, RectF approxBounds) {
        this.source = node;
        this.bounds = approxBounds;
    }

    public final void rescale(int factor) throws Exception {
        // 12700 EMUs per point
        new ScalingVisitor().scale(this.source, 12700, 1);
        this.bounds = ScalingVisitor.scaleRect(this.bounds, 12700, 1);
    }

    public final void applyTransform(long param) {
        Transform delta = buildScaleMatrix(bounds, param);
        // The scale-only matrix is multiplied into the canvas's existing transform, and
        // transformBounds then maps the bounds with that same matrix.
        this.source.getTransform().multiply(delta, 1);
        this.bounds = transformBounds(this.bounds, delta);
    }

    public final void scaleBy(float delta, float fill, long param) throws Exception {
        // The two floats are packed into one size so computeScale can fit it into the target size
        // param.
        long asize = FloatUtil.packFloats(delta, fill);
        double lambda = computeScale(asize, param);
        scaleUniform(lambda);
    }

    private void scaleUniform(double lambda) throws Exception {
        new ScalingVisitor().scale(this.source, lambda);
        this.bounds = ScalingVisitor.scaleRect(this.bounds, (float)lambda);
    }

    // Uniform factor that fits size asize into size bsize; 1.0 for empty or zero sizes
    private static double computeScale(long asize, long bsize) {
        if (FloatUtil.isZeroPacked(asize) || 
            DoubleUtil.isZero((double)Float.intBitsToFloat((int)asize)) ||
            DoubleUtil.isZero((double)FloatUtil.unpackY(asize)))
            return 1.0;
        if (FloatUtil.isZeroPacked(bsize) ||
            DoubleUtil.isZero((double)Float.intBitsToFloat((int)bsize)) ||
            DoubleUtil.isZero((double)FloatUtil.unpackY(bsize)))
            return 1.0;
        double scaleX = (double)(Float.intBitsToFloat((int)bsize) / Float.intBitsToFloat((int)asize));
        double scaleY = (double)(FloatUtil.unpackY(bsize) / FloatUtil.unpackY(asize));
        // Picks the factor that keeps both axes inside the target. For asize (100, 50) into bsize
        // (200, 200), scaleX is 2 and scaleY is 4; 2 times 50 is 100, which is under 200, so 2 is
        // returned and the scaled size (200, 100) fits.
        return ((scaleX * (double)FloatUtil.unpackY(asize)) < (double)FloatUtil.unpackY(bsize)) ? scaleX : scaleY;
    }

    private static RectF transformBounds(RectF bounds, Transform matrix) {
        long[] offsets = new long[] {
            FixedPoint.pack(bounds.getX(), bounds.getY()),
            FixedPoint.pack(bounds.getRight(), bounds.getBottom())
        };
        // Maps the top-left and bottom-right corners; the new rectangle starts at the mapped
        // top-left, and its size is the difference of the two mapped corners.
        matrix.transformPoints(offsets);
        var width  = Float.intBitsToFloat((int)offsets[1]) - Float.intBitsToFloat((int)offsets[0]);
        var height = FixedPoint.getY(offsets[1]) - FixedPoint.getY(offsets[0]);
        return new RectF(offsets[0], FloatUtil.packFloats(width, height));
    }

    private static Transform buildScaleMatrix(RectF sourceBounds, long scaledSize) {
        // The target size goes through NodeUtils.pixelToPoint (pixels to points) before dividing; a zero source width
        // or height gives an infinite or NaN factor.
        double scaleX = NodeUtils.pixelToPoint(Float.intBitsToFloat((int)scaledSize)) / sourceBounds.getWidth();
        double scaleY = NodeUtils.pixelToPoint(FloatUtil.unpackY(scaledSize)) / sourceBounds.getHeight();
        // There are no translation or shear terms, so the matrix only stretches each axis about
        // the origin.
        return new Transform((float)scaleX, 0.0f, 0.0f, (float)scaleY, 0.0f, 0.0f);
    }

    public final DrawCanvas getSource() {
        return this.source;
    }

    public final RectF getBounds() {
        return this.bounds;
    }
    public final void setBounds(RectF bounds) {
        this.bounds = bounds;
    }
}
