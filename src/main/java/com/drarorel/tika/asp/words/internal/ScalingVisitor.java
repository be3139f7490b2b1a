/*
 * Multiplies the geometry of a drawable tree by one uniform factor, using the visitor pattern.
 * applyScale stores the factor and mode, clears the visited set and lets the drawable call back
 * the visit methods. Each visit rewrites one node's positions, sizes, bounds, transforms, fills or
 * strokes. markVisited makes every object be scaled at most once per pass, even when several nodes
 * share it. The int-ratio scale sets inPlace to true and the double-ratio scale sets it to false;
 * inPlace only changes how image fills have their transforms scaled.
 */
package com.drarorel.tika.asp.words.internal;

public final class ScalingVisitor extends ImageUtil
implements ResultVisitor
{
	public final void scale(Drawable drawable, int imageType, int newType)
	throws Exception
	{
		// The factor is newType over imageType in float arithmetic, so scaling from 100 to 150
		// gives 1.5 rather than the integer result 1.
		applyScale(drawable,
				(float) newType / imageType, true);
	}

	public final void scale(Drawable drawable, double ratio) throws Exception {
		applyScale(drawable, (float) ratio, false);
	}

	private void applyScale(Drawable drawable, float factor, boolean state)
	throws Exception
	{
		// A factor of 1 leaves the tree and the visited set untouched.
		if (DoubleUtil.areEqual(factor, 1.0D)) {
			return;
		}

		// Clearing the set lets objects marked in an earlier pass be scaled again in this one.
		visited.clear();

		scaleFactor = factor;

		inPlace = state;

		drawable.accept(this);
	}

	@Override
	public final void visitParagraph(DrawCanvas paragraph) throws Exception {
		if (markVisited(paragraph)) {
			return;
		}
		// A canvas has no bounds of its own: its transform's offset is scaled (the children are
		// visited by the canvas itself after this call).
		paragraph.setTransform(scaleTransform(paragraph.getTransform()));

		// The clip is a path (null for none); its segments are scaled as they are visited.
		if (paragraph.getClip() != null)
			paragraph.getClip().accept(this);

	}

	public static RectF scaleRect(RectF rect, int imageType, int newType)
	{
		return scaleRect(rect, (float) newType / imageType);
	}

	public static RectF scaleRect(RectF rect, float factor)
	{
		// Each edge is multiplied by the factor, so (10, 20, 30, 40) scaled by 0.5 becomes (5, 10,
		// 15, 20).
		return RectF.fromLTRB(rect.getLeft() * factor, rect
				.getTop() * factor, rect.getRight()
				* factor, rect.getBottom() * factor);
	}

	private RectF scaleRect(RectF rect) {
		return scaleRect(rect, scaleFactor);
	}

	@Override
	public final void visitAnnotation(Annotation annotation) throws Exception
	{
		if (markVisited(annotation)) {
			return;
		}
		if (annotation.getFill() != null) {
			scalePaint(annotation.getFill());
		}
		// The run's bounds follow from its scaled position, size and font.

		if (annotation.getFont() != null) {
			scaleEffect(annotation.getFont());
		}
		// Position and size are packed longs, and both of their components are multiplied by the
		// factor.
		annotation.setPosition(scalePoint(annotation.getPosition()));

		annotation.setSize(scaleDimension(annotation.getSize()));
	}

	@Override
	public final void visitTable(ShapeNode table) throws Exception {
		if (markVisited(table)) {
			return;
		}
		// Like a canvas, a shape has no bounds of its own: its transform is scaled.
		table.setTransform(scaleTransform(table.getTransform()));

		if (table.getStroke() != null) {
			scaleSpacing(table.getStroke());
		}

		if (table.getFill() != null) {
			scalePaint(table.getFill());
		}

		if (table.getPathData() != null) {
			table.getPathData().accept(this);
		}
		// The geometry is visited without a null check; every constructor sets one.
		table.getGeometry().accept(this);
	}

	@Override
	public final void visitLine(LinePath s)
	{
		if (markVisited(s)) {
			return;
		}
		// Each point of the line is replaced in place by its scaled value.
		for (int i = 0; i < s.getValues().getCount(); i++)
			s.getValues().set(i, scalePoint(s.getValues().get(i)));
	}

	@Override
	public final void visitCurve(CurveSegment curve)
	{
		if (markVisited(curve)) {
			return;
		}
		curve.setStart(scalePoint(curve.getStart()));
		curve.setControl1(scalePoint(curve.getControl1()));
		curve.setControl2(scalePoint(curve.getControl2()));
		curve.setEnd(scalePoint(curve.getEnd()));
	}

	/**
	 * A subpath holds no points of its own; its segments are scaled as they are visited.
	 */
	@Override
	public final void visitSubpath(Subpath s)
	{
	}

	@Override
	public final void visitSubpathEnd(Subpath s)
	{
	}

	@Override
	public final void visitRow(ImageCanvasSource row)
	{
		if (markVisited(row)) {
			return;
		}
		row.setPosition(scalePoint(row.getPosition()));

		row.setSize(scaleDimension(row.getSize()));
	}

	@Override
	public final void visitRun(BookmarkName r)
	{
		if (markVisited(r)) {
			return;
		}
		r.setPosition(scalePoint(r.getPosition()));
	}

	@Override
	public final void visitHeading(Heading heading)
	{
		if (markVisited(heading)) {
			return;
		}
		heading.setPosition(scalePoint(heading.getPosition()));
	}

	@Override
	public final void visitField(FieldStart fieldStart)
	{
		if (markVisited(fieldStart)) {
			return;
		}
		fieldStart.setBounds(scaleRect(fieldStart.getBounds()));
	}

	@Override
	public final void visitFieldEnd(FieldEnd fieldEnd)
	{
		if (markVisited(fieldEnd)) {
			return;
		}
		fieldEnd.setBounds(scaleRect(fieldEnd.getBounds()));
	}

	@Override
	public final void visitNote(LabelNode n)
	{
		if (markVisited(n)) {
			return;
		}
		n.setBounds(scaleRect(n.getBounds()));
	}

	@Override
	public final void visitMath(DrawingRun m)
	{
		if (markVisited(m)) {
			return;
		}
		m.setBounds(scaleRect(m.getBounds()));
	}

	private ImageUtil scaleNode(ImageUtil f)
	{
		if (f == null) {
			return null;
		}
		ImageUtil newNode = f.copy();

		newNode.setType(scaleRect(f.getType()));

		return newNode;
	}

	private Transform scaleTransform(Transform transform)
	{
		if (transform == null) {
			return null;
		}
		// The transform is copied before it is scaled, so a transform object shared with other
		// nodes is not modified; a null transform stays null.
		Transform newTf = transform.copy();

		newTf.scale(scaleFactor, scaleFactor, 1);

		newTf.scale(1.0F / scaleFactor, 1.0F / scaleFactor, 0);

		return newTf;
	}

	private void scaleEffect(ScaledFont font)
	{
		if (markVisited(font)) {
			return;
		}
		if (scaleEffects)
			font.scale(scaleFactor);
	}

	private void scalePaint(FillFormat2 paint)
			throws Exception
			{
		// Only fills that are TransformableNode are scaled. Fill types 2, 3 and 4 each have their
		// own case; any other type is marked visited but left unchanged.
		if ((paint == null) || (!(paint instanceof TransformableNode))) {
			return;
		}
		if (markVisited(paint)) {
			return;
		}
		switch (paint.getFillType()) {
		case 2:
			ImageNode imageNode = (ImageNode) paint;

			// When inPlace is true the transform goes through scaleTransform. Otherwise it is
			// copied and scaled once with the third argument set to 1.
			if (inPlace) {
				imageNode.setTransform(scaleTransform(imageNode
						.getTransform()));
			} else {
				imageNode.setTransform(imageNode.getTransform().copy());

				imageNode.getTransform().scale(scaleFactor,
						scaleFactor, 1);
			}
			break;
		case 4:
			ColorShade shade = (ColorShade) paint;

			shade.setTransform(scaleTransform(shade.getTransform()));

			shade.setOffset(scalePoint(shade.getOffset()));

			// The shade's content is visited too, so the nodes inside it are scaled in the same
			// pass.
			shade.getContent().accept(this);
			break;
		case 3:
			RectangleShape2 rectangleShape = (RectangleShape2) paint;

			rectangleShape.setTransform(scaleTransform(rectangleShape.getTransform()));

			rectangleShape.setRectangle(scaleRect(rectangleShape.getRectangle()));
			break;
			}
			}

	private void scaleSpacing(StrokeStyle s)
			throws Exception
			{
		if (markVisited(s)) {
			return;
		}
		// The stroke width is multiplied first, and then the stroke's own fill is scaled; that
		// fill is skipped if it was already visited.
		s.setWidth(s.getWidth() * scaleFactor);

		scalePaint(s.getFill());
			}

	private long scalePoint(long l)
	{
		// The low 32 bits of the long hold the X value as float bits, and Y comes from
		// FixedPoint.getY. Both are multiplied by the factor and packed again.
		return FixedPoint.pack(Float.intBitsToFloat((int) l)
				* scaleFactor, FixedPoint.getY(l)
				* scaleFactor);
	}

	private long scaleDimension(long l)
	{
		return FloatUtil.packFloats(Float.intBitsToFloat((int) l)
				* scaleFactor, FloatUtil.unpackY(l)
				* scaleFactor);
	}

	/**
	 * Returns false the first time an object is seen and records it, so only that first visit does
	 * any scaling.
	 */
	private boolean markVisited(Object o)
	{
		if (visited.contains(o)) {
			return true;
		}
		visited.add(o);

		return false;
	}

	private ObjectSet<Object> visited = new ObjectSet<>();

	private float scaleFactor;

	/**
	 * Set to true when the visitor is created; while it is true, annotation fonts are scaled by
	 * the factor.
	 */
	private boolean scaleEffects = true;

	/**
	 * Set by applyScale: true for the int-ratio entry point, false for the double-ratio one.
	 */
	private boolean inPlace;
}
