/*
 * Converts visited shapes into ShapeNode geometry, then finishes each node through a
 * ContentAppender. The calls must run in order: initialize; then, for each shape, beginShape, then
 * beginPath, addPoint and endPath for each contour, then endShape; and finally finish, after which
 * getShapes returns the Drawable list, which is null before that. Points are transformed by
 * baseTransform, shifted by the offsets and packed into longs. Fill-type shapes also grow a merged
 * bounds region, which finish passes to the appender together with the combined transform.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.ChartSeriesOutput;
import com.drarorel.tika.asp.words.internal.Contour;
import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.LongList;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathVisitor;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Subpath;
import com.drarorel.tika.asp.words.internal.Transform3D;
import com.drarorel.tika.asp.words.internal.Vertex3D;
import java.util.ArrayList;

final class OutlineCollector extends PathVisitor {
	OutlineCollector(Transform3D baseTransform,
		Transform3D extraTransform, float xOffset, float yOffset,
		ContentAppender outlineStep)
	{
		this.baseTransform		= baseTransform;
		this.extraTransform		= extraTransform;
		this.outlineStep		= outlineStep;

		offsetX					= xOffset;
		offsetY					= yOffset;

		pathMerger				= new BoundsCalculator2();
	}

	@Override
	public final void initialize(ChartSeriesOutput outlines)
		throws Exception
	{
		// Both arrays are sized by the outline count, so there must be no more endShape calls than
		// that before finish.
		segments				= new ShapeNode [outlines.getCount ()];

		accumulator				= new Transform3D ();

		sourceShapes			= new ContourShape [outlines.getCount ()];

		mergedRegion			= new RectF ();

		// extraTransform, when present, goes in before baseTransform; the combined transform goes
		// only to the appender, while addPoint applies baseTransform alone.
		if (extraTransform != null)
			accumulator.append (extraTransform);

		accumulator.append (baseTransform);

		index					= 0;
	}

	@Override
	public final void finish()
		throws Exception
	{
		for (int i = 0; i < segments.length; ++i)
		{
			segments [i]		= outlineStep.append (segments [i],
									sourceShapes [i], accumulator,
									mergedRegion);
		}

		shapes					= new ArrayList <Drawable> (segments.length);

		NodeUtils.add (shapes, segments);

		// With the array dropped, a second finish needs a fresh initialize.
		segments				= null;
	}

	@Override
	public final void beginShape(ContourShape shape)
		throws Exception
	{
		pendingPaths			= new ArrayList <Subpath> ();
	}

	@Override
	public final void endShape(ContourShape shape)
		throws Exception
	{
		ShapeNode node			= new ShapeNode ();

		NodeUtils.add (node.getGeometry ().getSubpaths (), pendingPaths);

		segments [index]		= node;
		sourceShapes [index]	= shape;

		/*	Grow the merged region by the bounds of this node
		 */

		if (NodeUtils.isFillType (shape.getType ()))
		{
			RectF bounds		= pathMerger.calculate (node);

			// While the region still equals RectF.EMPTY, the bounds replace it; after that they
			// are unioned in, and non-fill shapes never change it.
			mergedRegion		= RectF.areEqual(mergedRegion, RectF.EMPTY) ?
									bounds : RectF.union (mergedRegion, bounds);
		}

		++index;
	}

	@Override
	public final void beginPath(Contour contour)
		throws Exception
	{
		currentPath				= new LongList ();
	}

	@Override
	public final void endPath(Contour contour)
		throws Exception
	{
		// The point list becomes one subpath carrying the contour's closed flag; currentPath is
		// then null until the next beginPath.
		NodeUtils.add (pendingPaths,
			Subpath.createFromPoints (currentPath, false, contour.isClosed ()));

		currentPath				= null;
	}

	@Override
	public final void addPoint(Vertex3D point)
		throws Exception
	{
		Vertex3D transformed	= baseTransform.transform (point);

		// For example, a point transformed to (10, 20) with offsets 5 and -3 is packed as (15,
		// 17).
		currentPath.add (FixedPoint.pack(
			(float)transformed.getX() + offsetX,
			(float)transformed.getY() + offsetY
			));
	}

	final ArrayList <Drawable> getShapes()
	{
		return shapes;
	}

	private Transform3D			baseTransform;
	private Transform3D			extraTransform;
	private Transform3D			accumulator;
	private float				offsetX, offsetY;
	private int					index;
	private RectF				mergedRegion = RectF.EMPTY;
	private ArrayList <Subpath>	pendingPaths;
	private LongList			currentPath;
	private ShapeNode []		segments;
	private ContentAppender		outlineStep;
	private BoundsCalculator2	pathMerger;
	private ArrayList <Drawable>shapes;
	private ContourShape []		sourceShapes;
}
