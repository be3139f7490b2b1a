/*
 * Converts between the bounds a shape stores and its bounds on the page, in points. When the
 * rotation is nearer to a quarter turn, width and height are swapped about the frame's centre.
 * setBoundsFromCorners orders two corners given in twips and passes points to applyBounds.
 * applyBounds and readBounds use the same quarter-turn test and the same swapAxes step. swapAxes
 * undoes itself when applied twice (left 30, top -30, 40 by 100 goes back to 0, 0, 100 by 40), so
 * reading reverses writing.
 */
package com.drarorel.tika.asp.words;

/**
 * Sets and reads the bounds of a shape taking the shape rotation into account.
 */
final class RotatedShapeBounds
{
	/**
	 * Bounds are in points: left and top of the unrotated frame, plus its width and height.
	 */
	private RotatedShapeBounds(double left, double top, double width, double height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Swaps width and height while keeping the centre fixed. Example: left 0, top 0, width 100,
	 * height 40 gives left 30, top -30, width 40, height 100; the centre stays at (50, 20).
	 */
	private void swapAxes()
	{
		// Both offsets use the width and height from before the swap, so they must run before the
		// values are exchanged.
		this.left += (this.width - this.height) / 2;
		this.top += (this.height - this.width) / 2;

		double tmp = this.width;
		this.width = this.height;
		this.height = tmp;
	}

	/**
	 * True if a rotation angle is nearer to 90 or 270 degrees than to 0 or 180 degrees.
	 *
	 * @param angle Rotation angle in degrees.
	 * @return A boolean
	 */
	private static boolean isQuarterTurn(double angle)
	{
		// Java's % keeps the dividend's sign, so -90 becomes -90 and then 270, which counts as a
		// quarter turn.
		angle = angle % 360.0;
		if (angle < 0.0)
			angle += 360.0;

		// The ranges are half-open. Exactly 45 and 225 count as quarter turns; exactly 135 and 315
		// do not.
		if (angle >= 0.0 && angle < 45.0)
			return false;
		if (angle >= 45.0 && angle < 135.0)
			return true;
		if (angle >= 135.0 && angle < 225.0)
			return false;
		if (angle >= 225.0 && angle < 315.0)
			return true;
		if (angle >= 315.0)
			return false;

		// Reached only for NaN or infinite angles, because every comparison above is then false.
		throw new IllegalStateException("Unexpected angle.");
	}

	/**
	 * Sets the left, top, width, and height of a shape from two corners. Both
	 * corners are expressed in twips. This method takes into account the shape rotation.
	 *
	 * @param shape       The shape to change the bounds on.
	 * @param x1          A corner.
	 * @param y1          A corner.
	 * @param x2          A corner.
	 * @param y2          A corner.
	 */
	static void setBoundsFromCorners(ShapeBase shape, double x1, double x2, double y1, double y2)
	{
		// Shape top-left corner must have lower coordinates than its bottom-right corner.
		if (x1 > x2)
		{
			// The arguments arrive in the order x1, x2, y1, y2. Either corner may come first: x1
			// 300 and x2 100 are swapped to give left 100 and width 200. Equal coordinates give a
			// size of 0.
			double temp = x1;
			x1 = x2;
			x2 = temp;
		}

		if (y1 > y2)
		{
			double temp = y1;
			y1 = y2;
			y2 = temp;
		}

		double left = x1;
		double top = y1;
		double width = x2 - x1;
		double height = y2 - y1;

		// Twips are divided by 20 to get points. Example: corners 1440 and 0 give left 0 and width
		// 72 points.
		applyBounds(shape, left / 20.0, top / 20.0, width / 20.0, height / 20.0);
	}

	/**
	 * Changes the left, top, width and height of a shape taking into account a rotation.
	 *
	 * @param shape       The shape to change the bounds on.
	 * @param left        Point.
	 * @param top         Point.
	 * @param width       Point.
	 * @param height      Point.
	 */
	static void applyBounds(ShapeBase shape, double left, double top, double width, double height)
	{
		// The swap is made on this temporary object, so the shape's setters only ever receive the
		// final values.
		RotatedShapeBounds t = new RotatedShapeBounds(left, top, width, height);

		// A shape nearer to 90 or 270 degrees stores its bounds with the axes swapped.
		if (isQuarterTurn(shape.getRotation()))
			t.swapAxes();

		shape.setLeft(t.left);
		shape.setTop(t.top);
		shape.setWidthPoints(t.width);
		shape.setHeightPoints(t.height);
	}

	/**
	 * Reads the bounds of a shape, swapping width and height for shapes turned by a quarter.
	 */
	static RotatedShapeBounds readBounds(ShapeBase shape)
	{
		RotatedShapeBounds t = new RotatedShapeBounds(shape.getLeft(), shape.getTop(), shape.getWidth(),
				shape.getHeight());

		// The same test as applyBounds, so reading returns what applyBounds was given.
		if (isQuarterTurn(shape.getRotation()))
			t.swapAxes();

		// The result is a new object, so changing its fields does not change the shape.
		return t;
	}

	/**
	 * Package-visible fields that callers read directly after readBounds. They hold the unrotated
	 * frame in points.
	 */
	double left;
	double top;
	double width;
	double height;
}
