/*
 * Turns a shape's geometry, optional border, text and effects into one graphic tree scaled by
 * 12700. convert pushes the shape's frame on the context transform and builds the outline canvas.
 * For a text shape with a text frame, it then lays the text out, aligns it inside the insets and
 * clip boxes, and stacks it on the outline; other shapes with a bounds holder go through
 * EmbeddedMetafileRenderer instead. With auto-fit on, layoutAtOffset saves a clone of the frame in
 * textFrame, resizes the live frame to the text and rebuilds the outline, and convert's finally
 * block restores that clone. Sizes pass between methods as longs packing two floats, the low 32
 * bits holding the width or x.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.BoundsCalculator;
import tika.words.internal.Canvas2;
import tika.words.internal.ClipRegion;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.FillStyle;
import tika.words.internal.Glyph2;
import tika.words.internal.GraphicNode;
import tika.words.internal.GraphicScaler;
import tika.words.internal.LayerGroup;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.PathFlattener;
import tika.words.internal.PathList;
import tika.words.internal.Rect;
import tika.words.internal.ScaleVisitor;
import tika.words.internal.ShapeElement;
import tika.words.internal.StrokeStyle;

/**
 * Each instance serves one shape and keeps per-shape state: lazily filled inset and border-space
 * caches, and the saved frame. Nothing in this class resets the caches, so they keep the option
 * values read at first use.
 */
@SuppressWarnings( {"unchecked", "rawtypes"})
final class ShapeLayout extends ShapeRenderer2 implements Converter
{
    private VheaTable mInnerShape;

    public ShapeLayout(DmlTypedShape shapeContext)
    {
        // Delegates with inline set to false, the mode used by measureShape.
        this(shapeContext, false);
    }

    public ShapeLayout(DmlTypedShape shapeContext, boolean inline)
    {
        // Passes the shape to the base renderer, then keeps its own reference plus the outer and
        // border styles; buildContent reads the border style later.
        super(shapeContext);
        mShapeContext = shapeContext;
        // Only EmbeddedMetafileRenderer reads this flag, in the non-text branch of convert.
        mInlineMode = inline;
        mOuterStyle = mShapeContext.getOuterStyle();
        mBorderStyle = mShapeContext.getBorderStyle();
    }

    @Override
    public final Glyph2 convert(ClassUtil context) throws Exception
    {
        // Every exit from this method is matched by the pop in the finally block. layoutAtOffset
        // swaps the pushed entry in place, so the stack depth stays the same.
        context.getTransform().push(mShapeContext.getFrame());
        try
        {
            ShapeRenderContext renderContext = createRenderContext(context);
            Canvas2 raw = buildContent(renderContext);
            Canvas2 adjusted = raw;
            ShapeFrame2 frame = context.getShape().getLayout().getTextFrame();
            // The text path needs both a text shape and a text frame on the layout; otherwise a
            // shape with a bounds holder is passed to the metafile renderer, and any other shape
            // keeps its raw outline.
            if (mShapeContext.getShapeNode().isTextShape() && frame != null)
            {
                Shading shading = null;
                // A shading derived from the fill is passed only when the shape has none of its
                // own; otherwise null reaches renderText.
                if (mShapeContext.getShading() == null)
                {
                    ShapeSource source = renderContext.getShapeSource();
                    shading = mShapeContext.getFill().toShading(source);
                }
                adjusted = layoutWithShading(context, shading, adjusted);
            }
            else if (mShapeContext.getBoundsHolder() != null)
            {
                adjusted = EmbeddedMetafileRenderer.render(context, mShapeContext, adjusted, mInlineMode);
            }
            renderChildren(context.getTransform(), adjusted);
            // textFrame is non-null only after layoutAtOffset has run, so auto-fitted shapes are
            // placed by the position saved before the frame was resized.
            long offset = textFrame != null
                ? textFrame.getPosition()
                : mShapeContext.getFrame().getPosition();
            // Wrap shift is applied first and frame shift second. Each returns its input unchanged
            // when its conditions do not hold.
            Canvas2 drawing = shiftForFrame(shiftForWrap(adjusted, offset));
            GraphicNode result = EffectRenderer.render(
                mShapeContext.getEffects(), drawing, context.getShape(),
                buildFragment(mShapeContext, drawing, renderContext),
                mShapeContext.getEffectOptions());
            // Scales the finished graphic by 12700 before returning it. measureShapeSize and
            // setShapeBounds divide by the same factor.
            GraphicScaler.scale(result, 12700.0f);
            return result;
        }
        finally
        {
            context.getTransform().pop();
            if (textFrame != null)
            {
                // Puts back the clone that layoutAtOffset took before it resized the live frame,
                // so the shape's frame keeps its original size after convert.
                mShapeContext.setFrame(textFrame);
            }
        }
    }

    private Canvas2 shiftForWrap(Canvas2 shape, long placement)
    {
        // Applies only to rotated shapes with a non-empty bounds size; for an unrotated or
        // sizeless shape the canvas is returned as is.
        if (PackedFloatPair.isEmpty(mShapeContext.getShapeNode()
            .getBoundsSize()) ||
            mShapeContext.getShapeNode()
                .getRotationAngle() == 0.0)
            return shape;
        Canvas2 copy = new Canvas2();
        copy.setClip(shape.getClip());
        Matrix transform = new Matrix();
        // The rounding happens before the float assignment, so half sizes are whole numbers; e.g.
        // a width of 201 gives 100 or 101, depending on how roundToInt rounds halves.
        float halfWidth = CollectionUtil
            .roundToInt(Float.intBitsToFloat((int) mShapeContext.getShapeNode().getBoundsSize()) / 2.0f);
        float halfHeight = CollectionUtil
            .roundToInt(PackedFloatPair.getHeight(mShapeContext
                .getShapeNode().getBoundsSize()) / 2.0f);
        // Moves the content so that the placement point lands on the bounds centre. For bounds 200
        // by 100 and placement (40, 10), dx is 60 and dy is 40; a zero half size leaves that axis
        // unshifted.
        float dx = halfWidth > 0.0f
            ? halfWidth - Float.intBitsToFloat((int) placement)
            : 0.0f;
        float dy = halfHeight > 0.0f
            ? halfHeight - PackedPoint.getY(placement)
            : 0.0f;
        transform.translate(dx, dy);
        shape.setTransform(transform);
        // The shifted canvas is nested inside a new canvas that carries the same clip, so the clip
        // is not moved by the translation.
        copy.add(shape);
        return copy;
    }

    private Canvas2 shiftForFrame(Canvas2 shape)
    {
        // Runs only when auto-fit has resized the frame (textFrame set), the text is upright on a
        // right-angle rotation, height auto-fit is on and the shape holds text.
        if (textFrame == null
            || !isRotatedText()
            || !mShapeContext.isAutoFitHeight()
            || !mShapeContext.getShapeNode().isTextShape())
            return shape;
        Canvas2 copy = new Canvas2();
        copy.setClip(shape.getClip());
        Rect as = new Rect(0.0f, 0.0f, (float) textFrame
            .getWidth(), (float) textFrame.getHeight());
        // The saved frame and the resized live frame are each rotated by their own rotation. The
        // shape is then moved by the difference of the rotated origins, so resizing does not shift
        // where the rotated text appears.
        Rect textFrameRect = CollectionUtil.rotateRect(as, (float) textFrame
            .getRotationInfo().getRotation());
        DataSetLoader pageSetup = mShapeContext.getFrame();
        Rect as1 = new Rect(0.0f, 0.0f, (float) pageSetup
            .getWidth(), (float) pageSetup.getHeight());
        Rect pageRect = CollectionUtil.rotateRect(as1, (float) pageSetup
            .getRotationInfo().getRotation());
        Matrix transform = new Matrix();
        transform.translate(
            textFrameRect.getX() -
                pageRect.getX(),
            textFrameRect.getY() -
                pageRect.getY());
        shape.setTransform(transform);
        copy.add(shape);
        return copy;
    }

    static long measureShape(ShapeBase shape)
    {
        // Returns a packed zero (both halves 0.0f) when the shape's render data is not a
        // DmlTypedShape.
        DmlTypedShape drawing = CollectionUtil.safeCast(shape.getRenderData(), DmlTypedShape.class);
        if (drawing == null)
        {
            return 0L;
        }
        ShapeLayout renderer = new ShapeLayout(drawing);
        return renderer.measureShapeSize();
    }

    private Canvas2 layoutWithShading(ClassUtil context,
                                     Shading outerStyle, Canvas2 base) throws
        Exception
    {
        ShapeFrame2 frame = context
            .getShape().getLayout().getTextFrame();
        // Packed text-area size divided by 12700, with width and height swapped for vertical text.
        long contentSize = measureShapeSize();
        PathList[] lines = collectLines(context);
        // A count of zero counts as even, so shapes with no text-path lines do not force wrapping.
        boolean oddLines = lines.length % 2 != 0;
        // The frame is first given the text area's size, with wrapping on for width auto-fit or an
        // odd line count.
        frame.setAutoWrap(mShapeContext.isAutoFitWidth() || oddLines);
        frame.setWidth(Float.intBitsToFloat((int) contentSize));
        frame.setHeight(PackedFloatPair.getHeight(contentSize));
        Object content = frame.layoutText((Shape) mShapeContext.getShapeNode());
        // Returns the outline untouched only when layout produced nothing and the shape has no
        // child nodes at all.
        if (content == null
            && (mShapeContext.getShapeNode().getChildNodes() == null
                || mShapeContext.getShapeNode().getChildNodes().getCount() == 0))
            return base;
        float contentWidth = CollectionUtil
            .roundToInt(frame.getWidth());
        float contentHeight = CollectionUtil
            .roundToInt(frame.getHeight());
        // With an odd line count and text that laid out narrower than the text area, the text is
        // laid out again without wrapping at the full width. Only the width is re-read;
        // contentHeight keeps its earlier value.
        if (oddLines && frame.getWidth() < Float.intBitsToFloat((int) contentSize))
        {
            frame.setAutoWrap(false);
            frame.setWidth(Float.intBitsToFloat((int) contentSize));
            content = frame.layoutText((Shape) mShapeContext.getShapeNode());
            contentWidth = CollectionUtil.roundToInt(frame.getWidth());
        }
        long measure = PackedFloatPair.create(contentWidth, contentHeight);
        // Auto-fit resizes the frame to the laid-out text and rebuilds the outline. Lines and
        // content size are then collected again, because both derive from the resized frame.
        if (mShapeContext.isAutoFitWidth() || mShapeContext.isAutoFitHeight())
        {
            measure = isVerticalText()
                ? PackedFloatPair.create(contentHeight, contentWidth)
                : measure;
            base = layoutAtOffset(context, measure);
            lines = collectLines(context);
            contentSize = measureShapeSize();
        }
        // The rendered text is deep-cloned before wrapContent changes its transform and clip. It
        // is drawn at the frame's size, with the text area height passed separately.
        Canvas2 canvas = wrapContent(context, contentWidth,
            contentHeight, (Canvas2) frame.renderText(
                content, PackedFloatPair.create(frame
                    .getWidth(), frame.getHeight()),
                PackedFloatPair
                    .getHeight(contentSize), outerStyle).deepClone());
        // When text-path lines exist, the text is bent along them and then wrapped for the
        // drawing.
        if (lines != null && lines.length > 0)
        {
            canvas = DocumentTransformer.apply(canvas, lines, context
                .getShape().getDocument().getFontCache(), context
                .getShape().getOptions());
            canvas = DrawingWrapper.wrap(canvas, context,
                mShapeContext);
        }
        // The outer-style effect is drawn around the text only for text that is not upright and
        // only when the outer and border styles together count as a style; measure gives the
        // effect's size.
        if (getShapeOptions().getOuterStyle() != null &&
            !getShapeOptions().isTextUpright() &&
            NodeUtils.hasStyle(getShapeOptions().getOuterStyle(),
                getShapeOptions().getBorderStyle()))
        {
            canvas = (Canvas2) EffectRenderer.render(null, canvas, context
                    .getShape(),
                buildFragmentAt(mShapeContext,
                    measure,
                    getShapeOptions().getOuterStyle(),
                    getShapeOptions().getBorderStyle(), null),
                mShapeContext.getEffectOptions());
        }
        // The text goes into its own layer group, added after the outline so it draws on top.
        LayerGroup group = new LayerGroup(32768);
        group.add(canvas);
        base.add(group);
        return base;
    }

    private PathList[] collectLines(ClassUtil context) throws
        Exception
    {
        ArrayList lines = new ArrayList<>();
        Rect bounds = getShapeBounds();
        // The render context is sized to the shape's text bounds. The text geometry is then
        // resized to that context's extents before any path element is rendered against it.
        ShapeRenderContext renderContext = createSizedRenderContext(
            bounds.getSize(), context, mShapeContext
                .getPathGeometry().getTextGeometry().getGeometry());
        mShapeContext.getPathGeometry().getTextGeometry().getGeometry().setSize(
            renderContext.getMinX(), renderContext
                .getMinY());
        Matrix transform = new Matrix();
        float padding = computeVerticalPadding(context);
        // Lines are placed at the text bounds' top-left and raised by the descent-based padding; a
        // negative padding lowers them.
        transform.translate(bounds.getLeft(),
            bounds.getTop() - padding);
        for (DrawingObject line : mShapeContext
            .getPathGeometry().getTextGeometry().getPathElements())
        {
            ShapeElement shape = PathFlattener.flatten(
                DrawingObjectRender.render(line, renderContext), true);
            shape.applyTransform(transform);
            // A flattened element is used only if it has exactly one subpath, and then only its
            // first path item; elements with zero or several subpaths contribute no line.
            if (shape.getSubpaths().getCount() == 1)
            {
                CollectionUtil.addItem(lines,
                    shape.getSubpaths().getPathItems().get(0));
            }
        }
        return (PathList[]) lines.toArray(new PathList[0]);
    }

    private float computeVerticalPadding(ClassUtil context)
        throws Exception
    {
        // Fit mode 2 gets no padding.
        if (mShapeContext.getPathGeometry().getTextGeometry()
            .getFitMode() == 2)
            return 0.0f;
        float sourceHeight = CollectionUtil.convertUnits(200);
        // Padding grows with the vertical scale relative to the reference height. At a scaleY
        // equal to the reference the factor is 0; at twice the reference it is 1, so the padding
        // equals the largest descent.
        float factor = (mShapeContext.getScaleY() -
            sourceHeight) /
            sourceHeight;
        return maxDescent(context) * factor;
    }

    private int maxDescent(ClassUtil context) throws
        Exception
    {
        float descent = 0.0f;
        // The deep search covers runs in nested nodes too; with no runs the descent stays 0.
        NodeCollection runs = mShapeContext.getShapeNode()
            .getChildNodes(NodeType.RUN, true);
        for (Run run : (Iterable<Run>) runs)
        {
            descent = Math.max(descent, context.getShape()
                .getDocument().getFontCache().getFontInfo(
                    run.getFont().getName(),
                    (float) run.getFont().getSize(),
                    run.getFont().getFontStyle())
                .getDescentPoints());
        }
        return CollectionUtil.roundToInt(descent);
    }

    private Canvas2 wrapContent(ClassUtil context, float width,
                                float height, Canvas2 shapes) throws Exception
    {
        ScaleVisitor scale = new ScaleVisitor();
        // Scales the rendered text by the fraction 1/12700. convert later multiplies the whole
        // graphic by 12700.
        scale.scaleFraction(shapes, 1, 12700);
        Matrix transform = new Matrix();
        // Rotates about the centre of the text's own width-by-height box; the rotated box is then
        // aligned against the inset shape bounds.
        transform.rotateAt(getTextRotation(), PackedPoint.create(width / 2.0f,
            height / 2.0f));
        Rect logicalBounds = getShapeBounds();
        long alignment = computeAlignment(transform.transformRect(new Rect(0.0f, 0.0f, width, height)),
            logicalBounds);
        transform.translateOrdered(Float.intBitsToFloat((int) alignment),
            PackedPoint.getY(alignment), 1);
        // When a clip exists, it gets the same transform as the content, but it is removed just
        // after; clipLayers supplies fresh clip boxes.
        if (shapes.getClip() == null)
        {
            shapes.setTransform(transform);
        }
        else
        {
            shapes.getClip().transform(transform, 1);
            shapes.setTransform(transform);
        }
        shapes.setClip((ClipRegion) null);
        Canvas2 result = clipLayers(shapes);
        // renderWithTransform gets the current context transform, with the last argument true for
        // text that is not upright.
        renderWithTransform(context.getTransform(),
            result, !getShapeOptions().isTextUpright());
        return result;
    }

    private Canvas2 clipLayers(Canvas2 shape) throws Exception
    {
        // Both splits return a two-element array: [1] holds the children matching the flag, [0]
        // the rest. Either part may be null, and clipLayers skips a null part.
        Canvas2[] glyphs = ChildFilter.split(shape, 64);
        Canvas2 outline = glyphs[0];
        Canvas2 effect = glyphs[1];
        Canvas2[] parts = ChildFilter.split(outline, 262144);
        Canvas2 fill = parts[1];
        Canvas2 line = parts[0];
        // The part left after both splits is clipped to the inner bounds and always forms the
        // group; effect and fill parts are added to it after, in that order.
        Canvas2 group = wrapInBox(line, getInnerBounds());
        Rect wrapBounds = getContentBounds();
        if (effect != null)
        {
            // Effects use the content bounds when the frame has any rotation, and the inset shape
            // bounds otherwise.
            group.add(wrapInBox(effect, Math.abs(mShapeContext.getFrame()
                .getRotationInfo().getRotation()) > 0.0
                ? wrapBounds
                : getShapeBounds()));
        }
        if (fill != null)
        {
            group.add(wrapInBox(fill, wrapBounds));
        }
        return group;
    }

    private static Canvas2 wrapInBox(Canvas2 shape, Rect bounds)
    {
        Canvas2 box = createBox(bounds);
        box.add(shape);
        return box;
    }

    private static Canvas2 createBox(Rect bounds)
    {
        Canvas2 box = new Canvas2();
        // The box's only role is a rectangular clip; the shape inside keeps its own transform.
        box.setClip(ClipRegion.fromRect(bounds));
        return box;
    }

    private long computeAlignment(Rect contentRect,
                     Rect allotment)
    {
        // A negative rotation mixes axes: anchor 2 and the default take x from one alignment and y
        // from the other.
        boolean rotate = getTextRotation() < 0.0f;
        switch (getShapeOptions().getVerticalAnchor())
        {
            // Anchor 2 aligns the content's bottom to the allotment's bottom, unless the content
            // is too big for it; then the content is top-aligned.
            case 2:
                long lowerLeft = alignLeftEdge(contentRect,
                    allotment);
                return rotate
                    ? PackedPoint.create(Float
                    .intBitsToFloat((int) lowerLeft), PackedPoint
                    .getY(alignTopRight(contentRect,
                        allotment)))
                    : lowerLeft;
            // Anchor 1 centres the content across the text flow.
            case 1:
                return alignTopEdge(contentRect, allotment);
            default:
                // Any other anchor value aligns the content's top-left to the allotment's
                // top-left.
                long upperRight = alignTopRight(
                    contentRect, allotment);
                return rotate
                    ? PackedPoint.create(Float
                    .intBitsToFloat((int) upperRight), PackedPoint
                    .getY(alignLeftEdge(contentRect,
                        allotment)))
                    : upperRight;
        }
    }

    private long alignTopRight(Rect contentRect,
                               Rect allotment)
    {
        // Despite their names, dx accumulates the y offset and dy the x offset; the return packs
        // them back as (x, y).
        float dx = -contentRect.getY();
        float dy = -contentRect.getX();
        dx += allotment.getTop();
        dy += allotment.getLeft();
        // At +90 degrees the content is right-aligned; at -90 it is bottom-aligned.
        if (MathUtil.areEqual(getTextRotation(), 90.0))
        {
            dy += allotment.getWidth() -
                contentRect.getWidth();
        }
        if (MathUtil.areEqual(getTextRotation(), -90.0))
        {
            dx += allotment.getHeight() -
                contentRect.getHeight();
        }
        return PackedPoint.create(dy, dx);
    }

    private long alignLeftEdge(Rect contentRect,
                               Rect allotment)
    {
        // fitsInside returns true when the content is larger than the allotment, and in that case
        // the content is top-aligned instead.
        if (fitsInside(contentRect, allotment))
            return alignTopRight(contentRect, allotment);
        float dx = -contentRect.getY();
        float dy = -contentRect.getX();
        // Allotment top 0 and height 100 with content y 0 and height 30 give a y offset of 70,
        // putting the content's bottom on the allotment's bottom.
        dx += allotment.getTop() +
            (allotment.getHeight() -
                contentRect.getHeight());
        dy += allotment.getLeft();
        if (MathUtil.areEqual(getTextRotation(), -90.0))
        {
            dy += allotment.getWidth() -
                contentRect.getWidth();
        }
        return PackedPoint.create(dy, dx);
    }

    private long alignTopEdge(Rect contentRect,
                              Rect allotment)
    {
        if (fitsInside(contentRect, allotment))
            return alignTopRight(contentRect, allotment);
        float dx = -contentRect.getY();
        float dy = -contentRect.getX();
        if (isVerticalText())
        {
            // Vertical text is centred horizontally: allotment width 100 and content width 30 give
            // an x offset of left plus 35.
            dy += allotment.getLeft() +
                (allotment.getWidth() -
                    contentRect.getWidth()) / 2.0f;
            dx += allotment.getTop();
            if (MathUtil.areEqual(getTextRotation(), -90.0))
            {
                dx += allotment.getHeight() -
                    contentRect.getHeight();
            }
        }
        else
        {
            dy += allotment.getLeft();
            // Horizontal text is centred vertically using the same half-difference.
            dx += allotment.getTop() +
                (allotment.getHeight() -
                    contentRect.getHeight()) / 2.0f;
        }
        return PackedPoint.create(dy, dx);
    }

    private Canvas2 layoutAtOffset(ClassUtil context, long placement) throws Exception
    {
        // This clone is what convert restores in its finally block and what shiftForFrame compares
        // against; the live frame is resized below.
        textFrame = mShapeContext.getFrame().cloneFrame();
        Rect shapeBounds = getShapeBounds();
        long containerSize = computeScale(mShapeContext.getShapeNode());
        DataSetLoader pageSetup = mShapeContext.getFrame();
        // The span is the part of the scaled frame outside the inset text area, such as the
        // insets. Frame width 200, scale 1 and text-area width 180 give a span of 20.
        double horizontalSpan = (float) (pageSetup.getWidth() * Float.intBitsToFloat((int) containerSize) - shapeBounds.getWidth());
        double verticalSpan = (float) (pageSetup.getHeight() * PackedFloatPair.getHeight(containerSize) - shapeBounds.getHeight());
        // For vertical text, height auto-fit controls the frame's horizontal extent and width
        // auto-fit its vertical extent.
        boolean hEdge = isVerticalText()
                ? mShapeContext.isAutoFitHeight()
                : mShapeContext.isAutoFitWidth();
        boolean vEdge = isVerticalText()
                ? mShapeContext.isAutoFitWidth()
                : mShapeContext.isAutoFitHeight();
        // With the span of 20 and a measured width of 250, the new frame width is (250 + 20) / 1 =
        // 270. An axis without auto-fit keeps its size. A zero scale component on an auto-fitting
        // axis makes this divide by zero.
        double width = hEdge
                ? (Float.intBitsToFloat((int) placement)
                + horizontalSpan)
                / Float.intBitsToFloat((int) containerSize)
                : pageSetup.getWidth();
        double height = vEdge
                ? (PackedFloatPair.getHeight(placement)
                + verticalSpan)
                / PackedFloatPair.getHeight(containerSize)
                : pageSetup.getHeight();
        // swap width and height for rotated text
        pageSetup.setWidth(isRotatedText() ? height : width);
        pageSetup.setHeight(isRotatedText() ? width : height);
        if (!getShapeOptions().isTextUpright())
        {
            // Text that is not upright gets its cached centre recomputed from the saved frame's
            // rotation.
            placeTextFrame(0.0f, 0.0f, pageSetup);
        }
        // Replaces the frame pushed by convert with the resized one, so the outline rebuilt next
        // uses the new size.
        context.getTransform().pop();
        context.getTransform().push(mShapeContext.getFrame());
        Canvas2 shapes = buildContent(createRenderContext(context));
        setShapeBounds(context, shapes);
        return shapes;
    }

    private void setShapeBounds(ClassUtil context, Canvas2 shape) throws Exception
    {
        // Measures a deep clone so that adding children and the frame shift do not alter the
        // canvas returned to layoutWithShading.
        Canvas2 copy = (Canvas2) shape.deepClone();
        if (!mShapeContext.skipsChildren())
        {
            renderChildren(context.getTransform(), copy);
        }
        Canvas2 shifted = shiftForFrame(copy);
        Rect bounds = new BoundsCalculator().calculate((Glyph2) shifted);
        // For any pen alignment other than 3, the measured bounds shrink by half the outline
        // weight on each side; a weight of 2540 takes 1270 off every edge.
        if (mShapeContext.getOutline().getPenInfo().getAlignment() != 3)
        {
            // Adjust the bounds by half the outline weight.
            float delta = -(float) mShapeContext.getOutline().getWeight() / 2.0f;
            bounds.inflate(delta, delta);
        }
        // Bounds are stored divided by 12700, matching measureShapeSize, and rotated a quarter
        // turn for rotated text.
        mShapeContext.getBoundsHolder().setBounds(new Rect((float) (bounds.getX() /
                        12700.0), (float) (bounds.getY() /
                        12700.0), (float) (bounds.getWidth() /
                        12700.0), (float) (bounds.getHeight() /
                        12700.0)));
        if (isRotatedText())
        {
            mShapeContext.getBoundsHolder().setBounds(CollectionUtil
                    .rotateRect(mShapeContext.getBoundsHolder().getBounds(), 90.0f));
        }
    }

    private Canvas2 buildContent(ShapeRenderContext renderContext) throws Exception
    {
        Canvas2 shapes = ShapeBuilder.buildPath(mShapeContext.getGeometryInfo(), renderContext);
        // A border is drawn only for a border style with a positive width.
        if (mBorderStyle != null && mBorderStyle.getWidth() > 0.0)
        {
            shapes = applyBorders(renderContext, shapes);
        }
        return shapes;
    }

    private Canvas2 applyBorders(ShapeRenderContext renderContext, Canvas2 source)
            throws Exception
    {
        Canvas2 results = new Canvas2();
        for (int i = 0; i < source.getCount(); i++)
        {
            // Every child of the source must be a ShapeElement; the cast fails on any other child
            // type.
            ShapeElement shape = (ShapeElement) source.get(i);
            ShapeElement copy = shape.cloneElement();
            float borderSize = 0.0f;
            if (shape.getStroke() != null)
                borderSize = shape.getStroke().getWidth();
            // The border copy is stretched from the drawing's bounds to a box whose width and
            // height are the context's min values plus the stroke width. It is then shifted back
            // by half the stroke, so a 2-unit stroke moves it by -1 on each axis.
            float h = (float) (renderContext.getMinY() + borderSize);
            float w = (float) (renderContext.getMinX() + borderSize);
            ShapeSource drawing = renderContext.getShapeSource();
            // Uses the default colour when the border style has no fill; otherwise the fill is
            // resolved against the theme colours and colour mapping.
            ColorValue color = ColorValue.DEFAULT;
            if (mBorderStyle.getFill() != null)
                color = mBorderStyle.getFill()
                        .resolveColor(drawing.getThemeColors(), drawing.getColorMapping());
            copy.setStroke(new StrokeStyle(color, (float)
                    mBorderStyle.getWidth()));
            copy.setFill((FillStyle) null);
            Rect source1 = drawing.getBounds();
            Rect targetBounds = new Rect(source1.getX(), source1.getY(), w, h);
            Matrix matrix = Matrix.mapRect(source1, targetBounds);
            matrix.translate(-borderSize / 2.0f, -borderSize / 2.0f);
            copy.setTransform(matrix);
            // The original element is added before its border copy, so the border draws over it.
            results.add(shape);
            results.add(copy);
        }
        return results;
    }

    private void placeTextFrame(float width, float height, DataSetLoader pageSetup)
    {
        // The rotation comes from the saved frame, so this must run after layoutAtOffset has set
        // textFrame.
        double rotation = MathUtil.normalizeAngle(textFrame
            .getRotationInfo().getRotation());
        if (MathUtil.areEqual(rotation, 270.0))
        {
            width = (float) (textFrame.getHeight() / 2.0);
            height = (float) (textFrame.getWidth() / 2.0);
        }
        else if (MathUtil.areEqual(rotation, 90.0))
        {
            // At 90 degrees, a saved frame of 100 by 40 and a resized frame height of 60 give
            // width 30 and height (100 - 40 + 60) / 2 = 60.
            width = (float) (pageSetup.getHeight() / 2.0);
            height = (float) (textFrame.getWidth() -
                textFrame.getHeight() +
                pageSetup.getHeight()) /
                2.0f;
        }
        else if (MathUtil.areEqual(rotation, 45.0))
        {
            width = (float) (-pageSetup.getHeight());
            height = (float) (textFrame.getWidth() -
                textFrame.getHeight() -
                pageSetup.getHeight()) /
                2.0f;
        }
        // Packs height first and width second, so the x of the centre is the computed height.
        // Angles other than 270, 90 and 45 store the (0, 0) passed in.
        pageSetup.setCachedCenter(PackedPoint
            .create(height, width));
    }

    private boolean fitsInside(Rect bounds, Rect frame)
    {
        if (isVerticalText())
        {
            // For vertical text only the widths are compared; otherwise only the heights are
            // compared. Equal sizes return false.
            if (bounds.getWidth() > frame.getWidth())
                return true;
            return false;
        }
        if (bounds.getHeight() > frame.getHeight())
            return true;
        return false;
    }

    private long measureShapeSize()
    {
        Rect bounds = getShapeBounds();
        float width = isVerticalText() ? bounds.getHeight()
            : bounds.getWidth();
        float height = isVerticalText() ? bounds.getWidth()
            : bounds.getHeight();
        return PackedFloatPair.create(
            (float) (width / 12700.0),
            (float) (height / 12700.0));
    }

    private Rect getShapeBounds()
    {
        // Content bounds shrunk on each side by the cached insets, via adjustRect.
        Rect rect = getContentBounds();
        return adjustRect(rect, getCachedLeft(),
            getCachedTop(), getCachedRight(),
            getCachedBottom());
    }

    private Rect getInnerBounds()
    {
        Rect rect = getContentBounds();
        float lineWidth = getBorderWidth();
        // The rectangle is grown by half the line width only for lines thinner than 12700 and only
        // outside legacy layout mode.
        boolean drawBorder = !mShapeContext.getShapeNode()
            .getDocument().getLayoutSettings().layoutFlags
            .isLegacyMode();
        if ((lineWidth < 12700.0) && drawBorder)
        {
            // A negative inset grows the rectangle: a line width of 2540 widens every side by
            // 1270.
            rect = insetRect(rect, -lineWidth / 2.0f);
        }
        // For horizontal text, the paragraph-border spaces widen the left and right edges while
        // top and bottom keep the cached insets; vertical text swaps these roles.
        float left = isVerticalText() ? getCachedLeft()
            : -getTopBorderSpace(), top =
            isVerticalText() ? -getTopBorderSpace()
                : getCachedTop(), right =
            isVerticalText() ? getCachedRight()
                : -getBottomBorderSpace(), bottom =
            isVerticalText() ? -getBottomBorderSpace()
                : getCachedBottom();
        return adjustRect(rect, left, top, right,
            bottom);
    }

    private Rect getContentBounds()
    {
        float thickness = getBorderWidth();
        // The shape's scale, multiplied by the context's scale factors, gives the full content
        // size.
        long size = computeScale(mShapeContext
            .getShapeNode());
        long contentSize = PackedFloatPair.create(
            mShapeContext.getScaleX() *
                Float.intBitsToFloat((int) size),
            mShapeContext.getScaleY() *
                PackedFloatPair.getHeight(size));
        BorderComplexAttr geometry = mShapeContext
            .getGeometryInfo().getGeometryAttr();
        Rect textArea;
        // Without a usable border width, the geometry gets the full content size, and an empty
        // text rectangle falls back to the whole content area.
        if (MathUtil.isZero(thickness))
        {
            geometry.getGeometry().setSize(
                Float.intBitsToFloat((int) contentSize),
                PackedFloatPair
                    .getHeight(contentSize));
            textArea = geometry.getTextRectangle().isEmpty()
                ? new Rect(0.0f, 0.0f,
                Float.intBitsToFloat((int) contentSize),
                PackedFloatPair
                    .getHeight(contentSize))
                : geometry.getTextRectangle();
        }
        else
        {
            // With a border, the geometry is sized smaller by the border thickness. setSize runs
            // first so the text rectangle is read for that smaller size.
            geometry.getGeometry()
                .setSize(
                    Float.intBitsToFloat((int)
                        contentSize) -
                        thickness,
                    PackedFloatPair.getHeight(
                        contentSize) -
                        thickness);
            Rect bounds = geometry.getTextRectangle();
            if (bounds.isEmpty())
            {
                // Thickness 2540 on content 100000 wide gives x 1270 and width 100000 - 1270.
                textArea = new Rect(
                    thickness / 2.0f,
                    thickness / 2.0f,
                    Float.intBitsToFloat((int)
                        contentSize) -
                        thickness / 2.0f,
                    PackedFloatPair.getHeight(
                        contentSize) -
                        thickness / 2.0f);
            }
            else
            {
                // Centres the reduced text rectangle within the shape's full text rectangle by
                // half their size difference on each axis.
                Matrix toCenter = new Matrix();
                toCenter.translate(
                    (mShapeContext.getGeometryInfo()
                        .getTextRectangle().getWidth() -
                        bounds.getWidth()) / 2.0f,
                    (mShapeContext.getGeometryInfo()
                        .getTextRectangle().getHeight() -
                        bounds.getHeight()) / 2.0f);
                textArea = toCenter.transformRect(bounds);
            }
        }
        if (isRotatedText())
        {
            textArea = CollectionUtil.rotateRect(textArea, 90.0f);
        }
        if (isFlippedHorizontally() || isFlippedVertically())
        {
            // Flips about the content centre. With the three steps applied in sequence, a
            // horizontal flip of content 100 wide maps x to 100 - x, so a span from 10 to 30
            // becomes 70 to 90.
            long halfSize = PackedPoint.create(
                Float.intBitsToFloat((int) contentSize) / 2.0f,
                PackedFloatPair.getHeight(contentSize) /
                    2.0f);
            Matrix flip = new Matrix();
            flip.translateOrdered(-Float.intBitsToFloat((int) halfSize),
                -PackedPoint.getY(halfSize), 1);
            flip.scaleOrdered(isFlippedHorizontally() ? -1.0f : 1.0f,
                isFlippedVertically() ? -1.0f : 1.0f, 1);
            flip.translateOrdered(Float.intBitsToFloat((int) halfSize),
                PackedPoint.getY(halfSize), 1);
            textArea = flip.transformRect(textArea);
        }
        return textArea;
    }

    // Outline weight rounded down to a multiple of 1270.
    private float getBorderWidth()
    {
        // A weight of 3000 gives 3000 / 1270 = 2.36, truncated to 2, so 2540; any weight below
        // 1270 gives 0, which getContentBounds treats as no border.
        return (int) ((float) mShapeContext
            .getOutline().getWeight() / 1270.0f) * 1270;
    }

    private static Rect insetRect(Rect rect, float delta)
    {
        return adjustRect(rect, delta, delta, delta,
            delta);
    }

    private static Rect adjustRect(Rect rect, float left,
                                   float top, float right, float bottom)
    {
        // Positive values shrink the rectangle on that side and negative values grow it.
        return Rect.fromLTRB(rect.getLeft() + left, rect
            .getTop() + top, rect.getRight() - right,
            rect.getBottom() - bottom);
    }

    private float getCachedLeft()
    {
        // NaN marks the value as not yet read. A single cacheSpacing call fills all four cached
        // insets together.
        if (Float.isNaN(mCachedLeft))
        {
            cacheSpacing();
        }
        return mCachedLeft;
    }

    private float getCachedTop()
    {
        if (Float.isNaN(mCachedTop))
        {
            cacheSpacing();
        }
        return mCachedTop;
    }

    private float getCachedRight()
    {
        if (Float.isNaN(mCachedRight))
        {
            cacheSpacing();
        }
        return mCachedRight;
    }

    private float getCachedBottom()
    {
        if (Float.isNaN(mCachedBottom))
        {
            cacheSpacing();
        }
        return mCachedBottom;
    }

    private void cacheSpacing()
    {
        // Rotated text turns the insets a quarter turn: left takes the top inset, top takes the
        // right, right takes the bottom, and bottom takes the left.
        if (isRotatedText())
        {
            mCachedLeft = getShapeOptions()
                .getInsetTop();
            mCachedTop = getShapeOptions()
                .getInsetRight();
            mCachedRight = getShapeOptions()
                .getInsetBottom();
            mCachedBottom = getShapeOptions()
                .getInsetLeft();
            return;
        }
        mCachedLeft = getShapeOptions()
            .getInsetLeft();
        mCachedTop = getShapeOptions()
            .getInsetTop();
        mCachedRight = getShapeOptions()
            .getInsetRight();
        mCachedBottom = getShapeOptions()
            .getInsetBottom();
    }

    private float getTopBorderSpace()
    {
        // Both border spaces are filled together by computeBorderSpacing on the first read of
        // either.
        if (Float.isNaN(mTopBorderSpace))
        {
            computeBorderSpacing();
        }
        return mTopBorderSpace;
    }

    private float getBottomBorderSpace()
    {
        if (Float.isNaN(mBottomBorderSpace))
        {
            computeBorderSpacing();
        }
        return mBottomBorderSpace;
    }

    private void computeBorderSpacing()
    {
        mTopBorderSpace = 0.0f;
        mBottomBorderSpace = 0.0f;
        // Shapes without text get zero space on both sides.
        if (!mShapeContext.getShapeNode().isTextShape())
        {
            return;
        }
        boolean hasTop = false;
        boolean hasBottom = false;
        Iterable paragraphs = mShapeContext
            .getShapeNode().getChildNodes(
                NodeType.PARAGRAPH, false);
        // Only direct paragraphs are scanned, not nested ones. Each side keeps the largest rounded
        // value of distance plus half the line extent; distance 3 and extent 2 give 4.
        for (Paragraph paragraph :
            (Iterable<Paragraph>) paragraphs)
        {
            Border border = paragraph.getFormat()
                .getTopBorder();
            if (border.isVisible())
            {
                hasTop = true;
                float edge = border
                    .getLineExtent();
                float gap = border
                    .getDistanceFromText();
                mTopBorderSpace = Math.max(mTopBorderSpace,
                    CollectionUtil
                        .roundToInt(gap + edge / 2.0f));
            }
            border = paragraph.getFormat().getBottomBorder();
            if (border.isVisible())
            {
                hasBottom = true;
                float edge = border
                    .getLineExtent();
                float gap = border
                    .getDistanceFromText();
                mBottomBorderSpace = Math.max(
                    mBottomBorderSpace, CollectionUtil
                        .roundToInt(gap + edge / 2.0f));
            }
        }
        // Negative text rotation swaps the two sides before the fixed extra space is added.
        if (getTextRotation() < 0.0f)
        {
            float space = mTopBorderSpace;
            mTopBorderSpace = mBottomBorderSpace;
            mBottomBorderSpace = space;
        }
        if (hasTop)
        {
            // A side with any visible border gets 25400 more; with the example above the top space
            // becomes 25404.
            mTopBorderSpace += 25400.0f;
        }
        if (hasBottom)
        {
            mBottomBorderSpace += 25400.0f;
        }
    }

    private boolean isFlippedHorizontally()
    {
        // BOTH counts as both horizontal and vertical.
        return mShapeContext.getFlipOrientation() == FlipOrientation.HORIZONTAL
                || mShapeContext.getFlipOrientation() == FlipOrientation.BOTH;
    }

    private boolean isFlippedVertically()
    {
        return mShapeContext.getFlipOrientation() == FlipOrientation.VERTICAL
                || mShapeContext.getFlipOrientation() == FlipOrientation.BOTH;
    }

    private boolean isRotatedText()
    {
        // True only for upright text on a shape whose rotation ShapeTransform2.isRightAngle
        // accepts.
        return (getShapeOptions().isTextUpright()
                && ShapeTransform2.isRightAngle(
                        (float) mShapeContext.getShapeNode()
                                .getRotationAngle()));
    }

    private boolean isVerticalText()
    {
        // Orientations 1 to 6 are exactly those for which getTextRotation returns a nonzero angle.
        switch (getShapeOptions().getTextOrientation())
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    private float getTextRotation()
    {
        // Orientations 1 and 4 turn the text +90 degrees; 2, 3, 5 and 6 turn it -90; any other
        // value gives 0.
        switch (getShapeOptions().getTextOrientation())
        {
            case 1:
            case 4:
                return 90.0f;
            case 2:
                return -90.0f;
            case 3:
            case 5:
            case 6:
                return -90.0f;
            default:
                return 0.0f;
        }
    }

    private VheaTable getShapeOptions()
    {
        // Fetched once from the shape's path geometry and reused for every option read.
        if (mInnerShape == null)
            mInnerShape = mShapeContext
                    .getPathGeometry();
        return mInnerShape;
    }

    // Inset cache; NaN means not yet computed, and cacheSpacing assigns all four together.
    private float mCachedLeft = Float.NaN;
    private float mCachedTop = Float.NaN;
    private float mCachedRight = Float.NaN;
    private float mCachedBottom = Float.NaN;
    // Paragraph-border space cache, computed on first read; NaN means not yet computed.
    private float mTopBorderSpace = Float.NaN;
    private float mBottomBorderSpace = Float.NaN;
    // Stays null until layoutAtOffset runs. convert, shiftForFrame and placeTextFrame use it to
    // tell whether the frame was resized.
    private DataSetLoader textFrame;
    // Also set in the constructor right after the base constructor runs; every method reads the
    // shape through this field.
    private DmlTypedShape mShapeContext;
    private boolean mInlineMode;
}
