package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.ColorShade;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.ImageNode;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Path;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RectangleShape2;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Base class for shape renderers.
 */
class DrawingShapeRenderer
{
    /**
     * Creates a new <see cref="DrawingShapeRenderer"/>.
     *
     * @param context Context of the drawing shape to render.
     */
    public DrawingShapeRenderer(ShapeProperties context)
    {
        mContext = context;
    }
    /**
     * Creates the image source for the shape, sized by {@link #computeShapeSize()}.
     *
     * @param content Node that provides text or drawing objects.
     * @return New ScaledImageSource based on the specified node.
     */
    protected final ScaledImageSource createShapeNode(SeriesData content)
    {
        // The size comes back as one long holding two floats. The low 32 bits are the width and
        // FloatUtil.unpackY gives the height.
        long scaledSize = computeShapeSize();
        return buildNode(scaledSize, content, this.mContext.getGeometry().getGuides());
    }

    /**
     * adjustment is a packed width/height pair from computeShapeSize. Its low 32 bits become the
     * width of the image source and unpackHigh becomes the height.
     */
    protected final ScaledImageSource buildNode(long adjustment, SeriesData content, DoubleLookup mode)
    {
        RenderContext2 renderer = createRenderer(content.getSource());
        // The renderer takes the transform bounds of the shape, then the content's minimum,
        // maximum and average as offset X, scale X and scale Y.
        renderer.setBounds(this.mContext.getTransform().getBounds());
        renderer.setOffsetX(content.getMinimum());
        renderer.setScaleX(content.getMaximum());
        renderer.setScaleY(content.getAverage());

        return
            new ScaledImageSource(
                Float.intBitsToFloat((int) adjustment)
                , FloatUtil.unpackY(adjustment), mContext.getLineFormat(), mContext.getFillFormat(),
                renderer, mode
            );
    }

    private RenderContext2 createRenderer(LayoutHost host)
    {
        StyleProperties style = mContext.getShapeStyle();

        // Fall back to a default style.
        if (style == null)
            style = new StyleProperties();

        return new RenderContext2(mContext, host, style);
    }

    /**
     * Returns the transform size, or the raw bounds for a wrapped top-level DML shape with shape
     * data. Group scale is applied only for shape-only rendering where some axis differs from 1.
     * Example: width 200 inside a group scaled 0.5 gives 100.
     */
    protected final long computeShapeSize()
    {
        ShapeTransform map = this.mContext.getTransform();
        DmlShape dml = NodeUtils.castTo(this.mContext, DmlShape.class);

        // A wrapped top-level shape with shape data takes its size from the raw bounds, in points,
        // turned into EMUs: the unit of a top-level transform and of the strokes drawn on it.
        boolean n = this.mContext.getShape().isTopLevel() && dml != null &&
            !this.mContext.getFitShapeToText() &&
            dml.getTextRect().getLevel() != 2 &&
            this.mContext.getShape().getShapeData() != null;

        double x = map.getWidth(), y = map.getHeight();

        if (n)
        {
            x = NodeUtils.pointsToEmu(this.mContext.getShape().getRawBounds().getWidth());
            y = NodeUtils.pointsToEmu(this.mContext.getShape().getRawBounds().getHeight());
        }

        long zoom = getGroupScale(mContext.getShape());

        if ((!DoubleUtil.areEqual(Float.intBitsToFloat((int) zoom)
            , 1) || !DoubleUtil.areEqual(FloatUtil.unpackY(zoom), 1)) &&
            this.mContext.isShapeOnly())
        {
            // This flag is never cleared, and computeOffset returns (1, 1) until it is set.
            // computeShapeSize must therefore run before any transforms are taken from the stack.
            this.hasScaling = true;
            x *= Float.intBitsToFloat((int) zoom);
            y *= FloatUtil.unpackY(zoom);
        }

        return FloatUtil.packFloats((float) x, (float) y);
    }


    protected final void renderShapeChildren(TransformStack stack, DrawCanvas canvas)
        throws Exception
    {
        // The offset is the reciprocal of the group scale, so children are not scaled twice.
        long offset = computeOffset();
        ColorPair g = stack.currentTransforms(Float.intBitsToFloat((int) offset), FloatUtil.unpackY(offset), true);

        for (int i = 0; i < canvas.getCount(); i++)
        {
            com.drarorel.tika.asp.words.internal.Drawable element = canvas.getChild(i);

            if (element == null)
                continue;

            com.drarorel.tika.asp.words.internal.ShapeNode pair =
                NodeUtils.castTo(element, com.drarorel.tika.asp.words.internal.ShapeNode.class);

            if (pair != null)
                renderPair(pair, stack);
            else
                renderElement(element, stack);
        }

        // After all children are handled, the canvas gets the second transform of the pair
        // computed before the loop.
        canvas.setTransform(g.getSecond());
    }

    /**
     * Sets the canvas transform from the current transform of the stack.
     *
     * @param stack Transform stack of the shape
     * @param canvas Target Canvas
     * @param withReflection When false, rotation and scaling are reset while the transform is computed;
     *                       when true, the vertical scale is used on both axes
     */
    protected final void renderTransformed(TransformStack stack, DrawCanvas canvas,
                                           boolean withReflection)
    {
        long offset = computeOffset();
        double scaleX = stack.top().getScaleX();
        double scaleY = stack.top().getScaleY();
        double rot = stack.top().getRotation();

        // Rotation and scale are changed only for the currentTransforms call below and are
        // restored right after it. The stack is left as it was found.
        if (!withReflection)
        {
            stack.top().setRotation(0);
            stack.top().setScaleX(1);
            stack.top().setScaleY(1);
        }
        else
        {
            stack.top().setScaleX(scaleY);
            stack.top().setScaleY(scaleY);
        }

        ColorPair g = stack.currentTransforms(Float.intBitsToFloat((int) offset), FloatUtil.unpackY(offset), true);

        if (!withReflection)
            stack.top().setRotation(rot);

        // Scale is restored in both branches. Rotation is restored only when it was cleared,
        // because the reflection branch never touches it.
        stack.top().setScaleX(scaleX);
        stack.top().setScaleY(scaleY);

        // An existing canvas Transform is updated in place rather than replaced.
        if (canvas.getTransform() == null)
            canvas.setTransform(g.getFirst());
        else
            canvas.getTransform().assign(g.getFirst());
    }

    protected final ShapeEffectParams renderShape(ShapeProperties wrapper, DrawCanvas content, ScaledImageSource p)
        throws Exception
    {
        BoundsCalculator2 calculator = new BoundsCalculator2();

        RectF bounds = calculator.calculate((Drawable) content);
        boolean n = false;

        // By default the size is the computed content bounds. It is replaced by the raw size when
        // shape kind is 2 and the first element is a visible DrawCanvas, and that case also marks
        // the result hidden.
        long size = bounds.getSize();

        if (wrapper.getShapeKind() == 2 &&
            content.getCount() > 0)
        {
            DrawCanvas ce = NodeUtils.castTo(content.getChild(0), DrawCanvas.class);

            if (ce != null && ce.isVisible())
            {
                size = FloatUtil.packFloats(
                    wrapper.getRawWidth(),
                    wrapper.getRawHeight()
                );

                n = true;
            }
        }

        ShapeEffectParams f = createShapeRenderer(
            wrapper, size, this.drawingStyle, this.drawingTheme, p
        );

        // createShapeRenderer may return null, so hidden is set only on a real result.
        if (f != null)
            f.setHidden(n);

        return f;
    }

    protected final ShapeEffectParams createShapeRenderer(
        ShapeProperties wrapper, long size, Scene3D shape, Shape3DProperties xml,
        ScaledImageSource p) throws Exception
    {
        // Returns null when the scene is not compatible with the theme.
        if (Shape3DUtil.isCompatible(shape, this.drawingTheme))
        {
            return Shape3DUtil.createFrame(
                wrapper, size, shape, xml, Shape3DUtil.mapPreset(shape.getCamera().getMode()), p
            );
        }

        return null;
    }

    private long computeOffset()
    {
        // Identity unless scaling was recorded, the shape is shape-only and its parent is a
        // ShapeBase.
        if (!this.hasScaling || !this.mContext.isShapeOnly())
            return FloatUtil.packFloats(1, 1);

        ShapeBase s = NodeUtils.castTo(this.mContext.getParentNode(), ShapeBase.class);

        if (s == null)
            return FloatUtil.packFloats(1, 1);

        return DrawingShapeRenderer.getScaleFactor(this.mContext.getShape());
    }

    private void renderPair(
        ShapeNode element, TransformStack stack)
    {
        applyPosition(element.getGeometry(), stack);
        applyGeometryTransform(element.getFill(), stack);
    }

    protected final void applyPosition(Path sc, TransformStack stack)
    {
        sc.applyTransform(computeTransform(stack, true));
    }

    protected final Transform computeTransform(TransformStack stack, boolean center)
    {
        long offset = computeOffset();

        return stack.currentTransforms(Float.intBitsToFloat((int) offset), FloatUtil.unpackY(offset), center).getFirst();
    }


    /**
     * Inverts the accumulated group scale per axis. A zero axis stays at 1, which avoids division
     * by zero. Example: group scale (0.5, 0) gives (2, 1).
     */
    static final long getScaleFactor(ShapeBase element)
    {
        float scaleX = 1, scaleY = 1;

        long zoom = DrawingShapeRenderer.getGroupScale(element);

        if (!DoubleUtil.isZero(Float.intBitsToFloat((int) zoom)))
            scaleX = 1 / Float.intBitsToFloat((int) zoom);

        if (!DoubleUtil.isZero(FloatUtil.unpackY(zoom)))
            scaleY = 1 / FloatUtil.unpackY(zoom);

        return FloatUtil.packFloats(scaleX, scaleY);
    }

    /**
     * Multiplies the scales of all enclosing groups, recursing until a top-level group. Example: a
     * group at 0.5 inside a top-level group at 2 yields 1. A shape with no group parent gets (1,
     * 1).
     */
    static final long getGroupScale(ShapeBase shape)
    {
        GroupShape group = NodeUtils.castTo(shape.getParentNode(), GroupShape.class);

        if (group == null)
            return FloatUtil.packFloats(1, 1);

        float scaleX = group.getShapeData().getTransform().getScaleX();
        float scaleY = group.getShapeData().getTransform().getScaleY();

        if (!group.isTopLevel())
        {
            long current = getGroupScale(group);

            scaleX *= Float.intBitsToFloat((int) current);
            scaleY *= FloatUtil.unpackY(current);
        }

        return FloatUtil.packFloats(scaleX, scaleY);
    }

    /**
     * Shifts the group transform so the shape centre lands back on its untransformed centre, also
     * removing the transform offset. An identity transform is returned unchanged.
     */
    private static Transform computeGroupOrigin(ShapeProperties wrapper)
    {
        Transform transform = computeGroupTransform(wrapper);
        if (transform.isIdentity())
            return transform;

        ShapeTransform map = wrapper.getTransform();

        // Example: scale 2 with centre (10, 10) moves the centre to (20, 20), so the correction is
        // (-10, -10) before the offset.
        long center1 = transform.transformPoint(map.getCenter());
        long center = map.packCenter();
        float offsetX = Float.intBitsToFloat((int) center1) - Float.intBitsToFloat((int) center);
        float offsetY = FixedPoint.getY(center1) - FixedPoint.getY(map.packCenter());

        transform.translate(
            -(offsetX + (float) map.getOffsetX()), -(offsetY + (float) map.getOffsetY()), 1
        );

        return transform;
    }

    private static Transform computeGroupTransform(ShapeWrapper wrapper)
    {
        GroupShape group = NodeUtils.castTo(wrapper.getParentNode(), GroupShape.class);
        if (group == null)
            return new Transform();

        ShapeTransform map = group.getShapeData().getTransform();
        Transform transform = new Transform();
        transform.scale(map.getScaleX(), map.getScaleY());

        // Only a parent of node type 17 chains the outer group's transform in; otherwise the
        // group's own scale is the whole transform.
        if (group.getParentNode() != null && group.getParentNode().getNodeType() == NodeType.GROUP_SHAPE)
            transform.multiply(computeGroupTransform(group.getShapeData()), 1);

        return transform;
    }

    /**
     * Applies the group transform of the shape to the fill.
     *
     * @param wrapper Fill to transform
     * @param stack Transform stack of the shape
     */
    private void applyGeometryTransform(FillFormat2 wrapper, TransformStack stack)
    {
        if (wrapper == null)
            return;

        // Computed once and shared by the type 2 and type 3 cases. The gradient case uses the
        // stack instead.
        Transform transform = computeGroupOrigin(this.mContext);

        switch (wrapper.getFillType())
        {
            case 2:
                ImageNode rs = (ImageNode) wrapper;

                // Only image fills with layer index 4 receive the group transform; other image
                // fills stay unchanged.
                if (rs.getLayerIndex() == 4)
                    rs.getTransform().multiply(transform, 1);
                return;
            case 3:

                RectangleShape2 see = (RectangleShape2) wrapper;
                // At any rotation except 0 or 180, the group transform is folded into the fill
                // transform. At 0 or 180 the rectangle itself is mapped.
                if (!DoubleUtil.isZero(mContext.getFillFormat().getGradientAngle()) &&
                    !DoubleUtil.areEqual(180.0, mContext.getFillFormat().getGradientAngle()))
                {
                    see.getTransform().multiply(transform, 1);
                    return;
                }

                see.setRectangle(transform.transformRect(see.getRectangle()));
                return;

            case 4:

                // Uses the uncentred stack transform, which also moves the gradient origin
                // computed from the fill size.
                Transform transform1 = computeTransform(stack, false);

                ColorShade s = (ColorShade) wrapper;

                s.getTransform().multiply(transform1);
                s.setOffset(transform1.transformPoint(s.getOffset()));

                return;
            default: return;
        }
    }

    /**
     * Hook for elements that are not ShapeNodes; does nothing by default.
     */
    protected void renderElement(Drawable element, TransformStack context)
        throws Exception
    {
    }


    protected Shape3DProperties drawingTheme;

    protected Scene3D drawingStyle;
    private boolean hasScaling;
    private ShapeProperties mContext;
}
