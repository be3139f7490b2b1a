/*
 * Widens a line shape to a target width by moving each geometry point that lies right of the
 * shape's horizontal centre along x by the width shortfall, leaving the other points in place.
 * clipToWidth measures the bounds, returns early if the line is already wide enough, and otherwise
 * walks the geometry with this visitor, which rewrites curve and line points in place.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.CurveSegment;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.LinePath;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ResultVisitor;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Stretches a line to a given width by shifting the points that lie right of its middle.
 */
final class LineShifter implements ResultVisitor
{
	private LineShifter(float width, RectF bounds)
	{
		float left = bounds.getLeft();
		float middle = bounds.getWidth() / 2;
		// Example: bounds with left 10 and width 40 give a threshold of 30, and a target width of
		// 100 translates the right-hand points by 60.
		threshold = left + middle;
		shifter = new Transform();
		shifter.translate(width - bounds.getWidth(), 0);
	}

	public static void clipToWidth(ShapeNode line, float width) throws Exception
	{
		BoundsCalculator2 calculator = new BoundsCalculator2();
		RectF bounds = calculator.calculate((Drawable) line);
		// Lines at least as wide as the target are left unchanged, so this only ever widens.
		if (bounds.getWidth() >= width)
			return;

		LineShifter visitor = new LineShifter(width, bounds);
		line.getGeometry().accept(visitor);
	}

	@Override
	public final void visitCurve(CurveSegment curve)
	{
		// Each of the four curve points, control points included, is tested against the threshold
		// on its own.
		curve.setStart(shiftX(curve.getStart()));
		curve.setControl1(shiftX(curve.getControl1()));
		curve.setControl2(shiftX(curve.getControl2()));
		curve.setEnd(shiftX(curve.getEnd()));
	}

	/**
	 * Subpath boundary callbacks carry no points to move, so both are empty.
	 */
	@Override
	public final void visitSubpath(Subpath boundary)
	{
	}

	@Override
	public final void visitSubpathEnd(Subpath boundary)
	{
	}

	@Override
	public final void visitLine(LinePath linePath)
	{
		for (int segment = 0; segment < linePath.getValues().getCount(); segment++)
			linePath.getValues().set(segment, shiftX(linePath.getValues().get(segment)));
	}

	/**
	 * The x coordinate is the float whose bits are the low 32 bits of the packed value; a point
	 * exactly on the threshold is not moved.
	 */
	private long shiftX(long packedXY)
	{
		long copy = packedXY;
		float x = Float.intBitsToFloat((int) packedXY);
		if (x > threshold)
			return shifter.transformPoint(copy);
		else
			return packedXY;
	}

	private float threshold;

	private Transform shifter;
}
