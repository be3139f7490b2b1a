/*
 * Computes one bounding rectangle for a drawing tree by visiting its nodes and uniting each node's
 * bounds into a single result. Annotations, tables and canvases open a scope. enter pushes the
 * node's own path bounds and its transform onto two parallel lists and raises depth, and exit pops
 * both. accumulate maps each rectangle outward through every open scope, innermost first, before
 * merging it. A canvas scope stays open from visitParagraph until leaveParagraph, so its children
 * are measured inside it.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public class BoundsCalculator2 extends ImageUtil {
	private void popScope() {
		// The guard leaves the lists untouched on an exit at depth zero. Index depth-1 is the
		// innermost entry, because enter adds to the lists before raising depth.
		if (this.depth > 0) {
			this.scopes.remove(this.depth - 1);
		}
	}

	private void popValue() {
		if (this.depth > 0) {
			this.values.remove(this.depth - 1);
		}
	}

	private void enter(ScopedNode node) throws Exception {
		this.enter(node.getTransform(), node.getPathData());
	}

	private void enter(Transform transform, Path path) throws Exception {
		// The value, the scope and then depth are updated in this order, so both lists hold depth
		// entries again once this returns.
		this.pushValue(path);
		this.pushScope(transform);
		this.depth++;
	}

	private void pushScope(Transform transform) {
		if (transform == null) {
			// A missing transform becomes a new Transform, so applyScope can call transformRect at
			// every level without a null check.
			transform = new Transform();
		}
		this.scopes.add(transform);
	}

	private void pushValue(Path path) throws Exception {
		RectF value;
		if (path == null) {
			// EMPTY marks a scope with no path of its own, and applyScope then skips the union for
			// it.
			value = RectF.EMPTY;
		} else {
			value = BoundsMeasurer.measureWithPadding(path, 0.0F);
		}

		this.values.add(value);
	}

	private void exit() {
		this.popValue();
		this.popScope();
		this.depth--;
	}

	/**
	 * Bookmarks and headings contribute only a point, wrapped as bounds with that location and size 0.
	 */
	private void addLength(long length) {
		RectF localRectBoundsImpl = new RectF(length, 0L);
		this.accumulate(localRectBoundsImpl);
	}

	@Override
	public void visitAnnotation(Annotation annotation) throws Exception {
		this.enter(annotation);
		this.accumulate(annotation.getBounds());
		this.exit();
	}

	@Override
	public void visitTable(ShapeNode shape) throws Exception {
		this.enter(shape);
		// Padding is half the stroke's width, and zero when there is no stroke.
		float padding = 0.0F;
		if (shape.getStroke() != null) {
			StrokeStyle localStroke = shape.getStroke();
			padding = localStroke.getWidth() / 2.0F;
		}

		this.accumulate(this.measure(shape.getGeometry(), padding));
		this.exit();
	}

	protected RectF measure(Path path, float padding) throws Exception {
		return BoundsMeasurer.measureWithPadding(path, padding);
	}

	@Override
	public final void visitRow(ImageCanvasSource row) {
		this.accumulate(row.getBounds());
	}

	@Override
	public final void visitRun(BookmarkName run) {
		this.addLength(run.getPosition());
	}

	@Override
	public final void visitHeading(Heading heading) {
		this.addLength(heading.getPosition());
	}

	/**
	 * The scope opened here stays open until leaveParagraph, so children accumulate through it. A
	 * canvas contributes only its transform.
	 */
	@Override
	public final void visitParagraph(DrawCanvas paragraph) throws Exception {
		this.enter(paragraph.getTransform(), null);
	}

	@Override
	public final void leaveParagraph(DrawCanvas paragraph) {
		this.exit();
	}

	@Override
	public final void visitField(FieldStart field) {
		this.accumulate(field.getBounds());
	}

	@Override
	public final void visitFieldEnd(FieldEnd fieldEnd) {
		this.accumulate(fieldEnd.getBounds());
	}

	@Override
	public final void visitNote(LabelNode note) {
		this.accumulate(note.getBounds());
	}

	@Override
	public final void visitMath(DrawingRun math) {
		this.accumulate(math.getBounds());
	}

	private void accumulate(RectF localRectBounds) {
		// Map the bounds outward through every open scope.
		for (int i = this.depth - 1; i >= 0; --i) {
			localRectBounds = this.applyScope(localRectBounds, i);
		}

		// The first rectangle is taken as it is, even EMPTY. After that, an EMPTY result is
		// replaced outright and EMPTY inputs are ignored, so empty nodes never widen the union.
		if (this.hasResult) {
			if (RectF.areEqual(this.result, RectF.EMPTY)) {
				this.result = localRectBounds;
			} else if (!RectF.areEqual(localRectBounds, RectF.EMPTY)) {
				this.result = RectF.union(this.result, localRectBounds);
			}
		} else {
			this.result = localRectBounds;
			this.hasResult = true;
		}
	}

	private RectF applyScope(RectF localRectBounds, int index) {
		RectF value = this.values.get(index);
		// A scope's own path bounds are united with the child rectangle before that scope's
		// transform is applied. For example, a field inside a table yields union(field, tablePath)
		// mapped by the table's transform.
		if (!RectF.areEqual(value, RectF.EMPTY)) {
			localRectBounds = RectF.union(localRectBounds, value);
		}

		Transform transform = this.scopes.get(index);
		return transform.transformRect(localRectBounds);
	}

	@Override
	public boolean visitBlock(ValueNode block) {
		return true;
	}

	/**
	 * Resets the result on every call so one instance can be reused; a null node yields EMPTY.
	 */
	public final RectF calculate(Drawable node) throws Exception {
		this.result = RectF.EMPTY;
		this.hasResult = false;
		if (node != null) {
			node.accept(this);
			return this.result;
		}

		return RectF.EMPTY;
	}

	private RectF result = RectF.EMPTY;
	private boolean hasResult;
	/**
	 * Parallel stacks indexed 0 to depth-1, outermost first.
	 */
	private ArrayList<Transform> scopes = new ArrayList<Transform>();
	private ArrayList<RectF> values = new ArrayList<RectF>();

	private int depth;

}
