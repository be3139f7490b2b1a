/*
 * Produces transformed copies of the shapes on a canvas: every point of every polyline and cubic
 * curve passes through the subclass's transform, while geometry and fill are copied unchanged.
 * collectResults stores the bounds, guide segments, reversed flag and a new PathPointFinder in
 * fields that transform and prepare read, then hands the copier to the canvas as a visitor. The
 * callbacks must nest in order: visit opens a PathList for each shape, beginSubPath opens a path
 * inside it, and addLines and addCurve append to that latest path.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.CubicCurve;
import tika.words.internal.Drawer;
import tika.words.internal.GeometryPath;
import tika.words.internal.ImageField;
import tika.words.internal.PathList;
import tika.words.internal.Polyline;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

abstract class AbstractGeometryCopier extends ImageField implements Drawer {
	protected GeometryPath[] segments;
	protected Rect range = Rect.EMPTY;
	protected PathPointFinder interpolator;

	private ArrayList<ShapeElement> results;
	private PathList currentContainer;
	private GeometryPath currentSegment;
	protected boolean reversed;

	final ShapeElement[] collectResults(Canvas2 canvas, Rect bounds, 
			GeometryPath[] segments, boolean reversed) throws Exception {
		this.reversed = reversed;
		results = new ArrayList<>();
		this.segments = segments;
		interpolator = new PathPointFinder();
		range = bounds;
		// prepare runs only after range and segments are set, so subclasses can derive their
		// constants from them.
		prepare();
		canvas.accept(this);
		return results.toArray(new ShapeElement[0]);
	}

	@Override
	public void visit(ShapeElement shape) throws Exception {
		currentContainer = new PathList();
		// Walking the source transform through this visitor fills currentContainer via
		// beginSubPath, addLines and addCurve before the copy wraps it.
		shape.getTransform().accept(this);
		ShapeElement copied = new ShapeElement(currentContainer);
		copied.setGeometry(shape.getGeometry());
		copied.setFill(shape.getFill());
		CollectionUtil.add(results, copied);
		super.visit(shape);
	}

	@Override
	public final void beginSubPath(GeometryPath path) {
		currentSegment = new GeometryPath();
		currentSegment.setClosed(path.isClosed());
		CollectionUtil.add(currentContainer.getPaths(), currentSegment);
	}

	@Override
	public final void drawItem(GeometryPath path) {
	}

	@Override
	public final void addLines(Polyline polyline) throws Exception {
		Polyline copied = new Polyline();
		for (int i = 0; i < polyline.getPoints().getCount(); i++) {
			copied.getPoints().add(transform(polyline.getPoints().get(i)));
		}
		CollectionUtil.add(currentSegment.getSegments(), copied);
	}

	@Override
	public final void addCurve(CubicCurve curve) throws Exception {
		CubicCurve copied = new CubicCurve(
				transform(curve.getP1()),
				transform(curve.getP2()),
				transform(curve.getP3()),
				transform(curve.getP4()));
		CollectionUtil.add(currentSegment.getSegments(), copied);
	}

	protected abstract long transform(long value) throws Exception;
	protected abstract void prepare() throws Exception;
}
