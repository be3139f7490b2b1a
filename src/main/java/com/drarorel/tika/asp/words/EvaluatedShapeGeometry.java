/*
 * Computes a shape's path data once, in the constructor. The guide map from NodeUtils resolves the
 * stored segments into packed coordinates, and each stored vertex gets OverflowFlags against two
 * limits read from the shape. Missing path commands are replaced by a single synthesised sequence,
 * and the text rectangle is resolved from the shape's quad flags. The getters return these arrays
 * directly without copying, so callers share them with this object.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

/**
 * The evaluated geometry of a VML shape, the surface its path is drawn from: the path vertices
 * (attribute 325) with every guide reference replaced by the value of its formula, the overflow
 * flags of each vertex against the shape's limo point, the path commands (attribute 326) and the
 * text rectangle (attribute 343) in the shape's coordinate space. The size is the shape's size in
 * points before any group scaling, the extent the same size after it.
 */
final class EvaluatedShapeGeometry
{
	EvaluatedShapeGeometry(Shape shape, long size, long extent)
	{
		mSize = size;
		mExtent = extent;

		// The same guide values resolve both the vertex coordinates and the marked text-rectangle
		// coordinates, so they are built once and passed to both.
		int[] guideValues = NodeUtils.buildGlueIndexMap(shape);
		mPathArgs = shape.getSegments();
		mPoints = NodeUtils.toCoordValues(mPathArgs, guideValues);

		// Without segments mFlags stays null, and getFlags then throws NullPointerException.
		if (mPathArgs != null)
		{
			// A vertex past the limo point on an axis stretches with the shape along that axis.
			int limitX = shape.getWrapDistanceTop();
			// The X limit comes from getWrapDistanceTop and the Y limit from
			// getWrapDistanceBottom. Each vertex's stored X and Y, not the evaluated coordinates,
			// are compared against them.
			int limitY = shape.getWrapDistanceBottom();
			mFlags = new OverflowFlags[mPathArgs.length];
			for (int i = 0; i < mPathArgs.length; i++)
				mFlags[i] = OverflowFlags.ofOverflow(mPathArgs[i].getX(), mPathArgs[i].getY(), limitX, limitY);
		}

		mPathCommands = shape.getVertices();
		// Vertices without segment information make one polyline: a move to the first vertex and
		// lines through the others.
		if (mPathCommands == null && mPoints != null && mPoints.length > 0)
		{
			// For example, five points give (2, 1), (0, 4) and (4, 0), whose second values add up
			// to the five points.
			mPathCommands = new PathCommand[] {
				new PathCommand(2, 1),
				new PathCommand(0, mPoints.length - 1),
				new PathCommand(4, 0) };
		}

		mMatrix = computeTextRect(shape, guideValues);
	}

	/**
	 * The text rectangle: with two rectangles the second serves the vertical layout flows (any flow
	 * but 0 and 4); otherwise the first one is used. A coordinate marked as a reference takes the
	 * value of that guide.
	 */
	private static RectF computeTextRect(Shape shape, int[] guideValues)
	{
		QuadFlags[] rects = shape.getShapeGradients();
		// rects[0] is read unconditionally, so the shape must supply at least one rectangle.
		QuadFlags quad = rects[0];
		if (rects.length == 2)
		{
			int layoutFlow = shape.getTextBox().getLayoutFlow();
			if (layoutFlow != 0 && layoutFlow != 4)
				quad = rects[1];
		}

		float left = resolve(quad.minX, guideValues);
		float top = resolve(quad.minY, guideValues);
		float right = resolve(quad.maxX, guideValues);
		float bottom = resolve(quad.maxY, guideValues);
		// Width and height are the differences, so left 10 and right 110 give width 100; they go
		// negative when right is less than left.
		return new RectF(left, top, right - left, bottom - top);
	}

	private static float resolve(FlaggedInt value, int[] guideValues)
	{
		if (value == null)
			return 0f;
		if (!value.isMarked())
			return value.getValue();
		int index = value.getValue();
		// An out-of-range guide index gives 0 instead of throwing, so index 3 with two guides
		// resolves to 0; a null value also gives 0.
		return index >= 0 && index < guideValues.length ? guideValues[index] : 0f;
	}

	/**
	 * The path vertices as float-packed points in the coordinate space, or null without vertices.
	 */
	final long[] getPoints()
	{
		return mPoints;
	}

	/**
	 * The overflow flags of the vertex at index.
	 */
	final OverflowFlags getFlags(int index)
	{
		return mFlags[index];
	}

	/**
	 * The path commands, or null when the shape has no path.
	 */
	final PathCommand[] getPathCommands()
	{
		return mPathCommands;
	}

	/**
	 * The vertices as stored, before the guides are evaluated.
	 */
	final ShapePoint[] getPathArgs()
	{
		return mPathArgs;
	}

	/**
	 * The shape's size in points, packed as two floats.
	 */
	final long getSize()
	{
		return mSize;
	}

	/**
	 * Returns the same value as getSize.
	 */
	final long getPackedSize()
	{
		return mSize;
	}

	/**
	 * The size after group scaling, packed as two floats.
	 */
	final long getPackedExtent()
	{
		return mExtent;
	}

	/**
	 * The text rectangle in the shape's coordinate space.
	 */
	final RectF getMatrix()
	{
		return mMatrix;
	}

	private final long mSize;
	private final long mExtent;
	private final ShapePoint[] mPathArgs;
	private final long[] mPoints;
	/**
	 * mFlags is assigned only when segments exist and mPathCommands may be replaced after its
	 * first assignment, so neither can be final.
	 */
	private OverflowFlags[] mFlags;
	private PathCommand[] mPathCommands;
	private final RectF mMatrix;
}
