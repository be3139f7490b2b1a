/*
 * Scales a shape tree in place by one factor through the visitor callbacks. scaleInternal stores
 * the factor and transform mode in fields that every visit method reads, clears the visited set
 * and starts the walk with shape.accept. markVisited lets each reached object be scaled once even
 * if the walk meets it again. Rectangles, packed points and sizes, stroke widths and fill
 * transforms are multiplied by the factor.
 */
package tika.words.internal;

public final class ScaleVisitor extends ImageField implements Drawer
{
	// ///////////////////////////////////////////////////////////////////
	// /// Properties

	private UniqueSet<Object> visited = new UniqueSet<Object>();
	private float scale;
	private boolean scaleEnabled = true;
	private boolean fullTransform;

	// ///////////////////////////////////////////////////////////////////
	// /// Methods

	public final void scaleFraction(Glyph2 shape, int denominator, int numerator)
			throws Exception
	{
		// The float cast comes before the division, so numerator 3 over denominator 4 gives 0.75
		// rather than integer 0; this path also turns on fullTransform for image fills.
		scaleInternal(shape, (float) numerator / denominator, true);
	}

	public final void scaleBy(Glyph2 shape, double scale)
			throws Exception
	{
		scaleInternal(shape, (float) scale, false);
	}

	private void scaleInternal(Glyph2 shape, float scale, boolean fullTransform)
			throws Exception
	{
		// A factor equal to 1 returns at once and leaves both the tree and the visited set
		// untouched.
		if (!MathUtil.areEqual(scale, 1.0))
		{
			// Clearing lets objects scaled by an earlier call be scaled again.
			visited.clear();

			this.scale = scale;
			this.fullTransform = fullTransform;

			shape.accept(this);
		}
	}

	@Override
	public final void visit(Canvas2 p) throws Exception
	{
		if (markVisited((Object) p))
			return;

		p.setBounds(scaleRect(p.getBounds()));
		p.setContentBounds(scaleRect(p.getContentBounds()));
		if (p.getClip() != null)
			p.getClip().accept(this);
	}

	public static Rect scaleRect(Rect rect, int denominator, int numerator)
	{
		return scaleRect(rect, (float) numerator / denominator);
	}

	public static Rect scaleRect(Rect rect, float scale)
	{
		// Every value is multiplied, e.g. left 10, top 20, width 100, height 50 at 0.5 give 5, 10,
		// 50, 25.
		return new Rect(rect.getLeft() * scale, rect.getTop()
				* scale, rect.getWidth() * scale, rect.getHeight() * scale);
	}

	private Rect scaleRect(Rect k)
	{
		return scaleRect(k, scale);
	}

	@Override
	public final void visit(LayoutNode node) throws Exception
	{
		if (markVisited(node))
			return;

		if (node.getClip() != null)
			node.getClip().accept(this);
		node.setBounds(scaleRect(node.getBounds()));
		if (node.getFont() != null)
			visit(node.getFont());

		node.setOrigin(scaleX(node.getOrigin()));
		node.setSize(scaleY(node.getSize()));
	}

	@Override
	public final void visit(ShapeElement shape) throws Exception
	{
		if (markVisited(shape))
			return;

		shape.setBounds(scaleRect(shape.getBounds()));
		// The stroke's width and fill go through scaleSpan, the shape's own fill through
		// scaleStroke.
		if (shape.getStroke() != null)
			scaleSpan(shape.getStroke());

		if (shape.getFill() != null)
			scaleStroke(shape.getFill());

		if (shape.getClip() != null)
			shape.getClip().accept(this);

		// The geometry is visited without a null check, so every shape needs one.
		shape.getGeometry().accept(this);
	}

	@Override
	public final void visit2(GeometryPath item)
	{
	}

	@Override
	public final void drawItem(GeometryPath item)
	{
	}

	@Override
	public final void visit(Polyline polyline)
	{
		if (markVisited(polyline))
			return;

		for (int i = 0; i < polyline.getPoints().getCount(); i++)
			polyline.getPoints().set(i, scaleX(polyline.getPoints()
					.get(i)));
	}

	@Override
	public final void visit(CubicCurve curve)
	{
		if (markVisited(curve))
			return;

		curve.setPoints(scaleX(curve.getStartPoint()), scaleX(curve.getControlPoint1()), scaleX(curve.getControlPoint2()), scaleX(curve.getEndPoint()));
	}

	@Override
	public final void visit(ImageSource source)
	{
		if (markVisited(source))
			return;

		source.setOrigin(scaleX(source.getOrigin()));
		source.setSize(scaleY(source.getSize()));
	}

	@Override
	public final void visit(AnchorNode d)
	{
		if (markVisited(d))
			return;

		d.setOrigin(scaleX(d.getOrigin()));
	}

	@Override
	public final void visit(MarkerNode node)
	{
		if (markVisited(node))
			return;

		node.setOrigin(scaleX(node.getOrigin()));
	}

	@Override
	public final void visit(WordInfo word)
	{
		if (markVisited(word))
			return;

		word.setBounds(scaleRect(word.getBounds()));
	}

	@Override
	public final void visit(TextFieldModel textItem)
	{
		if (markVisited(textItem))
			return;

		textItem.setBounds(scaleRect(textItem.getBounds()));
	}

	@Override
	public final void visit(FlaggedEntry item)
	{
		if (markVisited(item))
			return;

		item.setBounds(scaleRect(item.getBounds()));
	}

	@Override
	public final void visit(ListEntry item)
	{
		if (markVisited(item))
			return;

		item.setBounds(scaleRect(item.getBounds()));
	}

	private ImageField scaleNode(ImageField t)
	{
		if (t == null)
			return null;

		ImageField newNode;
		(newNode = t.copy()).setFieldType(scaleRect(t.getFieldType()));
		return newNode;
	}

	private Matrix scaleNodeMatrix(Matrix t)
	{
		if (t == null)
			return null;

		Matrix newNode;
		(newNode = t.copy()).scale(scale, scale, 1);
		newNode.scale(1 / scale, 1 / scale, 0);

		return newNode;
	}

	private void visit(SizedFont so)
	{
		if (markVisited(so))
			return;

		// The font is changed only while scaleEnabled holds; the field starts true.
		if (scaleEnabled)
			so.setSizePoints(scale);
	}

	private void scaleStroke(FillStyle st) throws Exception
	{
		// Only non-null fills that are GraphicElement instances are handled; fill types other than
		// 2, 3 and 4 change nothing.
		if (st == null || !(st instanceof GraphicElement))
			return;
		if (markVisited(st))
			return;

		switch (st.getFillType())
		{
		case 2:
			ImageElement rs = (ImageElement) st;
			if (fullTransform)
				rs.setTransform(scaleNodeMatrix(rs.getTransform()));
			else
			{
				// Without fullTransform the image fill gets the result of copy() scaled by the
				// factor, so its transform must not be null here.
				rs.setTransform(rs.getTransform().copy());
				rs.getTransform().scale(scale, scale, 1);
			}
			break;
		case 3:
			RectShape se;
			(se = (RectShape) st).setTransform(scaleNodeMatrix(se.getTransform()));
			se.setRect(scaleRect(se.getRect()));
			break;
		case 4:
			Gradient gradient;
			(gradient = (Gradient) st).setTransform(scaleNodeMatrix(gradient.getTransform()));
			gradient.setCenter(scaleX(gradient.getCenter()));

			gradient.getPath().accept(this);
			break;
		}
	}

	private void scaleSpan(StrokeStyle s) throws Exception
	{
		if (markVisited(s))
			return;

		// E.g. width 2 at factor 1.5 becomes 3; the stroke's fill is then scaled as well.
		s.setWidth(s.getWidth() * scale);
		scaleStroke(s.getFill());
	}

	private long scaleX(long packed)
	{
		// The low 32 bits carry the first float's bits; both components are multiplied and
		// repacked, e.g. (3, 4) at factor 2 becomes (6, 8).
		return PackedPoint.packFloats(Float.intBitsToFloat((int) packed)
				* scale, PackedPoint.unpackY(packed) * scale);
	}

	private long scaleY(long packed)
	{
		return PackedFloatPair.packFloats(Float.intBitsToFloat((int) packed) * scale,
				PackedFloatPair.unpackY(packed) * scale);
	}

	private boolean markVisited(Object node)
	{
		// Returns true for an object already seen in this walk; otherwise records it and returns
		// false so the caller scales it.
		if (visited.contains(node))
			return true;
		visited.add(node);
		return false;
	}
}
