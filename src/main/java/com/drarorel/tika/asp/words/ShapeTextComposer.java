/*
 * Lays out and paints a VML shape's text through a TextBoxRenderer and a VmlShapeRenderContext.
 * The private constructor runs applyLayout. It first measures the text in applyTextLayout, which
 * loads the wrap context with the content size and writes aligned bounds back to the renderer. It
 * then asks the wrap context to finish painting and sets a rotation transform and a clip on the
 * canvas. buildLayoutResult returns that canvas, while computeLayoutSize runs the same pass and
 * then reads the frame origin back, scaled for nested shapes. Points and sizes travel as longs
 * that pack two floats.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Builds the drawing for a shape's text through a TextBoxRenderer. The constructor does all the
 * work, so each static entry point runs one complete layout pass.
 */
final class ShapeTextComposer
{
    /**
     * The layout runs at construction. The result stays null when there is no wrap context, the
     * context cannot render the shape, or rendering returns null.
     */
    private ShapeTextComposer(TextBoxRenderer wrapContext, VmlShapeRenderContext frame) throws Exception
    {
        this.wrapContext = wrapContext;
        this.frame = frame;

        // Creating a composer changes the wrap context's sizes and the renderer's bounds, so it is
        // never a pure query.
        applyLayout();
    }

    /**
     * Each call builds a fresh composer, so calling it twice repeats the layout and its writes to
     * the renderer.
     */
    static com.drarorel.tika.asp.words.internal.DrawCanvas buildLayoutResult(TextBoxRenderer wrapContext, VmlShapeRenderContext frame) throws Exception
    {
        ShapeTextComposer textComposer =
                new ShapeTextComposer(wrapContext, frame);

        return textComposer.result;
    }

    /**
     * This still runs the full layout first, including the anchor update on the renderer, before
     * it reads the offset back.
     */
    static long computeLayoutSize(TextBoxRenderer wrapContext, VmlShapeRenderContext frame) throws Exception
    {
        ShapeTextComposer composer = new ShapeTextComposer(wrapContext, frame);
        return composer.computeLayoutOffset();
    }

    /**
     * This is true only when getBehindText() holds and there is no active wrap context. A null or inactive
     * context counts as absent.
     */
    static boolean isBehindTextWrap(Shape shape, TextBoxRenderer wrapContext)
    {
        if (shape.getBehindText() && !hasWrapContext(wrapContext))
            return true;

        return false;
    }

    /**
     * Wrap mode must be exactly 2. Any other mode gives false, and an active wrap context also
     * gives false.
     */
    static boolean hasSquareTextBox(Shape shape, TextBoxRenderer wrapContext)
    {
        if (shape.getTextBox().getTextBoxWrapMode() == 2 &&
                !hasWrapContext(wrapContext))
            return true;

        return false;
    }

    /**
     * Returns the padding at the start and end of the layout flow. Each side is the larger of the
     * text box inner margin and any paragraph's distance plus getTotalExtent(), and 5 plus the stroke weight
     * is then added. For example, margins of 7.2, no larger paragraph value and a stroke of 0.75
     * give 12.95 on each side.
     */
    static FloatPair computeShapePadding(VmlShapeRenderContext frame)
    {
        Shape shape = frame.getShape();
        TextBox textBox = shape.getTextBox();
        float layoutSpaceStart;
        float layoutSpaceEnd;

        // Flow 2 starts from the bottom margin, flows 1 and 3 start from the top, and every other
        // flow uses left and right.
        switch (textBox.getLayoutFlow())
        {
            case 2:
                layoutSpaceStart = (float) textBox.getInternalMarginBottom();
                layoutSpaceEnd = (float) textBox.getInternalMarginTop();
                break;
            case 1:
            case 3:
                layoutSpaceStart = (float) textBox.getInternalMarginTop();
                layoutSpaceEnd = (float) textBox.getInternalMarginBottom();
                break;
            default:
                layoutSpaceStart = (float) textBox.getInternalMarginLeft();
                layoutSpaceEnd = (float) textBox.getInternalMarginRight();
                break;
        }

        // With no paragraphs the loop is skipped, and the padding is the inner margins alone.
        Iterator<Node> paragraphEnumerator = shape.getChildNodes(NodeType.PARAGRAPH, false).iterator();

        while (paragraphEnumerator.hasNext())
        {
            Paragraph paragraph = (Paragraph)paragraphEnumerator.next();

            // Start padding always reads the left border and end padding the right border, even
            // for flows whose margins came from top and bottom.
            float startSpace = (float)paragraph.getParagraphProperties().getLeftBorder().getDistanceFromText() +
                    paragraph.getParagraphProperties().getLeftBorder().getTotalExtent();
            // A paragraph can only widen the padding. It never drops below the inner margin.
            if (startSpace > layoutSpaceStart) layoutSpaceStart = startSpace;

            float endSpace = (float)paragraph.getParagraphProperties().getRightBorder().getDistanceFromText() +
                    paragraph.getParagraphProperties().getRightBorder().getTotalExtent();
            if (endSpace > layoutSpaceEnd) layoutSpaceEnd = endSpace;
        }

        // The same stroke margin goes on both sides, and a stroke weight of 0 still adds 5.
        float strokeMargin = (float)(5.0 + shape.getStrokeWeight());

        return new FloatPair(layoutSpaceStart + strokeMargin, layoutSpaceEnd + strokeMargin);
    }

    /**
     * Adds the text rect's left and right values to the origin X and its top and bottom values to
     * the origin Y, then packs the pair. For example, an origin X of 10 with left 2 and right 3
     * gives 15.
     */
    private long computeLayoutOffset()
    {
        // The packed long holds X as float bits in its low 32 bits, and getSecondFloat reads Y.
        long frameOrigin = frame.getRenderer().getBoundsPosition(false);
        TextRect textRect = frame.getRenderer().getFrame(false);
        float computedX = Float.intBitsToFloat((int) frameOrigin) + textRect.left + textRect.right;
        float computedY = com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(frameOrigin) + textRect.top + textRect.bottom;

        Shape shape = frame.getShape();

        // Offsets of nested shapes are scaled by the ratio of the shape's size to the getBoundsInPointsRect()
        // size. For example, a width of 100 against a size of 200 halves X.
        if (!shape.isTopLevel())
        {
            computedX = (float)(computedX * (shape.getWidth() / Float.intBitsToFloat((int) shape.getBoundsInPointsRect().getSize())));
            computedY = (float)(computedY * (shape.getHeight() / com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(shape.getBoundsInPointsRect().getSize())));
        }

        return com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(computedX, computedY);
    }

    private void applyLayout() throws Exception
    {
       // This guard matches the check in applyTextLayout, so the null layout result from that
       // method never reaches buildPaintResult, which uses wrapContext without a null check.
       if (wrapContext == null || !wrapContext.containsNode(frame.getShape()))
           return;

       // The layout must run before painting, because it sets the wrap context width and height
       // that buildPaintResult packs.
       Object layoutObj = applyTextLayout(frame);
       com.drarorel.tika.asp.words.internal.DrawCanvas renderResult = buildPaintResult(frame, layoutObj);

       if (renderResult == null)
           return;

       // Both the transform and the clip read the renderer's bounds after applyTextLayout has
       // called setBounds, so they follow the aligned layout.
       renderResult.setTransform(buildRotation(frame.getRenderer()));
       renderResult.setClip(com.drarorel.tika.asp.words.internal.Path.createFromRectangle(computeTextBounds(frame)));

       result = renderResult;
    }

    /**
     * For example, paddings of 12.95 on each side, a border width of 100 and a stroke of 0.5 give
     * an x of -13.2, a y of -0.25 and a width of 126.4, with the height being the border height
     * plus 0.5.
     */
    private static com.drarorel.tika.asp.words.internal.RectF computeTextBounds(VmlShapeRenderContext frame)
    {
        FloatPair paddingValues = computeShapePadding(frame);
        Shape shape2 = frame.getShape();
        // Only strokes of 1 or less widen the clip, by half their weight on each side. A 0.5
        // stroke adds 0.25 per side, while thicker strokes add nothing.
        float halfStrokeThickness = shape2.getStrokeWeight() <= 1.0 ? (float) shape2.getStrokeWeight() / 2.0f : 0.0f;
        long borderPosition = frame.getRenderer().getBoundsPosition(true);
        // The clip starts the start padding to the left of the origin and spans both paddings plus
        // the border width, so text in the padding is not cut off.
        return new com.drarorel.tika.asp.words.internal.RectF(
                -paddingValues.getX() - halfStrokeThickness,
                0.0f - halfStrokeThickness,
                paddingValues.getX() + paddingValues.getY() +
                        Float.intBitsToFloat((int) borderPosition) + halfStrokeThickness * 2.0f,
                com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(borderPosition) + halfStrokeThickness * 2.0f);
    }

    /**
     * Returns the wrap context's measure result, or null when the context is missing or does not
     * hold the shape. In the non-null case it also rewrites the renderer's bounds with the aligned
     * position and the chosen size.
     */
    private Object applyTextLayout(VmlShapeRenderContext frame)
    {
       if (wrapContext != null && wrapContext.containsNode(frame.getShape()))
       {
          Shape shape5 = frame.getShape();
          shape5.getNodeType();

           // Although read through getContentPosition, this value is used as a packed size: width
           // in the low bits and height via unpackY, and it becomes the size of the RectF below.
           long offset = frame.getRenderer().getContentPosition(true);

           float textWidth = Float.intBitsToFloat((int) offset);
           // Width is kept at 1 or more and height at 0 or more before they reach the wrap
           // context.
           textWidth = Math.max(1.0f, textWidth);

           // For example, a width of 0.5 is sent as 1 and a height of -2 as 0.
           float textHeight = com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(offset);
           textHeight = Math.max(0.0f, textHeight);

           Object layoutResult;
           boolean squareWrap;
           boolean behindText;

           squareWrap = isSquareWrap(shape5);
           behindText = isBehindWrap(shape5);
           // The wrap context is fully configured before layout is called.
           wrapContext.setUsedHeight(textWidth);
           // The used height set just above holds the clamped width. getUsedHeight later reads it
           // back as the square-wrap width and as the first packed value handed to finishLayout.
           wrapContext.setTextHeight(textHeight);
           wrapContext.setMeasureEnabled(squareWrap);
           layoutResult = wrapContext.measure(shape5);

           // When vertical alignment is disabled, the content rect's own location becomes the new
           // position unchanged.
           long contentPosition = frame.getRenderer().getContentRect().getLocation();

           // Align the content inside the text box unless the document disables it.
           if (!(frame.getShape().getDocument() instanceof Document
                   && ((Document) frame.getShape().getDocument()).getCompatibilityOptions().getDoNotVertAlignInTxbx()))
           {
               // The rectangle pairs the content location with the packed content size, and
               // offsetBounds replaces only its location.
               com.drarorel.tika.asp.words.internal.RectF rcf =
                       new com.drarorel.tika.asp.words.internal.RectF(frame.getRenderer().getContentRect().getLocation(), offset);
               contentPosition = offsetBounds(frame.getShape().getTextBox().getVerticalAnchor(),
                       rcf).getLocation();
           }

           // Square wrap takes the width the wrap context holds after layout. Behind-text takes
           // its height. Otherwise the content size is used.
           float anchorPointWidth = squareWrap ? wrapContext.getUsedHeight() : Float.intBitsToFloat((int) offset);
           // For example, with neither square wrap nor behind-text, a content size of 120 by 40 is
           // written back unchanged at the aligned position.
           float anchorPointHeight = behindText ? wrapContext.getTextHeight() : com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(offset);
           // The later reads of getBoundsPosition(true) in computeTextBounds, buildPaintResult and
           // buildRotation all run after this write.
           frame.getRenderer().setBounds(contentPosition, com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(anchorPointWidth, anchorPointHeight), true);

           return layoutResult;
       }

       return null;
    }

    private boolean isBehindWrap(Shape shape)
    {
        return isBehindTextWrap(shape, wrapContext);
    }

    private boolean isSquareWrap(Shape shape)
    {
        return hasSquareTextBox(shape, wrapContext);
    }

    /**
     * Active means non-null with hasContinuation true. The null check comes first, so a null
     * context never reaches the call.
     */
    private static boolean hasWrapContext(TextBoxRenderer wrapContext)
    {
        return wrapContext != null && wrapContext.hasContinuation();
    }

    /**
     * The fill is passed only for filled shapes. Unfilled shapes render with a null fill.
     */
    private com.drarorel.tika.asp.words.internal.DrawCanvas buildPaintResult(VmlShapeRenderContext frame, Object layoutResult) throws Exception
    {
       // This method is only reached after applyLayout's guard, so wrapContext is non-null here.
       long paintPosition;
       long anchorPoint;
       Shape shape = frame.getShape();
       Shading fillColor = null;

       if (shape.getFilled())
       {
           fillColor = shape.getFill().getFillImpl().createShading(null);
       }

       paintPosition = frame.getRenderer().getContentRect().getLocation();

       long imageBoundsPosition = frame.getRenderer().getBoundsRect().getLocation();

       // The size passed to finishLayout is the used height and text height the wrap context holds
       // after measure, so a square-wrap or behind-text size carries into painting.
       anchorPoint = frame.getRenderer().getBoundsPosition(true);

       // Vertical origin is the bounds height minus the bounds rect top plus the content rect top.
       // For example, 100 - 10 + 15 = 105.
       return wrapContext.finishLayout(
               layoutResult,
               com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(wrapContext.getUsedHeight(), wrapContext.getTextHeight()),
               com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(anchorPoint)
                       - com.drarorel.tika.asp.words.internal.FixedPoint.getY(imageBoundsPosition)
                       + com.drarorel.tika.asp.words.internal.FixedPoint.getY(paintPosition),
                       fillColor);
    }

    /**
     * Keeps the rectangle's size and replaces only its location. The image size it aligns against
     * is the wrap context's packed used height and text height.
     */
    private com.drarorel.tika.asp.words.internal.RectF offsetBounds(int anchorValue, com.drarorel.tika.asp.words.internal.RectF bounds)
    {
        long layoutSize = computeAlignedOffset(bounds,
                com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(wrapContext.getUsedHeight(), wrapContext.getTextHeight()),
                anchorValue,
                frame.getShape().getTextBox().getLayoutFlow());

        return new com.drarorel.tika.asp.words.internal.RectF(layoutSize, bounds.getSize());
    }

    /**
     * Shifts the location by anchor and flow. Anchor 1 moves by half the excess height, anchor 2
     * by all of it, and the other valid anchors do not move. For example, a height of 200 against
     * 150 with anchor 1 shifts by 25.
     */
    private static long computeAlignedOffset(com.drarorel.tika.asp.words.internal.RectF self, long imageSize, int anchorValue, int layoutFlow)
    {
        long selfSize = self.getSize();

        long zero = self.getLocation();

        // If the layout height does not exceed the image height, no alignment is applied.
        if (com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(selfSize) <= com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(imageSize))
            return zero;

        // The shift is always computed from heights, even when the flow applies it along X.
        // Because the early return comes first, an anchor outside 0 to 9 throws only when the
        // layout is taller than the image.
        float moveX = 0.000000f;

        // Any anchor value outside 0 to 9 throws IllegalArgumentException.
        switch (anchorValue)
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
                moveX = (com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(selfSize) -
                                com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(imageSize)
                                ) * 0.500000f;
                break;
            case 2:
                moveX = com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(selfSize) -
                        com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(imageSize)
                ;
                break;
            default:
                throw new IllegalArgumentException();
        }

        // Flows 1, 3 and 5 move left along X, flow 2 moves right along X, and all other flows move
        // down along Y.
        switch (layoutFlow) {
            case 1:
            case 3:
            case 5:
                // For example, a shift of 25 with flow 3 turns an X of 40 into 15.
                return com.drarorel.tika.asp.words.internal.FixedPoint.pack(
                        Float.intBitsToFloat((int) zero) - moveX,
                        com.drarorel.tika.asp.words.internal.FixedPoint.getY(zero)
                        );
            case 2:
                // With the same shift of 25, flow 2 turns an X of 40 into 65.
                return com.drarorel.tika.asp.words.internal.FixedPoint.pack(
                        Float.intBitsToFloat((int) zero) + moveX,
                        com.drarorel.tika.asp.words.internal.FixedPoint.getY(zero)
                        );
            default:
                // Every other flow, including 0, 4 and negative values, adds the shift to Y, so a
                // Y of 10 becomes 35.
                return com.drarorel.tika.asp.words.internal.FixedPoint.pack(
                        Float.intBitsToFloat((int) zero),
                                com.drarorel.tika.asp.words.internal.FixedPoint.getY(zero) + moveX
                        );
        }
    }

    /**
     * After rotation, 90 degrees adds a shift by the bounds height along X and 270 degrees adds a
     * shift by the bounds width along Y. Other angles add none. The bounds location is applied
     * last.
     */
    private static com.drarorel.tika.asp.words.internal.Transform buildRotation(ShapeTextLayout frame)
    {
        int rotation = frame.getRotation();
        com.drarorel.tika.asp.words.internal.Transform imageLayoutMatrix = new com.drarorel.tika.asp.words.internal.Transform();
        imageLayoutMatrix.rotate(rotation, 1);

        long contentPosition = frame.getBoundsRect().getLocation();
        long anchorPoint = frame.getBoundsPosition(true);

        // Only exactly 90 and 270 get a correction, so values such as -90 or 450 are rotated
        // without one.
        if (rotation == 90)
        {
            imageLayoutMatrix.translate(
                    com.drarorel.tika.asp.words.internal.FloatUtil.unpackY(anchorPoint),
                    0.0f,
                    1);
        } else if (rotation == 270)
        {
            imageLayoutMatrix.translate(
                    0.0f,
                    Float.intBitsToFloat((int) anchorPoint),
                    1);
        }

        imageLayoutMatrix.translate(
                Float.intBitsToFloat((int) contentPosition),
                com.drarorel.tika.asp.words.internal.FixedPoint.getY(contentPosition),
                1);

        return imageLayoutMatrix;
    }

    /**
     * Set once in the constructor and may be null, in which case no layout runs.
     */
    private TextBoxRenderer wrapContext;
    private VmlShapeRenderContext frame;
    /**
     * Stays null until applyLayout gets a canvas, and is read only by buildLayoutResult.
     */
    private com.drarorel.tika.asp.words.internal.DrawCanvas result;
}
