/*
 * Composes shape transforms into a chain. Each link pairs a source ShapeTransform with a target
 * made by copying it, and concatenate builds the next link from a new ShapeTransform and this
 * link's factors. Along the chain it carries a base offset matrix, a transformed offset set only
 * for Bounds targets, translate factors used as scale multipliers, and accumulated scale and
 * rotation. buildInverseMatrix and computeOffsetDelta turn these back into Transform matrices.
 * Points travel as packed longs: the low 32 bits hold the float bits of X, and Y is read through
 * FixedPoint.getY.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Pairs a source transform with a target created from it, and tracks the accumulated scale,
 * rotation and translation factors.
 */
final class ComposedShapeTransform
{
	ComposedShapeTransform()
	{
		this(new ShapeTransform());
	}

	private ComposedShapeTransform(ShapeTransform source)
	{
		this.source = source;
		target = source.copy();
	}

	final Transform computeOffsetDelta()
	{
		// The target center is mapped through the base offset and compared with the source center.
		long source = getSource().packCenter();
		long target = getTarget().packCenter();

		long offset = baseOffset.transformPoint(target);

		Transform result;
		result = new Transform();
		// Applied in turn, the two translations move by the mapped target centre minus the packed
		// source centre, then by the packed source centre minus getCenter, so together they come
		// to the mapped centre minus getCenter.
		result.translate(Float.intBitsToFloat((int) offset) - Float.intBitsToFloat((int) source),
				FixedPoint.getY(offset) - FixedPoint.getY(source));
		result.translate(Float.intBitsToFloat((int) source) - Float.intBitsToFloat((int) getSource().getCenter()),
				FixedPoint.getY(source) - FixedPoint.getY(getSource().getCenter()));
		return result;
	}

	/**
	  Builds the matrix that moves the source center to the origin, scales, optionally rotates and moves it back.
	  
	 *  @param useRotation If true, the returned matrix will take the rotation into account.
	 */
	final Transform buildInverseMatrix(float scaleFactorX, float scaleFactorY, boolean useRotation)
	{
		// scaleFactorX and scaleFactorY divide the center coordinates, so a zero factor gives
		// infinite or NaN translations.
		Transform result = new Transform();
		// Move the center of the source shape to the origin.
		float sx = Float.intBitsToFloat((int) getSource().getCenter());
		// Worked example: a source centre X of 10 with scaleFactorX 2 gives a first translation of
		// -5 on X, and with translateX 1.5 the following scale on X is 3.
		float sy = FixedPoint.getY(getSource().getCenter());
		// The low 32 bits of the packed center hold the float bits of X, and unpackY extracts Y.
		result.translate(-sx / scaleFactorX, -sy / scaleFactorY, 1);

		// Apply the translation factors scaled by the given factors.
		result.scale((float)(translateX * scaleFactorX), (float)(translateY * scaleFactorY), 1);

		// Scale the size of the shape around its center.
		result.scale((float) getScaleX(), (float) getScaleY(), 1);

		// Optionally rotate the shape around its center.
		if (useRotation)
			result.rotate((float) Math.toRadians(getRotation()), 1);

		// Move the shape back to its center.
		result.translate(sx, sy, 1);
		return result;
	}

	/**
	 * The order of these steps matters. applyBaseOffset reads the original translation factors.
	 * applySwappedOffset then replaces them, and updateGradientOffset depends on the new factors.
	 * applyFlip must run last because it builds from the target after it has been moved and
	 * scaled.
	 */
	final ComposedShapeTransform concatenate(ShapeTransform target)
	{
		ComposedShapeTransform result;
		// The given transform becomes the new link's source; the steps below move and scale the
		// target that the constructor derives from it.
		result = new ComposedShapeTransform(target);
		result.applyBaseOffset(this);
		result.applySwappedOffset(this);
		result.updateGradientOffset();
		result.applyFlip(this);

		return result;
	}

	/**
	 * Rotations from 45 to 135 and from 225 to 315 degrees swap the axes. For example, at 90
	 * degrees, translateX becomes original.translateY multiplied by the source scaleX.
	 */
	private void applySwappedOffset(ComposedShapeTransform original)
	{
		// If the shape is placed on the sides, its bounds rotation is 90 or 270 degrees, so the offsets are swapped.
		if (isNearVertical(getSource().getRotation()))
		{
			translateX = original.translateY * getSource().getScaleX();
			translateY = original.translateX * getSource().getScaleY();
		}
		else
		{
			// Otherwise each factor stays on its own axis, for example an original translateX of
			// 2.0 with a source scaleX of 0.5 gives 1.0.
			translateX = original.translateX * getSource().getScaleX();
			translateY = original.translateY * getSource().getScaleY();
		}
	}

	private void applyBaseOffset(ComposedShapeTransform original)
	{
		// Offset of the target coordinate space is applied and its translation adjusted so it does not translate the
		// center of the shape.
		long target = getTarget().packCenter();
		long offset = original.transformedOffset.transformPoint(target);
		// The target is shifted by the distance original.transformedOffset moves its centre, so
		// that matrix acts as a move of the whole shape.
		getTarget().offset(Float.intBitsToFloat((int) offset) - Float.intBitsToFloat((int) target),
				FixedPoint.getY(offset) - FixedPoint.getY(target));

		if (isNearVertical(getSource().getRotation()))
		{
			// The target is scaled by the original's translate factors, swapped on the same
			// near-vertical test as applySwappedOffset, so a source at 90 degrees takes translateY
			// on X.
			getTarget().scale(original.translateY, original.translateX);
		}
		else
		{
			getTarget().scale(original.translateX, original.translateY);
		}
	}

	private void applyFlip(ComposedShapeTransform original)
	{
		// Append the target matrix to a copy of the original base offset, then apply the source rotation and flip.
		Transform targetMatrix = getTarget().buildMatrix();
		// Each link's base offset combines the previous link's base offset with its own target
		// matrix, so it builds up along the chain and is what computeOffsetDelta maps through.
		baseOffset = original.baseOffset.copy();
		baseOffset.multiply(targetMatrix, 0);

		int flipOrientation = getSource().getFlipOrientation();
		// 1 flips horizontally, 2 flips vertically and 3 flips both. Any other value flips
		// neither.
		boolean flipH = flipOrientation == 1 || flipOrientation == 3;
		// The rotation set next adds the source rotation times both original scales, so it turns
		// the other way when exactly one of them is negative: 30 plus 45 with scales 1 and -1
		// gives -15.
		boolean flipV = flipOrientation == 2 || flipOrientation == 3;
		// Flipping negates the scale values.
		setRotation(original.rotation + getSource().getRotation().getDegrees() * original.scaleX * original.scaleY);
		// Scale signs accumulate along the chain: a horizontal flip on an original scaleX of -1
		// gives 1, so two flips cancel.
		setScaleX(original.scaleX * (flipH ? -1 : 1));
		setScaleY(original.scaleY * (flipV ? -1 : 1));
	}

	private void updateGradientOffset()
	{
		// Targets that are not Bounds keep their previous transformedOffset. When the target is a
		// Bounds, the source must be one too, or the cast below throws ClassCastException.
		if (!(getTarget() instanceof Bounds))
			return;
		
		Bounds targetBounds = (Bounds) getTarget();
		Bounds sourceBounds = (Bounds) getSource();

		long targetPosition = targetBounds.packedPosition();
		long sourcePosition = sourceBounds.packedPosition();
		
		float tdx = Float.intBitsToFloat((int) targetPosition)
				- Float.intBitsToFloat((int) sourcePosition);
		float tdy = FixedPoint.getY(targetBounds.packedPosition())
				- FixedPoint.getY(sourceBounds.packedPosition());

		// translateX and translateY here are the values applySwappedOffset has just set for this
		// link.
		transformedOffset = targetBounds.toTransform(translateX, translateY);
		transformedOffset.translate(tdx, tdy, 0);

		targetBounds.release();
	}

	/**
	  Scale of the width of the shape versus source shape. Values smaller than 1 shrink the shape while
	  values greater than 1 increase its size.
	  
	 */
	final double getScaleX()
	{
		return scaleX;
	}

	final void setScaleX(double value)
	{
		scaleX = value;
	}

	private double scaleX = 1.0;
	/**
	  Scale of the height of the shape versus source shape. Values smaller than 1 shrink the shape while
	  values greater than 1 increase its size.
	  
	 */
	final double getScaleY()
	{
		return scaleY;
	}

	final void setScaleY(double value)
	{
		scaleY = value;
	}

	private double scaleY = 1.0;
	/**
	 * Carried from link to link: applyFlip rebuilds it from the previous link's, and
	 * computeOffsetDelta maps the target centre through it.
	 */
	private Transform baseOffset = new Transform();
	/**
	 * Replaced only by updateGradientOffset when the target is a Bounds, and read by the next
	 * link's applyBaseOffset.
	 */
	private Transform transformedOffset = new Transform();

	private ShapeTransform source;
	/**
	 * Created on first access, so this never returns null.
	 */
	private ShapeTransform getSource()
	{
		if (source == null)
			source = new ShapeTransform();
		return source;
	}

	final double getRotation()
	{
		return rotation;
	}

	final void setRotation(double value)
	{
		rotation = value;
	}

	/**
	 * Accumulated rotation in degrees; only buildInverseMatrix converts it to radians.
	 */
	private double rotation;
	private ShapeTransform target;
	/**
	 * Created on first access, so this never returns null.
	 */
	private ShapeTransform getTarget()
	{
		if (target == null)
			target = new ShapeTransform();
		return target;
	}

	/**
	 * These factors start at 1.0 because they are used as scale multipliers, so the default leaves
	 * the size unchanged.
	 */
	private double translateX = 1.0;
	private double translateY = 1.0;

	/**
	 * Both ranges include their lower bound and exclude their upper bound. Angles below 0 or at
	 * 360 and above never count as near vertical.
	 */
	private static boolean isNearVertical(Angle rotation)
	{
		double angle = rotation.getDegrees();
		return angle >= 45.0 && angle < 135.0 || angle >= 225.0 && angle < 315.0;
	}
}
