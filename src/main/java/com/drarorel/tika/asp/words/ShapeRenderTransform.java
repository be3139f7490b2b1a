/*
 * Builds the affine transforms used to draw a Shape inside its parent's coordinate space. The
 * constructor records the packed size, the parent's ScaleTransform factors and angle (with the
 * factors swapped for quarter turns), the wrap distances and a size reduced for extrusion.
 * computeLayout then builds mTransform and its rotation-snapped twin mRotatedTransform, and
 * computeScaleBase and computeScaleFactor derive packed scale values. adjustPoint and adjustPoints
 * shift overflowing points by the fit offset and map them through one of the two transforms.
 * buildTransform fits the adjusted frame to a render target, and the static builders make
 * standalone transforms without an instance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PackedPoint;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

final class ShapeRenderTransform
{
	ShapeRenderTransform(Shape shape, long size, ScaleTransform scaleTransform)
	{
		mShape = shape;

		// A packed size of zero means no size was given, so the shape's own packed size is used
		// instead.
		if (FloatUtil.isZeroPacked(size))
			size = mShape.getSizePacked();

		mSize = size;

		// mBaseTransform is kept for computeOffset, which maps the shape's center through it.
		mBaseTransform = scaleTransform.getBase();
		mScaling = scaleTransform;

		// Quarter-turn shapes get their scale coefficients swapped because the scale is applied in
		// the shape's own frame, before rotation.
		long scaleSize = computeScaleSize(shape, scaleTransform.getScaleX(), scaleTransform.getScaleY());
		// The packed long holds X or width as float bits in its low 32 bits; the getY and
		// getHeight helpers read the other half.
		mScaleX = Float.intBitsToFloat((int) scaleSize);
		mScaleY = FloatUtil.unpackY(scaleSize);
		mAngle = scaleTransform.getAngle();

		// The fit mode and offset start neutral, and computeLayout changes them only when the
		// shape has wrap distances. mTransform stays null until computeLayout builds it.
		mFitMode = FORMATTING_FIT_MODE_NONE;
		mFitOffset = 0;
		mTransform = null;

		mWrapDistanceTop = shape.getWrapDistanceTop();
		mWrapDistanceBottom = shape.getWrapDistanceBottom();

		// With extrusion, the rotated twin is scaled from a size reduced by the shape bounds;
		// otherwise both transforms use the same size.
		if (shape.hasExtrusion())
			mExtrudedSize = insetByFlags(shape, mSize);
		else
			mExtrudedSize = mSize;

		// computeLayout needs mSize, mExtrudedSize, the wrap distances, mScaleX, mScaleY, mAngle
		// and mBaseTransform, so they must be set first; it also sets mFitMode and mFitOffset.
		computeLayout();

		// computeScaleFactor divides by mScaleBase, so the base must be computed first.
		computeScaleBase();
		computeScaleFactor();
	}

	/**
	 * Unlike adjustOverflow, which uses mFitOffset, this shifts a flagged axis by the packed scale
	 * factor minus the resolved size. For example, a factor X of 1.5 and a resolved width of 100
	 * move X by -98.5.
	 */
	final long adjustForOverflow(long point, OverflowFlags flags)
	{
		float x = Float.intBitsToFloat((int) point);
		float y = PackedPoint.getY(point);
		long scaleFactor = mScaleFactor;

		// Without wrap distances the point is returned unchanged.
		if (mWrapDistanceTop != 0 || mWrapDistanceBottom != 0)
		{
			if (flags.getOverflowWidth())
				x += Float.intBitsToFloat((int) scaleFactor) - mShape.getResolvedWidth();

			if (flags.getOverflowHeight())
				y += FloatUtil.unpackY(scaleFactor) - mShape.getResolvedHeight();
		}

		return PackedPoint.pack(x, y);
	}

	final long getScaleBase()
	{
		return mScaleBase;
	}

	final long getScaleFactor()
	{
		return mScaleFactor;
	}

	// Scales the shape size by the scale coefficients.
	private void computeScaleBase()
	{
		// For example, coefficients 2 and 0.5 on a 100 by 40 size give a base of 200 by 20.
		mScaleBase = FloatUtil.packFloats(
				mScaleX * Float.intBitsToFloat((int) mSize),
				mScaleY * FloatUtil.unpackY(mSize));
	}

	// Ratio of the scale base to the scaled size when the shape has wrap distances, else the resolved size.
	private void computeScaleFactor()
	{
		// Without wrap distances, the factor is just the resolved width and height as floats.
		float baseScaleX = getShape().getResolvedWidth();
		float baseScaleY = getShape().getResolvedHeight();

		boolean hasWrap = mWrapDistanceTop != 0 || mWrapDistanceBottom != 0;

		if (hasWrap)
		{
			// For example, a base of 200 by 20 over a scaled size of 2 by 2 gives a factor of 100
			// by 10.
			long scaledSize = computeScaledSize();
			baseScaleX = Float.intBitsToFloat((int) mScaleBase) / Float.intBitsToFloat((int) scaledSize);
			baseScaleY = FloatUtil.unpackY(mScaleBase) / PackedPoint.getY(scaledSize);
		}

		mScaleFactor = FloatUtil.packFloats(baseScaleX, baseScaleY);
	}

	// Swaps the scale coefficients for shapes rotated by a quarter turn.
	static long computeScaleSize(ShapeBase shapeBase, float scaleX, float scaleY)
	{
		// The rotation is first snapped to the nearest quarter turn, so 80 degrees counts as a
		// quarter turn and 40 does not.
		if (isQuarterTurn((float) shapeBase.getRotation()))
			return FloatUtil.packFloats(scaleY, scaleX);

		return FloatUtil.packFloats(scaleX, scaleY);
	}

	// Swaps width and height for shapes rotated by a quarter turn.
	static long swapIfQuarterTurn(ShapeBase shapeBase, long size)
	{
		// Uses the same snapping rule as computeScaleSize: the width becomes the height and the
		// height becomes the width.
		if (isQuarterTurn((float) shapeBase.getRotation()))
		{
			float height = FloatUtil.unpackY(size);
			return FloatUtil.packFloats(height, Float.intBitsToFloat((int) size));
		}

		return size;
	}

	/**
	 * True if the specified rotation angle is 90 or -90 (or more, like 270).
	 */
	static boolean isQuarterTurn(float angle90)
	{
		// 100 degrees rounds to 90, which is one quarter turn and odd, so the result is true; 180
		// is two quarter turns and gives false.
		int angle360 = (int) normalizeAngle(angle90);
		// 270 is three quarter turns, an odd count, so the result is true. 0 and 180 give false.
		int angle90Count = angle360 / 90;
		return (angle90Count % 2) != 0;
	}

	// Rounds the angle to the nearest multiple of 90 degrees and normalizes the result.
	static float normalizeAngle(float angle90)
	{
		// Adding 45 before the integer division rounds to the nearest quarter turn. For example,
		// 100 gives 145 / 90 = 1, which is 90, and 44 gives 0.
		int quarterTurns = (int) (NodeUtils.normalizeAngle(angle90) + 45.0) / 90;
		// A value that rounds up to four quarter turns, such as 350, gives 360 just before this
		// second normalization.
		return (float) NodeUtils.normalizeAngle(quarterTurns * 90.0f);
	}

	final long computeScaledSize()
	{
		return computeScale(getShape(), mSize, mScaleX, mScaleY);
	}

	private static long computeScale(ShapeBase shapeBase, long size, float scaleX, float scaleY)
	{
		// The ratios are the packed size over the resolved size. A zero resolved width or height
		// makes a ratio infinite, or NaN when the size is also zero.
		int width = shapeBase.getResolvedWidth();
		int height = shapeBase.getResolvedHeight();

		float resScaleX = Float.intBitsToFloat((int) size) / width;
		float resScaleY = FloatUtil.unpackY(size) / height;

		if (shapeBase instanceof Shape)
		{
			Shape shape = (Shape) shapeBase;
			if (shape.getWrapDistanceTop() != 0 || shape.getWrapDistanceBottom() != 0)
			{
				// With wrap distances the smaller ratio is used on both axes, so 200x100 over a
				// 100x100 resolved size gives 1 and 1, not 2 and 1.
				float scale = Math.min(resScaleX, resScaleY);
				resScaleX = scale;
				resScaleY = scale;
			}
		}

		// The parent's coefficients are applied after the uniform step. A 200 by 100 size over 100
		// by 100, with wrap distances and coefficients 2 and 3, gives 2 by 3.
		resScaleX *= scaleX;
		resScaleY *= scaleY;

		// A zero ratio becomes 1 so that computeScaleFactor never divides by zero.
		if (resScaleX == 0.0f)
			resScaleX = 1.0f;

		if (resScaleY == 0.0f)
			resScaleY = 1.0f;

		return PackedPoint.pack(resScaleX, resScaleY);
	}

	/**
	 * Works on the array in place. When a fit mode is set, each point is first shifted by
	 * adjustOverflow. The whole array then goes through mRotatedTransform when targetShape is
	 * true, or mTransform otherwise. flags must be at least as long as points.
	 */
	final void adjustPoints(long[] points, OverflowFlags[] flags, boolean targetShape)
	{
		// A fit mode is set only when the shape has wrap distances. Then only the points flagged
		// as overflowing on the fit axis move, by mFitOffset.
		if (hasFitMode())
		{
			for (int i = 0; i < points.length; i++)
				points[i] = adjustOverflow(points[i], flags[i]);
		}

		selectTransform(targetShape).transformPoints(points);
	}

	/**
	 * The single-point form of adjustPoints, which returns the transformed point.
	 */
	final long adjustPoint(long point, OverflowFlags flags, boolean targetShape)
	{
		if (hasFitMode())
			point = adjustOverflow(point, flags);

		return selectTransform(targetShape).transformPoint(point);
	}

	private long adjustOverflow(long point, OverflowFlags flags)
	{
		float x = Float.intBitsToFloat((int) point);
		float y = PackedPoint.getY(point);

		// adjustOverflow is called only when a fit mode is set, so the else branch always means
		// vertical mode.
		if (mFitMode == FORMATTING_FIT_MODE_HORIZONTAL)
		{
			if (flags.getOverflowWidth())
				x += mFitOffset;
		}
		else
		{
			if (flags.getOverflowHeight())
				y += mFitOffset;
		}

		return PackedPoint.pack(x, y);
	}

	private com.drarorel.tika.asp.words.internal.Transform selectTransform(boolean targetShape)
	{
		return targetShape ? mRotatedTransform : mTransform;
	}

	final Transform buildTransform(long renderTargetSize, boolean isMetafileTarget)
	{
		// These are the four corners of the resolved frame; 0 packs the point (0, 0).
		long[] points = {0, PackedPoint.pack(getShape().getResolvedWidth(), 0.0f),
			PackedPoint.pack(getShape().getResolvedWidth(), getShape().getResolvedHeight()),
			PackedPoint.pack(0.0f, getShape().getResolvedHeight())};
		// The flags come from OverflowCalculator using the shape's wrap distances. false selects
		// mTransform, so the corners go through the transform that is not snapped to a quarter
		// turn.
		adjustPoints(points,
				OverflowCalculator.computeFlags(points, getShape().getWrapDistanceTop(), getShape().getWrapDistanceBottom()), false);

		RectF bounds = NodeUtils.getBounds(points);

		// The translation starts from the top-left corner of the adjusted bounds.
		float width = bounds.getLeft();
		float height = bounds.getTop();
		float maxWidth = bounds.getWidth();
		float maxHeight = bounds.getHeight();

		// A hidden shape takes its extent from mSize mapped to page coordinates, not from the
		// transformed corners.
		if (getShape().isHidden())
		{
			RectF docBounds = getShape().transformBoundsToPage(new RectF(0.0f, 0.0f, Float.intBitsToFloat((int) mSize), FloatUtil.unpackY(mSize)));
			maxWidth = docBounds.getWidth();
			maxHeight = docBounds.getHeight();
		}

		// The render target size is packed as two integers.
		float offsetUpToScaleX = maxWidth / (int) renderTargetSize;
		// The render target size packs two integers, not floats: width in the low 32 bits and
		// height in the high 32 bits. A zero half gives an infinite factor.
		float offsetUpToScaleY = maxHeight / (int) (renderTargetSize >>> 32);

		// Keep the aspect ratio.
		if (isMetafileTarget)
		{
			// For metafile targets both axes take the larger factor, so the content shrinks
			// uniformly to fit.
			if (offsetUpToScaleX > offsetUpToScaleY)
				offsetUpToScaleY = offsetUpToScaleX;
			else
				offsetUpToScaleX = offsetUpToScaleY;
		}

		// By this point, a 400 by 300 extent against a 200 by 100 target has given factors 2 and
		// 3, and a metafile target has raised both to 3.
		Transform transform = new Transform();
		transform.scale(offsetUpToScaleX, offsetUpToScaleY, 0);

		// The angle is the parent's angle plus the shape's own rotation. Only a hidden shape with
		// a non-zero total is rotated here.
		double angle = (double) mAngle + getShape().getRotation();
		if (getShape().isHidden() && angle != 0.0)
		{
			// Rotated hidden shapes are anchored at the transformed first corner instead.
			width = Float.intBitsToFloat((int) points[0]);
			height = PackedPoint.getY(points[0]);
			transform.rotate((float) angle, 1);
		}

		transform.translate(width, height, 1);

		return transform;
	}

	/**
	 * Shrinks the size by the shape bounds along the axes flagged by the attributes 1984 and 1985.
	 */
	private static long insetByFlags(Shape shape, long size)
	{
		RectF shapeBounds = DocxPartWriter.computeShapeBoundsFlat(shape);

		// For example, size 300x200 with bounds 20x10 and only attribute 1984 set gives 280x200.
		float additionalWidth =
				shape.getDirectShapeAttr(1984) != null && ((Integer) shape.getDirectShapeAttr(1984)).intValue() != 0
				? shapeBounds.getWidth() : 0.0f;
		float additionalHeight = shape.getDirectShapeAttr(1985) != null && ((Integer) shape.getDirectShapeAttr(1985)).intValue() != 0
				? shapeBounds.getHeight() : 0.0f;

		// When neither attribute is set, the input size is returned unchanged.
		if (additionalWidth != 0 || additionalHeight != 0)
		{
			return FloatUtil.packFloats(
					Float.intBitsToFloat((int) size) - additionalWidth,
					FloatUtil.unpackY(size) - additionalHeight);
		}

		return size;
	}

	private void computeLayout()
	{
		// Works in the shape's resolved frame. The layout origin and resolved size define that
		// frame, and mSize divided by it gives the starting scale.
		int left = getShape().getLayoutOriginX();
		int top = getShape().getLayoutOriginY();
		int width = getShape().getResolvedWidth();
		int height = getShape().getResolvedHeight();

		float cx0 = (float) width * 0.5f;
		float cy0 = (float) height * 0.5f;

		float scaleX = Float.intBitsToFloat((int) mSize) / (float) width;
		float scaleY = FloatUtil.unpackY(mSize) / (float) height;
		float rotation = (float) getShape().getRotation();

		float extrudedScaleX = Float.intBitsToFloat((int) mExtrudedSize) / (float) width;
		float extrudedScaleY = FloatUtil.unpackY(mExtrudedSize) / (float) height;

		if (mWrapDistanceTop != 0 || mWrapDistanceBottom != 0)
		{
			// Use a uniform scale and remember the extra space along the wider axis.
			if (scaleX > scaleY)
			{
				mFitMode = FORMATTING_FIT_MODE_HORIZONTAL;
				// For example, a resolved size of 100x50 and a target size of 200x50 give scales
				// of 2 and 1. Fit mode becomes horizontal, the offset is 100 * (2 - 1) = 100, the
				// center moves from 50 to 100, and both scales become 1.
				mFitOffset = width * (scaleX / scaleY - 1.0f);
				cx0 += mFitOffset * 0.5f;
			}
			else
			{
				// For example, a resolved size of 100 by 50 with a target of 100 by 200 gives
				// scales 1 and 4, an offset of 50 * (4 - 1) = 150, and a center y moved from 25 to
				// 100. Equal scales also land here, with an offset of 0.
				mFitMode = FORMATTING_FIT_MODE_VERTICAL;
				mFitOffset = height * (scaleY / scaleX - 1.0f);
				cy0 += mFitOffset * 0.5f;
			}

			scaleX = Math.min(scaleX, scaleY);
			scaleY = scaleX;
			extrudedScaleX = scaleX;
			extrudedScaleY = scaleY;
		}

		// These are captured before the ScaleTransform factors are applied, because computeOffset
		// applies mBaseTransform itself.
		float modifiedScaleX = scaleX;
		float modifiedScaleY = scaleY;

		mTransform = new Transform();

		// Reset logical center of rotation to the starting point.
		mTransform.translate(-left, -top, 1);
		// Move logical center of rotation under the coordinate system starting point.
		mTransform.translate(-cx0, -cy0, 1);

		// This runs after centering and before the clone, so the stroke shrink is shared by both
		// transforms.
		computeOrientation();

		scaleX *= mScaleX;
		scaleY *= mScaleY;

		extrudedScaleX *= mScaleX;
		extrudedScaleY *= mScaleY;

		// The rotated copy shares the translations so far but uses the extruded scale and a
		// rotation snapped to a quarter turn.
		mRotatedTransform = mTransform.copy();

		// Scale the shape.
		mTransform.scale(scaleX, scaleY, 1);
		mRotatedTransform.scale(extrudedScaleX, extrudedScaleY, 1);

		// Rotate according to the set rotation of the shape.
		mTransform.rotate(rotation, 1);

		// The twin turns by the shape rotation plus the parent angle, snapped to a quarter turn,
		// so 30 plus 50 becomes 90. mTransform turns by the rotation here and by mAngle separately
		// after the flip.
		float rotatedFinalAngle = rotation + mAngle;
		mRotatedTransform.rotate(normalizeAngle(rotatedFinalAngle), 1);

		// Flip according to the shape's flip orientation.
		applyFlipOrientation(getShape().getFlipOrientation(), mTransform);
		// Both transforms get the shape's own flip here. Only mTransform then gets mAngle and the
		// ancestors' flips, which are collected from the parent upward so the shape's own flip is
		// not applied twice.
		applyFlipOrientation(getShape().getFlipOrientation(), mRotatedTransform);

		// Apply the additional rotation.
		mTransform.rotate(mAngle, 1);

		// Apply the combined flips of the ancestor shapes.
		applyFlipFor(NodeUtils.safeCast(getShape().getParentNode(), ShapeBase.class), mTransform);

		// Return logical center of rotation back.
		mTransform.translate(cx0 * scaleX, cy0 * scaleY, 1);
		mRotatedTransform.translate(cx0 * extrudedScaleX, cy0 * extrudedScaleY, 1);

		// For the rotated twin only, a negative left or top of the shape bounds on a flagged axis
		// is shifted back to zero. Bounds starting at -5 with attribute 1984 set give offsetX 5.
		float offsetX = 0;
		float offsetY = 0;

		RectF shapeBounds = DocxPartWriter.computeShapeBoundsFlat(getShape());

		if (getShape().getDirectShapeAttr(1984) != null && ((Integer) getShape().getDirectShapeAttr(1984)).intValue() != 0)
			offsetX = shapeBounds.getLeft() < 0.0f ? -shapeBounds.getLeft() : 0.0f;
		if (getShape().getDirectShapeAttr(1985) != null && ((Integer) getShape().getDirectShapeAttr(1985)).intValue() != 0)
			offsetY = shapeBounds.getTop() < 0.0f ? -shapeBounds.getTop() : 0.0f;

		mRotatedTransform.translate(offsetX, offsetY, 1);

		// mOffsetDelta is the gap between where the center lands through mBaseTransform and where
		// mTransform puts it.
		computeOffset(modifiedScaleX, modifiedScaleY, cx0, cy0, left, top);
	}

	// Shrinks the transform by the stroke weight along the axes flagged by the attributes 1984 and 1985.
	private void computeOrientation()
	{
		// Runs only for a stroked shape that has a stroke object.
		if (getShape().getStroked() && getShape().getStroke() != null)
		{
			float dx = 0, dy = 0;
			double strokeWeight = getShape().getStroke().getWeight();

			if (getShape().getDirectShapeAttr(1984) != null && ((Integer) getShape().getDirectShapeAttr(1984)).intValue() != 0)
				dx = (float) MathUtil.round(strokeWeight / Float.intBitsToFloat((int) mSize), 2);
			if (getShape().getDirectShapeAttr(1985) != null && ((Integer) getShape().getDirectShapeAttr(1985)).intValue() != 0)
				dy = (float) MathUtil.round(strokeWeight / FloatUtil.unpackY(mSize), 2);

			// For example, weight 2 on a width of 100 gives 0.02 and an X scale of 0.98. An axis
			// that is not flagged keeps dx or dy at 0, which becomes a scale of 1.
			if (dx != 0 || dy != 0)
			{
				dx = 1 - dx;
				dy = 1 - dy;
				mTransform.scale(dx, dy, 1);
			}
		}
	}

	private void computeOffset(float modifiedScaleX, float modifiedScaleY,
			float cx0, float cy0, float left, float top)
	{
		// The center is mapped through a reference transform built from the scale before the
		// parent coefficients, the position for nested shapes and mBaseTransform. It is also
		// mapped through the finished mTransform, and the difference becomes mOffsetDelta, read
		// back through getOffsetDelta.
		long[] sourcePoints = {PackedPoint.pack(cx0, cy0)};

		com.drarorel.tika.asp.words.internal.Transform transform = new com.drarorel.tika.asp.words.internal.Transform();
		transform.translate(-left, -top, 1);
		transform.scale(modifiedScaleX, modifiedScaleY, 1);

		// Shapes that are not top level are offset by their position.
		if (!getShape().isTopLevel())
			transform.translate((float) getShape().getLeft(), (float) getShape().getTop(), 1);

		transform.multiply(mBaseTransform, 1);
		transform.transformPoints(sourcePoints);

		long[] renderedPoints = {PackedPoint.pack(cx0, cy0)};

		mTransform.transformPoints(renderedPoints);

		mOffsetDelta = PackedPoint.pack(
				Float.intBitsToFloat((int) sourcePoints[0]) - Float.intBitsToFloat((int) renderedPoints[0]),
				PackedPoint.getY(sourcePoints[0]) - PackedPoint.getY(renderedPoints[0]));
	}

	private static void applyFlipFor(ShapeBase shapeBase, com.drarorel.tika.asp.words.internal.Transform transform)
	{
		applyFlipOrientation(combinedFlipOrientation(shapeBase), transform);
	}

	private static void applyFlipOrientation(int flipOrientation, com.drarorel.tika.asp.words.internal.Transform transform)
	{
		// Mirroring is a scale by -1: 1 mirrors X, 2 mirrors Y and 3 mirrors both.
		switch (flipOrientation)
		{
			case 0:
				return;
			case 1:
				transform.scale(-1.0f, 1.0f, 1);
				return;
			case 2:
				transform.scale(1.0f, -1.0f, 1);
				return;
			case 3:
				transform.scale(-1.0f, -1.0f, 1);
				return;
			default:
				throw new IllegalStateException("Unknown flip orientation.");
		}
	}

	private static int combinedFlipOrientation(ShapeBase shape)
	{
		int flipOrientation = 0;

		// Keeps walking up while the parent node is a ShapeBase and stops at the first parent that
		// is not one; a null start gives 0.
		while (shape != null)
		{
			// The flip values combine by XOR: 1 ^ 1 = 0 cancels a repeated horizontal flip, and 1
			// ^ 2 = 3 flips both axes. Any value outside 0..3 makes applyFlipOrientation throw.
			flipOrientation = flipOrientation ^ shape.getFlipOrientation();
			shape = NodeUtils.safeCast(shape.getParentNode(), ShapeBase.class);
		}

		return flipOrientation;
	}

	/**
	 * A standalone transform built from the shape's own width and height and the parent's
	 * ScaleTransform. It centers the shape, scales by the coefficients (swapped for a quarter
	 * turn), rotates by the shape rotation plus the parent angle, flips by the shape and its
	 * ancestors, then moves the center back.
	 */
	static Transform buildShapeTransform(ShapeBase shape, ScaleTransform scaleTransform)
	{
		int left = shape.getLayoutOriginX();
		int top = shape.getLayoutOriginY();
		float cx0 = (float) shape.getWidth() * 0.5f;
		float cy0 = (float) shape.getHeight() * 0.5f;

		// Reset logical center of rotation to the starting point.
		com.drarorel.tika.asp.words.internal.Transform transform = new com.drarorel.tika.asp.words.internal.Transform();
		transform.translate(-left, -top, 1);
		transform.translate(-cx0, -cy0, 1);

		float rotatedFinalAngle = (float) shape.getRotation() + scaleTransform.getAngle();
		long compScale = computeScaleSize(shape, scaleTransform.getScaleX(), scaleTransform.getScaleY());
		float compScaleX = Float.intBitsToFloat((int) compScale);
		float compScaleY = FloatUtil.unpackY(compScale);

		transform.scale(compScaleX, compScaleY, 1);
		transform.rotate(rotatedFinalAngle, 1);

		// Unlike in computeLayout, this includes the shape's own flip together with its ancestors'
		// flips.
		applyFlipFor(shape, transform);

		// Java's % keeps the sign, so -90 gives -90 and 270 gives 90. The absolute value catches
		// both cases. Inline shapes, group children and wrap type 3 keep their center unswapped.
		boolean switchXY = Math.abs(rotatedFinalAngle % 180.0f) == 90.0f
				&& !shape.isInline()
				&& !(shape.getParentNode() instanceof GroupShape)
				&& shape.getWrapType() != 3;
		if (switchXY)
		{
			float temp = cx0;
			cx0 = cy0;
			cy0 = temp;
		}

		// The center is moved back using the possibly swapped values, so a 200 by 100 floating
		// shape at 90 degrees returns by 50 and 100 before scaling.
		transform.translate(
				cx0 * compScaleX,
				cy0 * compScaleY, 1);

		return transform;
	}

	/**
	 * Unlike buildShapeTransform, this uses the resolved size and only the shape's own flip. It
	 * ignores any parent angle and adds the nested position at the end.
	 */
	static Transform buildTransformForSize(ShapeBase shape, long destSize, boolean keepRatio)
	{
		int left = shape.getLayoutOriginX();
		int top = shape.getLayoutOriginY();
		int width = shape.getResolvedWidth();
		int height = shape.getResolvedHeight();

		float cx0 = (float) width * 0.5f;
		float cy0 = (float) height * 0.5f;

		// An empty destination size falls back to the shape's own packed size, as in the
		// constructor.
		if (FloatUtil.isZeroPacked(destSize))
			destSize = shape.getSizePacked();

		// For example, a destination of 300 by 100 over a resolved size of 150 by 50 gives scales
		// 2 and 2.
		float scaleX = Float.intBitsToFloat((int) destSize) / (float) width;
		float scaleY = FloatUtil.unpackY(destSize) / (float) height;

		if (keepRatio)
		{
			scaleX = FloatUtil.unpackY(destSize) / (float) height;
			scaleY = Float.intBitsToFloat((int) destSize) / (float) width;
		}

		// Reset logical center of rotation to the starting point.
		com.drarorel.tika.asp.words.internal.Transform transform = new com.drarorel.tika.asp.words.internal.Transform();
		transform.translate(-left, -top, 1);
		transform.translate(-cx0, -cy0, 1);

		transform.scale(scaleX, scaleY, 1);

		transform.rotate((float) shape.getRotation(), 1);
		applyFlipOrientation(shape.getFlipOrientation(), transform);

		transform.translate(cx0 * scaleX, cy0 * scaleY, 1);

		// Shapes that are not top level are offset by their position.
		if (!shape.isTopLevel())
			transform.translate((float) shape.getLeft(), (float) shape.getTop(), 1);

		return transform;
	}

	final long getOffsetDelta()
	{
		return mOffsetDelta;
	}

	private boolean hasFitMode()
	{
		return mFitMode != FORMATTING_FIT_MODE_NONE;
	}

	private static final int FORMATTING_FIT_MODE_NONE = 0;
	private static final int FORMATTING_FIT_MODE_HORIZONTAL = 1;
	private static final int FORMATTING_FIT_MODE_VERTICAL = 2;

	private long mScaleBase, mScaleFactor, mSize, mExtrudedSize, mOffsetDelta;
	private float mScaleX, mScaleY, mAngle;

	private Transform mTransform, mRotatedTransform;
	private Transform mBaseTransform;
	/**
	 * Kept whole for getScaling; its factors and angle are also copied into mScaleX, mScaleY and
	 * mAngle.
	 */
	private ScaleTransform mScaling;

	// Axis along which the uniformly scaled shape has extra space.
	private int mFitMode;

	// Extra space along the fit mode axis.
	private float mFitOffset;

	/**
	 * Copied from the shape at construction. A non-zero value in either turns on the uniform scale
	 * and fit mode in computeLayout.
	 */
	private int mWrapDistanceTop, mWrapDistanceBottom;

	private Shape mShape;
	private Transform mExtraTransform;

	/**
	 * The scale factors and angle the parent group hands down to this shape.
	 */
	final ScaleTransform getScaling()
	{
		return mScaling;
	}

	final Shape getShape()
	{
		return mShape;
	}

	final com.drarorel.tika.asp.words.internal.Transform getExtraTransform()
	{
		return mExtraTransform;
	}

	final void setExtraTransform(com.drarorel.tika.asp.words.internal.Transform value)
	{
		mExtraTransform = value;
	}
}
