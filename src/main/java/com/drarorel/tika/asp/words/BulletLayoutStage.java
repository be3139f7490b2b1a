package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;

// =============================================================================
// Class: BulletLayoutStage
// =============================================================================

/**
 * Renders bullet list diagrams.
 */
class BulletLayoutStage extends AutoSizeLayout
{
	public BulletLayoutStage(RenderContext2 renderContext)
	{
		super(renderContext);
	}

	@Override
	public final void resolveMarkers()
	{
		super.resolveMarkers();
		this.getAnimations().exclude(3 + 19);
		this.getAnimations().exclude(3 + 24);
		this.getAnimations().exclude(3 + 17);
		this.getAnimations().exclude(3 + 22);
		this.getAnimations().exclude(3 + 30);
		this.getAnimations().exclude(3 + 3);
	}

	@Override
	public final void collectText(OrderedMap<String> items)
	{
		this.options.readAttributes(items);
	}

	@Override
	public final void draw(ShapeCollector renderer)
	{
		// prepareLayout returns null when no shape is selected, and drawTo then receives null.
		DmlShape shape = this.prepareLayout();

		this.paintShape(shape, renderer);
	}

	@Override
	protected final void step() throws Exception
	{
		super.step();

		// Whether the text fit is stored first, because logLayoutFinished reads isEnabled to print
		// "fit" or "NOT fit".
		boolean result = this.applyCachedLayout();
		this.setEnabled(result);
		this.getContext().getErrorReporter().logLayoutFinished(this);
	}

	/**
	 * Returns the cached layout result for this stage if the text helper has one;
	 * otherwise lays out the prepared shape through the text helper.
	 */
	private boolean applyCachedLayout() throws Exception
	{
		TextLayoutRequest layoutRequest = this.createLayoutRequest();
		// The cache is checked before prepareLayout, so a cache hit skips building and styling the
		// text body.
		if (this.getContext().getTextHelper().hasCachedShape(layoutRequest))
			return this.getContext().getTextHelper().isCachedShapeHidden(layoutRequest);

		DmlShape shape = this.prepareLayout();

		return this.getContext().getTextHelper().fitShapeAndCache(layoutRequest, shape);
	}

	protected TextLayoutRequest createLayoutRequest()
	{
		return new TextLayoutRequest(this,
				new InsetValues(this.getAnimations()),
				RotatedExtent.fromPacked(this.getExtent(), new Angle()));
	}

	private DmlShape prepareLayout()
	{
		DmlShape shape = this.selectLayoutSource();
		if (shape == null) return null;

		this.styleBullets(shape);
		// styleBullets returns without creating a text body when there are no children, so the
		// text body may still be absent here.
		if (shape.getTxBody() != null)
			shape.getTxBody().setRunProps(this.computeBulletPlacement(shape));
		return shape;
	}

	/**
	 * Selects the {@link DmlShape} to lay out.
	 *
	 * <p>The default implementation returns the shape from {@link #buildShape()}.
	 *
	 * @return the shape to lay out, or {@code null} if there is none
	 */
	protected DmlShape selectLayoutSource()
	{
		return this.createShape();
	}

	/**
	 * Computes the text-body transform of a shape from its geometry, its transform and the text direction option.
	 *
	 * @param shape The shape to measure.
	 * @return The transform computed by {@link #computeRotatedBox}.
	 */
	protected ShapeTransform computeBulletPlacement(DmlShape shape)
	{
		return computeRotatedBox(shape.getGeometry(),
				shape.getTransform(),
				this.options.getAutoRotation());
	}

	/**
	 * Computes a transform for the text area of a shape. The text bounds are shifted by the shape's offset,
	 * their centre is rotated about the shape's centre, and width and height are swapped for quarter turns.
	 * Unless the text direction is 1, the result carries a rotation that counters the shape's rotation.
	 *
	 * @param geometry          The shape's custom geometry; used to measure the text bounds.
	 * @param transform         The shape's transform from which width, height, rotation, offset and centre are read.
	 * @param textBodyDirection Controls text-flow orientation
	 * @return A new {@link ShapeTransform} for the text area.
	 */
	static public ShapeTransform computeRotatedBox(ShapeGeometry geometry, ShapeTransform transform, int textBodyDirection)
	{
		// Angular thresholds and complementary rotations.
		double rotationDegrees = DoubleUtil.normalizeDegrees(transform.getRotation().getDegrees());
		double complementDegrees = 0;
		boolean swapDimensions = false;

		// Text direction 1 keeps the text box upright relative to the shape: there is no
		// counter-rotation and no swap.
		if (textBodyDirection != 1)
		{
			// 45° and 315° fall into the final else branch and get no counter-rotation; for
			// example, 100° swaps width and height and counters with -90°, while 180° only
			// counters with -180°.
			if (rotationDegrees > 45.0 && rotationDegrees < 135.0)
			{
				swapDimensions = true;
				complementDegrees = -90.0;
			}
			else
			{
				if (rotationDegrees >= 135.0 && rotationDegrees <= 225.0)
				{
					swapDimensions = false;
					complementDegrees = -180.0;
				}
				else
				{
					if (rotationDegrees > 225.0 && rotationDegrees < 315.0)
					{
						swapDimensions = true;
						complementDegrees = -270.0;
					}
					else
					{
						swapDimensions = false;
						complementDegrees = 0.0;
					}
				}
			}
		}
		else
		{
			swapDimensions = false;
			complementDegrees = 0;
		}

		// The text bounds are measured at the shape's unrotated size; rotation is applied to their
		// centre afterwards.
		RectF textArea = measureBounds(geometry,
				FloatUtil.packFloats((float) transform.getWidth(), (float) transform.getHeight()));
		// Shift the text bounds by the transform offset.
		RectF offsetBounds = new RectF(
				((float) transform.getOffsetX() + textArea.getX()),
				((float) transform.getOffsetY() + textArea.getY()),
				textArea.getWidth(),
				textArea.getHeight());

		// Shape centre.
		long centrePacked = transform.packCenter();

		// Rotation about the shape centre: translate → rotate → translate back.
		Transform rotationMatrix = new Transform();
		// These steps must run in this order, translate to the origin, rotate, then translate
		// back, so the rotation turns about the shape centre and not about (0,0).
		rotationMatrix.translate(-Float.intBitsToFloat((int) centrePacked), -FixedPoint.getY(centrePacked), 1);
		rotationMatrix.rotate((float) rotationDegrees, 1);
		rotationMatrix.translate(Float.intBitsToFloat((int) centrePacked), FixedPoint.getY(centrePacked), 1);

		// Rotate the centre of the shifted text bounds.
		long transformedCenterPacked = rotationMatrix.transformPoint(NodeUtils.getCenter(offsetBounds));

		// Swap width and height for quarter turns.
		float bboxWidth, bboxHeight;
		if (swapDimensions)
		{
			bboxWidth = offsetBounds.getHeight();
			bboxHeight = offsetBounds.getWidth();
		}
		else
		{
			bboxWidth = offsetBounds.getWidth();
			bboxHeight = offsetBounds.getHeight();
		}

		// Build result transform.
		ShapeTransform result = new ShapeTransform();
		result.setRotation(Angle.fromDegrees(complementDegrees));
		result.setWidth(bboxWidth);
		result.setHeight(bboxHeight);
		// The offset centres the possibly swapped box on the rotated centre; for example, a centre
		// of (100,50) with a 40×20 box gives an offset of (80,40).
		result.setOffsetX(Float.intBitsToFloat((int) transformedCenterPacked) - bboxWidth / 2.0f);
		result.setOffsetY(FixedPoint.getY(transformedCenterPacked) - bboxHeight / 2.0f);
		return result;
	}

	/**
	 * Returns the shape's text bounds in object coordinates.
	 *
	 * <p>The geometry's guides are first evaluated against {@code sizePacked}. If the
	 * resulting text bounds are empty, a rectangle of that size at the origin is returned.
	 *
	 * @param geometry   The shape's custom geometry.
	 * @param sizePacked The packed shape size.
	 * @return The text-area rectangle in object coordinates.
	 */
	private static RectF measureBounds(ShapeGeometry geometry, long sizePacked)
	{
		// Guides are evaluated first because the text bounds read just below depend on them.
		geometry.getGuides().calculate(Float.intBitsToFloat((int) sizePacked), FloatUtil.unpackY(sizePacked));
		RectF authoredBounds = geometry.getTextBounds();
		// Empty authored bounds fall back to the whole shape, with its top-left corner at the
		// origin.
		if (authoredBounds.isEmpty()) authoredBounds = new RectF(0L, sizePacked);
		return authoredBounds;
	}

	/**
	 * Gives the shape a new text body and adds a styled copy of every paragraph of the children's fill styles.
	 *
	 * <p>Does nothing when there are no children. The single-level options are used when
	 * all children share the first child's level and {@code options.isBulletLevelOne()} is {@code true}.
	 */
	protected final void styleBullets(DmlShape shape)
	{
		if (this.getPoints().size() == 0) return;

		InsetValues insets = new InsetValues(this.getAnimations());
		// The first child's level is the base for every relative level below, even if a later
		// child has a lower level.
		int minBulletLevel = this.getContext().getDataMap().getDepth(this.getPoints().get(0));
		int maxBulletLevel = this.maxLevel();
		int alignmentMode;
		// maxLevel never returns less than 0, so this also needs the first child to be at level 0
		// or higher to count as single-level.
		boolean horizontalOverflow = (maxBulletLevel == minBulletLevel && this.options.isBulletLevelOne());

		TextFormat textFormat = new TextFormat();
		shape.setTxBody(textFormat);

		textFormat.setParaProps(new ElementContainer());
		textFormat.getParaProps().getSectionProperties().setTableProps(new ShapeContextBase());
		textFormat.getParaProps().getSectionProperties().setPageBreakBefore(false);
		textFormat.getParaProps().getSectionProperties().setPreferredWidth(new Angle(0));
		textFormat.getParaProps().getSectionProperties().setLevel(1);
		textFormat.getParaProps().getSectionProperties().setHangingIndent(insets.getInsetLeft());
		textFormat.getParaProps().getSectionProperties().setLeftIndent(insets.getInsetTop());
		textFormat.getParaProps().getSectionProperties().setFirstLineIndent(insets.getInsetRight());
		textFormat.getParaProps().getSectionProperties().setRightIndent(insets.getInsetBottom());
		textFormat.getParaProps().getSectionProperties().setStyleId(this.options.getBlockDirection());

		textFormat.getParaProps().getSectionProperties().setKeepTogether(horizontalOverflow
				? this.options.isHorizontalAnchorStart()
				: this.options.isChildHorizontalAnchorStart());
		textFormat.getParaProps().getSectionProperties().setOutlineLevel(horizontalOverflow
				? this.options.getVerticalAnchor()
				: this.options.getChildVerticalAnchor());

		alignmentMode = horizontalOverflow ? this.options.getParagraphAlign() : this.options.getChildAlign();

		// Iterate over the paragraphs of each child's fill style and apply per-level formatting.
		for (DiagramNode bullet : this.getPoints())
		{
			// Children without a fill style add no paragraphs.
			if (bullet.getFillStyle() == null) continue;
			int bulletLevel = this.getContext().getDataMap().getDepth(bullet);

			for (ShapeGroup group : bullet.getFillStyle().getChildren())
			{
				ShapeGroup ts = group.copy();

				textFormat.getParaProps().appendChild(ts);
				// For example, a child at level 3 with a base of 2 gets level 1, or level 2 when
				// there is a parent level.
				ts.getProperties().setLevel(bulletLevel -
						minBulletLevel +
						(this.options.isBulletLevelOne() ? 0 : 1));
				// -- Level-0 (root) bullet: plain text, no marker -----------
				// -- Level-n sub-bullet: "••" marker with hanging indent ----
				boolean isLevel0 = ts.getProperties().getLevel() == 0;
				Percent fontScale = Percent.ofPercent(isLevel0
						? insets.getBevelWidth()
						: insets.getBevelHeight());

				this.getContext().getShapeBuilder().applyArrow(shape, ts, this.getStyleName());
				// For example, a font scale of 20 gives a tab size of 70; the cast truncates
				// toward zero.
				ts.getProperties().setDefaultTabSize((int) (fontScale.getValue() * 3.5));
				ts.getProperties().setBulletFormat(new TargetReference());
				ts.getProperties().setAlignment(alignmentMode);

				if (isLevel0)
				{
					ts.getProperties().getBulletFormat().setType(0);
					ts.getProperties().setLineSpacing(this.options.getLineSpacing());
					// The space before as a spacing value is kept in the bullet size slot (property 14),
					// as the metafile renderer reads it; setSpaceBefore takes whole points only.
					ts.getProperties().setBulletSize(this.options.getParagraphSpaceAfter());
					ts.getProperties().setSpaceAfter(new ScaleValue(0.0));
				}
				else
				{
					ts.getProperties().getBulletFormat().setType(2);
					ts.getProperties().getBulletFormat().setName("••");

					// Indent scales with font size and nesting depth.
					double indentBase = fontScale.getValue() * 0.7300000190734863;
					ts.getProperties().setLeftMargin((int) (indentBase * ts.getProperties().getLevel()));
					ts.getProperties().setIndentFirst((int) -indentBase);
					ts.getProperties().setLineSpacing(this.options.getChildLineSpacing());
					ts.getProperties().setBulletSize(this.options.getChildParagraphSpaceAfter());
					ts.getProperties().setSpaceAfter(new ScaleValue(0.0));
				}

				// Apply the font scale to every child of the paragraph.
				for (ShapeNode shapeGroup : ts.getChildren())
				{
					shapeGroup.getEffects().setFontSize(fontScale);
				}
			}
		}
	}

	/**
	 * Returns the maximum bullet nesting level found among the diagram's top-level children.
	 *
	 * @return The deepest bullet level index; returns {@code 0} when no children exist.
	 */
	private int maxLevel()
	{
		// Starting at 0 means that only negative levels, or no children at all, yield 0.
		int maxLevel = 0;
		for (DiagramNode bullet : this.getPoints())
		{
			int level = this.getContext().getDataMap().getDepth(bullet);
			if (level > maxLevel) maxLevel = level;
		}
		return maxLevel;
	}

	private TextBodyProperties options = new TextBodyProperties();
}
