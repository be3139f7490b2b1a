package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Walks a drawing tree and merges the bounds of every visited element into one result, mapping
 * each through all enclosing scopes. Each scope contributes its own path bounds and transform.
 */
public class BoundsCalculator2 extends DrawingVisitor {
	private void popScope() {
		if (this.depth > 0) {
			this.scopes.remove(this.depth - 1);
		}
	}

	private void popValue() {
		if (this.depth > 0) {
			this.values.removeAt(this.depth - 1);
		}
	}

	/**
	 * The value and scope go in before depth is raised, so index depth - 1 names the entries just
	 * added.
	 */
	private void enter(ScopedNode node) throws Exception {
		this.pushValue(node);
		this.pushScope(node);
		this.depth++;
	}

	private void pushScope(ScopedNode node) {
		Transform transform = node.getTransform();
		if (transform == null) {
			transform = new Transform();
		}
		CommonUtil.pushTransform(this.scopes, transform);
	}

	private void pushValue(ScopedNode node) throws Exception {
		RectF value;
		if (node.getPathData() == null) {
			value = RectF.EMPTY;
		} else {
			Path localPath = node.getPathData();
			value = ImageUtil.measureWithPadding(localPath, 0.0F);
		}

		this.values.push(value);
	}

	/**
	 * Entries at depth - 1 are removed before depth drops, which undoes exactly what enter added.
	 */
	private void exit() {
		this.popValue();
		this.popScope();
		this.depth--;
	}

	/**
	 * Runs and headings contribute only a length, wrapped as bounds built from the length and 0.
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
		// Padding is half the fill stroke's width, and zero when there is no fill.
		float padding = 0.0F;
		if (shape.getFill() != null) {
			Stroke localStroke = shape.getFill();
			padding = localStroke.getWidth() / 2.0F;
		}

		this.accumulate(this.measure(shape.getGeometry(), padding));
		this.exit();
	}

	protected RectF measure(Path path, float padding) throws Exception {
		return ImageUtil.measureWithPadding(path, padding);
	}

	@Override
	public final void visitRow(ImageElement row) {
		this.accumulate(row.getBounds());
	}

	@Override
	public final void visitRun(BookmarkName run) {
		this.addLength(run.getLength());
	}

	@Override
	public final void visitHeading(Heading heading) {
		this.addLength(heading.getLength());
	}

	/**
	 * The scope opened here stays open until leaveParagraph, so children accumulate through it.
	 */
	@Override
	public final void visitParagraph(DrawCanvas paragraph) throws Exception {
		this.enter(paragraph);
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

	/**
	 * The first call always sets the result, even to EMPTY. After that an EMPTY result is replaced
	 * outright, and EMPTY contributions are ignored.
	 */
	private void accumulate(RectF localRectBounds) {
		// Map the bounds outward through every open scope.
		for (int i = this.depth - 1; i >= 0; --i) {
			localRectBounds = this.applyScope(localRectBounds, i);
		}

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

	/**
	 * The scope's own path bounds are joined in unless EMPTY, then the transform is applied.
	 */
	private RectF applyScope(RectF localRectBounds, int index) {
		RectF value = this.values.get(index);
		if (!RectF.areEqual(value, RectF.EMPTY)) {
			localRectBounds = RectF.union(localRectBounds, value);
		}

		Transform transform = this.scopes.get(index);
		return CommonUtil.applyTransform(localRectBounds, transform);
	}

	@Override
	public boolean visitBlock(ValueNode block) {
		return true;
	}

	/**
	 * Resets the result on every call so one instance can be reused; a null source yields EMPTY.
	 */
	public final RectF run(FillSource fillSource) throws Exception {
		this.result = RectF.EMPTY;
		this.hasResult = false;
		if (fillSource != null) {
			fillSource.accept(this);
			return this.result;
		}

		return RectF.EMPTY;
	}

	private RectF result = RectF.EMPTY;
	private boolean hasResult;
	private ArrayList<Transform> scopes = new ArrayList<Transform>();
	private LengthStack values = new LengthStack();

	private int depth;

}
