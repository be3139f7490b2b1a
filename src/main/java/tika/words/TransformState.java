/*
 * Pairs the canvas a shape was rendered into with the bounds of that content, and rescales both
 * together so the canvas transform and the bounds share one coordinate space. TransformBuilder
 * creates it from the render output and may call applyOffset or setCellScale. It then always calls
 * applyEmuScale, and it finally replaces the bounds through setBounds.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;
import tika.words.internal.ScaleVisitor;

/**
 * Carries the active canvas and coordinate space while shape content is rendered.
 */
final class TransformState
{
    TransformState(Canvas2 output, Rect bounds)
    {
        this.output = output;
        this.bounds = bounds;
    }

    /** Scales the active transform state; the argument is not used, direction 1 is always applied.
     * @throws Exception */
    public final void applyEmuScale(int direction) throws Exception
    {
        // The canvas and the bounds get the same 12700-to-1 fraction through ScaleVisitor, so they
        // remain in step.
        new ScaleVisitor().scaleFraction(output, 12700, 1);
        bounds = ScaleVisitor.scaleRect(bounds, 12700, 1);
    }


    /** Applies a scale derived from the given packed size to the active transform state. */
    public final void applyOffset(long sizePoints)
    {
        // Each axis scales by the absolute target size over the current bounds size; e.g. bounds
        // of 200 by 100 and a size of (100, 100) give factors 0.5 and 1. The output canvas must
        // already have a transform, since multiply is called on it.
        final Matrix sd = createScaleMatrix(bounds, sizePoints);
        output.getTransform().multiply(sd, 1);
        bounds = transformBounds(bounds, sd);
    }

    /** Derives and applies a uniform scale from width and height values. */
    public final void setCellScale(float width, float height, long sizePoints) throws Exception
    {
		// The width and height form the left pair, which is compared against sizePoints.
		applyUniformScale(
				computeScaleRatio(PackedFloatPair.packFloats(width, height), sizePoints));
    }

    private void applyUniformScale(double ratio) throws Exception
	{
        new ScaleVisitor().scaleBy(output, ratio);
        bounds = ScaleVisitor.scaleRectBy(bounds, (float)ratio);
    }

    private static double computeScaleRatio(long left, long right)
    {
        // A zero or partly zero pair on either side leaves the scale at 1.
        if (PackedFloatPair.isZeroPacked(left) || MathUtil.isZero(Float.intBitsToFloat((int) left)) || MathUtil.isZero(PackedFloatPair.getY(left)))
        {
            return 1;
        }
        if (PackedFloatPair.isZeroPacked(right) || MathUtil.isZero(Float.intBitsToFloat((int) right)) || MathUtil.isZero(PackedFloatPair.getY(right)))
        {
            return 1;
        }

        double widthRatio = Float.intBitsToFloat((int) right) / Float.intBitsToFloat((int) left);
        double heightRatio = PackedFloatPair.getY(right) / PackedFloatPair.getY(left);
        // With positive heights this picks the smaller of the two ratios, so the content fits;
        // e.g. left (200, 100) and right (100, 100) give a width ratio of 0.5, and 0.5 × 100 = 50
        // < 100, so 0.5 is returned.
        if (widthRatio * PackedFloatPair.getY(left) < PackedFloatPair.getY(right))
            return widthRatio;
        return heightRatio;
    }

    private static Rect transformBounds(Rect bounds, Matrix matrix)
    {
        final long[] points = new long[2];
        // Only the top-left and bottom-right corners are mapped, which is exact for the scale-only
        // matrices built here; width and height are their differences and are not made positive.
        points[0] = PackedPoint.packFloats(bounds.getLeft(), bounds.getTop());
        points[1] = PackedPoint.packFloats(bounds.getRight(), bounds.getBottom());
        matrix.transformPoints(points);

        float width = Float.intBitsToFloat((int) points[1]) - Float.intBitsToFloat((int) points[0]);
        float height = PackedPoint.unpackY(points[1]) - PackedPoint.unpackY(points[0]);

        return new Rect(points[0], PackedFloatPair.packFloats(width, height));
    }

	private static Matrix createScaleMatrix(Rect bounds, long sizePoints)
	{
		// The matrix has only diagonal scale terms and no translation.
		return new Matrix((float) (CollectionUtil.abs(Float.intBitsToFloat((int) sizePoints))
				/ bounds.getWidth()), 0.0f, 0.0f,
				(float) (CollectionUtil.abs(PackedFloatPair.getY(sizePoints)) / bounds.getHeight()),
				0.0f, 0.0f);
	}

    public final Canvas2 getOutput() {
		return output;
	}

    public final Rect getBounds() {
		return bounds;
	}

    public final void setBounds(Rect value) {
		bounds = value;
	}
	
	private Canvas2 output;
	private Rect bounds;
}
