/*
 * Visitor that copies the visited shapes into a new ChartSeriesOutput and can leave some out by
 * testing their normals against a clip direction or clip origin. initialize must run first: it
 * creates the output and decides once whether all outer and all inner shapes pass the test.
 * beginShape starts a copy or sets currentShape to null, and the later callbacks do nothing while
 * it is null; finish appends the clip origin.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChartSeriesOutput;
import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.PathVisitor;
import com.drarorel.tika.asp.words.internal.Vector3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;

final class ClipFilter extends PathVisitor {
	ClipFilter(boolean dropHidden, Vector3D direction, Vertex3D origin,
		int dimension)
	{
		this.dropHidden			= dropHidden;
		clipDirection			= direction;

		clipDirection.normalize ();

		clipOrigin				= origin;
		clipMode				= dimension;
	}

	@Override
	public final void initialize(ChartSeriesOutput outlines)
		throws Exception
	{
		output					= new ChartSeriesOutput ();

		outerInside				= true;
		innerInside				= true;

		// The flag stays true only if every outer shape passes; the loop stops at the first
		// failure, and an empty array leaves it true.
		for (int i = 0; i < outlines.getOuterShapes ().length &&
			outerInside; ++i)
		{
			outerInside			= isInsideClip (outlines.getOuterShapes ()[i]);
		}

		for (int i = 0; i < outlines.getInnerShapes ().length &&
			innerInside; ++i)
		{
			innerInside			= isInsideClip (outlines.getInnerShapes ()[i]);
		}
	}

	@Override
	public final void finish()
		throws Exception
	{
		output.add (clipOrigin);
	}

	@Override
	public final void beginShape(ContourShape shape)
		throws Exception
	{
		/*	When filtering is on, shapes failing the facing test are
		 *	skipped along with their contours and points
		 */

		if (dropHidden && !shouldDrop (shape) )
		{
			currentShape		= null;

			return;
		}

		currentShape			= new ContourShape (
									shape.getNormal (),
									shape.getType (), shape.getLayer(),
									shape.getStroke (), shape.getFill ());
	}

	@Override
	public final void endShape(ContourShape shape)
		throws Exception
	{
		if (currentShape == null)
		{
			return;
		}

		output.add (currentShape);
	}

	@Override
	public final void beginPath(Contour contour)
		throws Exception
	{
		if (currentShape == null)
		{
			return;
		}

		currentShape.addContour (new Contour ());
	}

	@Override
	public final void addPoint(Vertex3D point)
		throws Exception
	{
		if (currentShape == null)
		{
			return;
		}

		(currentShape.getContour (currentShape.getCount () - 1)).addVertex (point);
	}

	private boolean shouldDrop(ContourShape shape)
	{
		// A shape with no contours or an empty first contour is never dropped, which also stops
		// isInsideClip from reading a vertex that is not there.
		if (shape.getCount () == 0 ||
			shape.getContour (0).getCount () == 0)
		{
			return false;
		}

		switch (shape.getType ())
		{
			// Types 5 and 6 use the group results from initialize rather than testing this shape
			// alone.
			case 5 : 	return !outerInside;
			case 6 : 	return !innerInside;

			default :

			return !isInsideClip (shape);
		}
	}

	private boolean isInsideClip(ContourShape shape)
	{
		Vector3D				normal;

		switch (clipMode)
		{
			// Mode 1 compares the normal with the direction from the clip origin to the shape's
			// first vertex; every other mode uses the fixed clipDirection.
			case 1 :

			normal				= new Vector3D (clipOrigin, shape.getContour (0).getVertex (0));

			normal.normalize ();

			return normal.isAlignedWith (shape.getNormal ());

			default :

			return shape.getNormal ().isAlignedWith (clipDirection);
		}
	}

	final ChartSeriesOutput getOutput()
	{
		return output;
	}

	private ChartSeriesOutput	output;
	private boolean				dropHidden;
	private ContourShape		currentShape;
	private Vector3D			clipDirection;
	private Vertex3D			clipOrigin;
	private int					clipMode;
	private boolean				outerInside, innerInside;
}
