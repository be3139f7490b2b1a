package tika.words;

import tika.words.internal.BoundsCalculator;
import tika.words.internal.PathFigure;
import tika.words.internal.PathGroup;
import tika.words.internal.PathPoint;
import tika.words.internal.PathSegment;
import tika.words.internal.PathTransform;
import tika.words.internal.PathUtil;
import tika.words.internal.PathVisitor;
import tika.words.internal.PointBuffer;
import tika.words.internal.PointPacking;
import tika.words.internal.ShapeBounds;
import tika.words.internal.ShapeSet;
import tika.words.internal.VectorPath;
import tika.words.internal.VectorShape;

import java.util.ArrayList;

/**
 * Visitor that turns each group into one VectorPath of transformed, offset points and runs the
 * effect renderer over all paths once the shape set ends.
 */
final class PathCollector extends PathVisitor
{
	PathCollector(PathTransform base,
		PathTransform modifier, float dx, float dy, Renderer effect)
	{
		baseTransform = base;
		extraTransform = modifier;
		renderer = effect;
		offsetX = dx;
		offsetY = dy;
		builder = new BoundsCalculator();
	}
	
	@Override
	public final void visitShapeSetStart(ShapeSet shapes) throws Exception
	{
		// getCount() must cover every group visited, since each group end writes the next index of
		// these arrays.
		paths = new VectorPath[shapes.getCount()];
		transform = new PathTransform();
		outlines = new PathGroup[shapes.getCount()];
		bounds = new ShapeBounds();
		// Set general transform
		if (extraTransform != null) transform.append(extraTransform);
		// Points get only baseTransform in visitPoint; this combined transform, extra first,
		// reaches the effect renderer only as an argument.
		transform.append(baseTransform);
		index = 0;
	}
	
	@Override
	public final void visitShapeSetEnd() throws Exception
	{
		// Apply effects to render all paths
		for (int i = 0; i < paths.length; i++)
		{
			// Effects run only after all groups, so each one sees bounds covering every filled
			// group of the set.
			paths[i] = renderer.render(paths[i], outlines[i], transform, bounds);
		}
		// Copy paths to transferable array list
		list = new ArrayList<VectorShape>(paths.length);
		PathUtil.addAll(list, paths);
		// getResults returns null until the first shape set has ended.
		paths = null;
	}
	
	/**
	 * A fresh list per group joins the segments of all its figures into one path.
	 */
	@Override
	public final void visitGroupStart(PathGroup polygon) throws Exception
	{
		// Initialize new polygon
		points = new ArrayList<PathSegment>();
	}
	
	@Override
	public final void visitGroupEnd(PathGroup polygon) throws Exception
	{
		// Create new polygon segment
		VectorPath segment = new VectorPath();
		PathUtil.addRange(segment.getGeometry().getSegments(), points);
		// Add segment to current state paths array
		paths[index] = segment;
		outlines[index] = polygon;
		// Collect bounds for filled shapes
		if (PathUtil.isFilledType(polygon.getType()))
		{
			// Only filled types count towards bounds; the first area replaces the bounds while
			// they equal EMPTY, later ones are unioned.
			ShapeBounds area = builder.measure(segment);
			bounds = ShapeBounds.areEqual(bounds, ShapeBounds.EMPTY) ? area : ShapeBounds.union(bounds, area);
		}
		// Increment segment index
		index++;
	}
	
	@Override
	public final void visitFigureStart(PathFigure area) throws Exception
	{
		// Initialize new polyline list
		coordinates = new PointBuffer();
	}
	
	@Override
	public final void visitFigureEnd(PathFigure area) throws Exception
	{
		// Convert collected points into segments
		PathUtil.addSegments(points, PathSegment.fromPoints(coordinates, false, area.isClosed()));
		// Clear point list
		coordinates = null;
	}
	
	@Override
	public final void visitPoint(PathPoint geometry) throws Exception
	{
		// Get transformed geometry
		PathPoint path = baseTransform.apply(geometry);
		// Add transformed geometry with offsets to new point list
		long point = PointPacking.pack((float)path.getX() + offsetX,
			(float)path.getY() + offsetY);
		// coordinates exists only between figure start and end, so points must arrive inside a
		// figure. Offsets are added after the transform: a point mapped to (4, 6) with dx 1 and dy
		// -1 gives (5, 5).
		coordinates.add(point);
	}
	
	/**
	 * Get resulting paths array list after the visit ends.
	 * @return List result
	 */
	final ArrayList<VectorShape> getResults()
	{
		return list;
	}
	
	/** Bounds */
	private ShapeBounds bounds = ShapeBounds.EMPTY;
	/** Current paths */
	private VectorPath[] paths;
	/** Current geometry points */
	private PointBuffer coordinates;
	/** Current geometry segments */
	private ArrayList<PathSegment> points;
	/** Resulting geometry list */
	private ArrayList<VectorShape> list;
	/** Alignment */
	private PathTransform baseTransform, transform, extraTransform;
	/** Effect renderer */
	private Renderer renderer;
	/** Transform offsets */
	private float offsetX, offsetY;
	/** Current output index */
	private int index;
	/** Bounds calculator */
	private BoundsCalculator builder;
	/** Groups matching the paths */
	private PathGroup[] outlines;
}
