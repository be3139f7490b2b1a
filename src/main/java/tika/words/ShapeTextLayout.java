/*
 * Lays out the text of a shape's text box against a ShapeFrame2 layout frame and produces a canvas
 * with a transform and a clip. Both static entry points build an instance whose constructor runs
 * initResult, so computeLayoutPosition also sets the frame margins and the renderer offset before
 * it reads the position. Points and sizes travel as longs that pack two floats: the x value is
 * read from the low 32 bits through Float.intBitsToFloat, and the y value is read with unpackY.
 * layoutResultContext sizes and aligns the box and stores it in the frame and the renderer, and
 * layoutWithContext then reads those stored values to build the canvas.
 */
package tika.words;

import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;

final class ShapeTextLayout
{
	private ShapeFrame2 layoutContext;
	private ShapeContext2 shapeNode;
	/**
	 * Stays null when there is no frame, when the frame cannot lay out the shape, or when it
	 * returns no canvas.
	 */
	private tika.words.internal.Canvas2 result;

	private ShapeTextLayout(ShapeFrame2 layoutContext, ShapeContext2 shapeGroupNode) throws Exception
	{
		this.layoutContext = layoutContext;
		this.shapeNode = shapeGroupNode;

		initResult();
	}

	static tika.words.internal.Canvas2 createLayoutResult(ShapeFrame2 layoutContext, ShapeContext2 shapeNode) throws Exception
	{
		ShapeTextLayout instance = new ShapeTextLayout(layoutContext, shapeNode);
		return instance.result;
	}

	static long computeLayoutPosition(ShapeFrame2 layoutContext, ShapeContext2 shapeNode) throws Exception
	{
		ShapeTextLayout instance = new ShapeTextLayout(layoutContext, shapeNode);
		return instance.computeScaledPosition();
	}

	/**
	 * A frame counts as inactive when it is null or not enabled.
	 */
	static boolean usesFloatingWrap(Shape shape, ShapeFrame2 frame)
	{
		return shape.isAutoHeight() && !isContextActive(frame);
	}

	static boolean isWrapThroughMode(Shape shape, ShapeFrame2 frame)
	{
		return shape.getTextBox().getTextBoxWrapMode() == 2 && !isContextActive(frame);
	}

	/**
	 * Base insets depend on layout flow: flows 1 and 3 take top and bottom margins, flow 2 swaps
	 * them, and other flows take left and right. Border distance plus width of any direct child
	 * paragraph can only raise them. Example: left margin 7.2, no borders and stroke 0.75 give x =
	 * 7.2 + 5 + 0.75 = 12.95.
	 */
	static FloatPoint2 computeInsetSize(ShapeContext2 shapeNode)
	{
		Shape shape = shapeNode.getShape();
		TextBox textBox = shape.getTextBox();
		float insetW = 0;
		float insetH = 0;
		switch (textBox.getLayoutFlow())
		{
			case 1:
			case 3:
				insetW = (float) textBox.getInternalMarginTop();
				insetH = (float) textBox.getInternalMarginBottom();
			break;
			case 2:
				insetW = (float) textBox.getInternalMarginBottom();
				insetH = (float) textBox.getInternalMarginTop();
			break;
			default:
				insetW = (float) textBox.getInternalMarginLeft();
				insetH = (float) textBox.getInternalMarginRight();
			break;
		}

		for (Object paraObj : shape.getChildNodes(NodeType.PARAGRAPH, false))
		{
			Paragraph para = (Paragraph) paraObj;
			float innerW = (float) para.getFormatting().getStartBorder().getDistanceFromText()+
							para.getFormatting().getStartBorder().getTotalWidth();
			if (innerW > insetW)
				insetW = innerW;

			float innerH = (float) para.getFormatting().getEndBorder().getDistanceFromText()+
							para.getFormatting().getEndBorder().getTotalWidth();
			if (innerH > insetH)
				insetH = innerH;
		}

		float safetyDelta = (float) (5 + shape.getStrokeWeight());
		return new FloatPoint2(insetW + safetyDelta, insetH + safetyDelta);
	}

	/**
	 * x and y add the frame's two edges to the renderer offset. A shape that is not top-level is
	 * then scaled by its size over its bounds size. Example: width 100 with bounds width 50
	 * doubles x.
	 */
	private long computeScaledPosition()
	{
		long startPos = shapeNode.getTextRenderer().getOffsetPosition(false);
		TextRect frame = shapeNode.getTextRenderer().getBounds(false);
		float x = Float.intBitsToFloat((int) startPos) + frame.left + frame.right;
		float y = PackedFloatPair.unpackY(startPos) + frame.top + frame.bottom;
		Shape shape;
		if (!(shape = shapeNode.getShape()).isTopLevel())
		{
			double scaleX = shape.getWidth() / Float.intBitsToFloat((int) shape.getBoundsInPointsRect().getSize());
			x *= scaleX;
			double scaleY = shape.getHeight() / PackedFloatPair.unpackY(shape.getBoundsInPointsRect().getSize());
			y *= scaleY;
		}
		return PackedFloatPair.packFloats(x, y);
	}

	private void initResult() throws Exception
	{
		ShapeContext2 shapeNode = this.shapeNode;
		if (layoutContext != null && layoutContext.canLayout(shapeNode.getShape()))
		{
			// layoutResultContext runs first, as an argument, because it sets the frame margins
			// and the renderer offset that layoutWithContext reads.
			tika.words.internal.Canvas2 result = layoutWithContext(shapeNode,
					layoutResultContext(shapeNode));
			if (result == null)
				return;

			result.setTransform(buildTextPath(shapeNode.getTextRenderer()));
			result.setClip(tika.words.internal.PathList.fromRect(buildBounds(shapeNode)));
			this.result = result;
		}
	}

	/**
	 * Half the stroke weight is added around the edges only when the weight is at most 1. Example:
	 * 0.5 grows each edge by 0.25 and width and height by 0.5. The left edge sits at minus the x
	 * inset.
	 */
	private static tika.words.internal.Rect buildBounds(ShapeContext2 shapeNode)
	{
		FloatPoint2 insetSize = computeInsetSize(shapeNode);
		Shape shape;
		float expansion = (shape = shapeNode.getShape()).getStrokeWeight() <= 1.0 ? (float) shape.getStrokeWeight() / 2 : 0;
		boolean verticalMode = true;
		long startPos = shapeNode.getTextRenderer().getOffsetPosition(verticalMode);
		return new tika.words.internal.Rect(-insetSize.getX() - expansion,
				0 - expansion,
				insetSize.getX() + insetSize.getY() + Float.intBitsToFloat((int) startPos) + expansion * 2,
				PackedFloatPair.unpackY(startPos) + expansion * 2);
	}

	/**
	 * Width is clamped to at least 1 and height to at least 0 before they go into the frame's
	 * right and left margins. Returns null when the frame is missing or refuses the shape.
	 */
	private Object layoutResultContext(ShapeContext2 shapeNode)
	{
		ShapeFrame2 localContext = this.layoutContext;
		if (localContext != null && localContext.canLayout(shapeNode.getShape()))
		{
			Shape shape = shapeNode.getShape();
			shape.getNodeType();
			long layoutBox = shapeNode.getTextRenderer().getLayoutPosition(true);
			float width = Math.max(1f, Float.intBitsToFloat((int) layoutBox));
			float height = Math.max(0f, PackedFloatPair.unpackY(layoutBox));
			boolean contextUsesWrap = usesHorizontalWrap(shape);
			boolean verticalWrap = usesVerticalWrap(shape);
			localContext.setRightMargin(width);
			localContext.setLeftMargin(height);
			localContext.setNoWrap(contextUsesWrap);
			Object layoutKey = localContext.prepareLayout(shape);
			long alignedPosition = shapeNode.getTextRenderer().getLayoutRect().getLocation();
			Document document;
			// Anchor alignment is skipped when the document's compatibility option forbids
			// vertical alignment in text boxes.
			if (!(document = shapeNode.getShape().getDocument()).getThemeHolder().compatibilityOptions.getDoNotVertAlignInTxbx())
			{
				alignedPosition = alignBounds(shapeNode.getShape().getTextBox().readAnchor(),
						new tika.words.internal.Rect(shapeNode.getTextRenderer().getLayoutRect().getLocation(),
								layoutBox)).getLocation();
			}
			// When wrapping applies, the size is read back from the frame after prepareLayout;
			// otherwise the original box size is kept.
			width = contextUsesWrap ? localContext.getRightMargin() : Float.intBitsToFloat((int) layoutBox);
			height = verticalWrap ? localContext.getLeftMargin() : PackedFloatPair.unpackY(layoutBox);
			shapeNode.getTextRenderer().setOffset(alignedPosition,
					PackedFloatPair.packFloats(width, height),
					true);
			return layoutKey;
		}
		return null;
	}

	private boolean usesVerticalWrap(Shape shape)
	{
		return usesFloatingWrap(shape, layoutContext);
	}

	private boolean usesHorizontalWrap(Shape shape)
	{
		return isWrapThroughMode(shape, layoutContext);
	}

	private static boolean isContextActive(ShapeFrame2 layoutContext)
	{
		return layoutContext != null && layoutContext.isEnabled();
	}

	private tika.words.internal.Canvas2 layoutWithContext(ShapeContext2 shapeNode, Object layoutKey) throws Exception
	{
		Shape shape = shapeNode.getShape();
		// Shading is built only for filled shapes; otherwise null is passed.
		Shading shading = shape.getFilled() ? shape.getFill().getFillData().toShading(null) : null;
		long offsetRect = shapeNode.getTextRenderer().getLayoutRect().getLocation();
		long origin = shapeNode.getTextRenderer().getOffsetRect().getLocation();
		long appliedPosition = shapeNode.getTextRenderer().getOffsetPosition(true);
		// The vertical value is the applied offset y minus the offset rectangle's y plus the
		// layout rectangle's y.
		return layoutContext.createCanvas(layoutKey,
				PackedFloatPair.packFloats(layoutContext.getRightMargin(),
						layoutContext.getLeftMargin()),
				PackedFloatPair.unpackY(appliedPosition)
						- PackedPoint.unpackY(origin)
						+ PackedPoint.unpackY(offsetRect),
				shading);
	}

	private tika.words.internal.Rect alignBounds(int anchor, tika.words.internal.Rect inner)
	{
		long container = PackedFloatPair.packFloats(layoutContext.getRightMargin(),
				layoutContext.getLeftMargin());
		long vertical = alignToFlow(inner,
				container,
				anchor,
				shapeNode.getShape().getTextBox().getLayoutFlow());
		return new tika.words.internal.Rect(vertical, inner.getSize());
	}

	/**
	 * Returns the location unchanged when the inner height fits the container. Anchor 1 shifts by
	 * half the overflow and anchor 2 by all of it; anchors 0 and 3 to 9 do not shift, and others
	 * throw. Example: inner 120 in container 100 with anchor 1 gives delta 10.
	 */
	private static long alignToFlow(tika.words.internal.Rect inner,
										   long container,
										   int anchor,
										   int layoutFlow)
	{
		long pair = inner.getSize();
		long vert = inner.getLocation();
		if (PackedFloatPair.unpackY(pair) <= PackedFloatPair.unpackY(container))
			return vert;

		float delta = 0;
		switch (anchor)
		{
			case 0:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				break;

			case 1:
				delta = (PackedFloatPair.unpackY(pair) - PackedFloatPair.unpackY(container)) * 0.5f;
			break;

			case 2:
				delta = PackedFloatPair.unpackY(pair) - PackedFloatPair.unpackY(container);
			break;

			default:
				throw new IllegalArgumentException();
		}
		long aligned;
		// Flows 1, 3 and 5 subtract the delta from x, flow 2 adds it to x, and other flows add it
		// to y.
		switch (layoutFlow)
		{
			case 1:
			case 3:
			case 5:
				aligned = PackedPoint.packFloats(Float.intBitsToFloat((int) vert) - delta,
						PackedPoint.unpackY(vert));
			break;
			case 2:
				aligned = PackedPoint.packFloats(Float.intBitsToFloat((int) vert) + delta,
						PackedPoint.unpackY(vert));
			break;
			default:
				aligned = PackedPoint.packFloats(Float.intBitsToFloat((int) vert),
						PackedPoint.unpackY(vert) + delta);
			break;
		}
		return aligned;
	}

	/**
	 * Rotates by the renderer's rotation. A 90-degree turn then shifts x by the offset's y, and a
	 * 270-degree turn shifts y by its x, before the offset rectangle's location is applied.
	 */
	private static tika.words.internal.Matrix buildTextPath(TextBoxLayout textBoxLayout)
	{
		int rotation = textBoxLayout.getRotation();
		tika.words.internal.Matrix matrix = new tika.words.internal.Matrix();
		matrix.rotate(rotation, 1);
		long shift = textBoxLayout.getOffsetRect().getLocation();
		long factors = textBoxLayout.getOffsetPosition(true);
		if (rotation == 90)
			matrix.translate(PackedFloatPair.unpackY(factors), 0, 1);
		else if (rotation == 270)
			matrix.translate(0, Float.intBitsToFloat((int) factors), 1);
		matrix.translate(Float.intBitsToFloat((int) shift),
				PackedPoint.unpackY(shift),
				1);
		return matrix;
	}
}
