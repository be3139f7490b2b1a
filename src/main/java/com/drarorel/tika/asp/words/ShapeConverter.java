package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.FixedPoint;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.Iterator;

/// <summary>
/// Builds an <see cref="ImageTransform"/> for a DrawingML shape.
/// </summary>
final class ShapeConverter
{
    private LayoutHost renderContext;

    private ShapeConverter(DocumentContext renderContext) {
        this.renderContext = renderContext;
    }

    /// <summary>
    /// Builds <see cref="ImageTransform"/> for the specified shape.
    /// </summary>
    /// <remarks>
    ///     <p>Builds <see cref="ImageTransform"/> for the specified shape.</p>
    /// </remarks>
    /// <param name="shape">The shape.</param>
    /// <param name="shapeContext">The <see cref="ShapeContext"/> used to create the document context.</param>
    /// <returns>The <see cref="ImageTransform"/>, or null if nothing has been generated.</returns>
    static ImageTransform convert(ShapeBase shape, ShapeContext shapeContext) {
        // A null shape returns null before any DocumentContext is created.
        if (shape == null)
            return null;
        DocumentContext context = new DocumentContext(shape.getDocument(), shapeContext);
        ShapeConverter converter = new ShapeConverter(context);
        return converter.buildShape(shape);
    }

    /// <summary>
    /// Builds <see cref="ImageTransform"/> for the supplied shape content.
    /// </summary>
    /// <remarks>
    ///     <p>Builds <see cref="ImageTransform"/> for the supplied shape content.</p>
    /// </remarks>
    /// <param name="shape">The shape.</param>
    /// <returns>The <see cref="ImageTransform"/>, or null if nothing has been generated.</returns>
    private ImageTransform buildShape(ShapeBase shape) {
        // Every exception, checked or unchecked, is rethrown wrapped in a RuntimeException, so
        // callers never see a checked exception.
        try {
            // This check must run first, because the kind checks below call
            // getShapeData().getKind(), and getShapeData() can be null.
            if (isUnsupported(shape))
                return null;

            boolean isType5 = shape.getShapeData().getShapeKind() == 5;

            boolean isType9Or10 = (shape.getShapeData().getShapeKind() == 10) ||
                    (shape.getShapeData().getShapeKind() == 9);

            boolean isType6Or7Or13 = (shape.getShapeData().getShapeKind() == 7) || (shape.getShapeData().getShapeKind() == 6) ||
                    (shape.getShapeData().getShapeKind() == 13);

            // A kind 5 shape with zero width or height produces no result. It returns before
            // applyLayout, so no offset is reset and none needs restoring.
            if (isType5 && (DoubleUtil.isZero(shape.getWidth()) || DoubleUtil.isZero(shape.getHeight())))
                return null;

            SeriesData seriesData = new SeriesData(renderContext);
            // applyLayout zeroes the top-level offset and returns the old value. createResult
            // restores it once the result is built.
            long offset = applyLayout(shape, seriesData, isType6Or7Or13);
            ResourceResolver resolver = NodeUtils.createResolver(shape);
            // isType5 becomes callWriter and isType9Or10 becomes hasEffects in createResult.
            return createResult(shape, (DrawCanvas) resolver.resolve(seriesData), isType5, isType9Or10,
                    offset);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /// <summary>
    /// Checks if specified shape is unsupported.
    /// </summary>
    /// <remarks>
    ///     Checks if specified shape is unsupported and reports a warning for it.
    /// </remarks>
    /// <param name="shape">The <see cref="ShapeBase"/> shape to check.</param>
    /// <returns>True if shape is unsupported.</returns>
    private boolean isUnsupported(ShapeBase shape) {
        // A null shape data is reported as SmartArt, and kind 11 as a content part. Both get a
        // warning and produce no image.
        if (shape.getShapeData() == null) {
            renderContext.getResources().drawText(0, 2, "DrawingML SmartArt is not supported.");
            return true;
        }

        if (shape.getShapeData().getShapeKind() == 11) {
            renderContext.getResources().drawText(0, 2, "DrawingML ContentPart rendering is not supported.");
            return true;
        }

        return false;
    }

    /// <summary>
    /// Calculates a context size and applies transforms for the specified shape.
    /// The top level offset is reset here and restored after the result has been built.
    /// </summary>
    /// <remarks>
    ///     Calculates a context size and applies transforms for the specified shape.
    ///     It resets an offset and returns it so that it can be restored later.
    /// </remarks>
    /// <param name="shape">The <see cref="ShapeBase"/> shape to process.</param>
    /// <param name="seriesData">The <see cref="SeriesData"/>, which holds calculated transforms and offsets.</param>
    /// <param name="isDiagram">Whether the bounds of the parent shape are used for a nested shape.</param>
    /// <returns>The original topLevel offset of the current shape.</returns>
    private static long applyLayout(ShapeBase shape, SeriesData seriesData, boolean isDiagram) {
        long offset;
        // Only kinds 6, 7 and 13, when nested, take the sequence size from the parent's bounds.
        // All other shapes use their own bounds.
        if (isDiagram && !shape.isTopLevel()) {
            ShapeBase parentShape = (ShapeBase) shape.getParentNode();
            offset = parentShape.getBoundsInPointsRect().getSize();
        } else {
            ShapeBase parentShape = shape;
            offset = shape.getBoundsInPointsRect().getSize();
        }

        // The sequence has to be set before the parent transforms are added to the statistics.
        seriesData.setSequence(offset);
        applyParentLayouts(shape, seriesData);

        // The offset is packed before the reset. Reading it afterwards would always give the
        // zeroed value.
        final long originalOffset = shape.getShapeData().getTransform().packOffset();
        resetTopLevelOffset(shape);

        return originalOffset;
    }

    /// <summary>
    /// Adds the transforms of all parent shapes.
    /// </summary>
    /// <remarks>
    ///     Adds the transforms of all parent shapes of <paramref name="shape"/>.
    /// </remarks>
    /// <param name="shape">The <see cref="ShapeBase"/> shape to process.</param>
    /// <param name="seriesData">The <see cref="SeriesData"/>, which holds calculated transforms and offsets.</param>
    private static void applyParentLayouts(ShapeBase shape, SeriesData seriesData) {
        // The loop walks up through the ancestors and stops at the first parent for which asType
        // yields null.
        ShapeBase parentGroup = NodeUtils.asType(shape.getParentNode(), ShapeBase.class);
        while (parentGroup != null) {
            long originalOffset = parentGroup.getShapeData().getTransform().packOffset();
            // A top-level parent's offset is zeroed only while its transform is added, then put
            // back. The parent shapes are left as they were.
            resetTopLevelOffset(parentGroup);

            seriesData.getStatistics().push(parentGroup.getShapeData().getTransform());
            restoreTopLevelOffset(parentGroup, originalOffset);

            parentGroup = NodeUtils.asType(parentGroup.getParentNode(), ShapeBase.class);
        }
    }

    /// <summary>
    /// Sets an offset to the zero for the specified shape.
    /// </summary>
    /// <remarks>
    ///     Sets an offset to the zero for the specified shape.
    /// </remarks>
    /// <param name="shape">The <see cref="ShapeBase"/> which offset will be reset.</param>
    private static void resetTopLevelOffset(ShapeBase shape) {
        // Nested shapes keep their offset. Only top-level shapes are zeroed.
        if (!shape.isTopLevel())
            return;
        shape.getShapeData().getTransform().unpackOffset(0L);
    }

    /// <summary>
    /// Restores the specified offset to the supplied shape.
    /// </summary>
    /// <remarks>
    ///     Restores the specified offset to the supplied shape.
    /// </remarks>
    /// <param name="shape">The <see cref="ShapeBase"/> which offset has to be restored.</param>
    /// <param name="offset">The offset to restore.</param>
    private static void restoreTopLevelOffset(ShapeBase shape, long offset) {
        // Mirrors resetTopLevelOffset, so non-top-level shapes are left untouched.
        if (!shape.isTopLevel())
            return;

        shape.getShapeData().getTransform().unpackOffset(offset);
    }

    /// <summary>
    /// Creates <see cref="ImageTransform"/> from <paramref name="commands"/> for <paramref name="shape"/>.
    /// </summary>
    /// <remarks>
    ///     Creates <see cref="ImageTransform"/> from <paramref name="commands"/> for <paramref name="shape"/>.
    /// </remarks>
    /// <param name="shape">Initial shape to convert.</param>
    /// <param name="commands">
    ///     <see cref="DrawCanvas"/> that is already filled with all calculated commands.
    /// </param>
    /// <param name="callWriter"></param>
    /// <param name="hasEffects"></param>
    /// <param name="originalOffset">The top level offset to restore.</param>
    /// <returns>Converted <see cref="ImageTransform"/> shape.</returns>
    private static ImageTransform createResult(ShapeBase shape, DrawCanvas commands, boolean callWriter,
                                               boolean hasEffects, long originalOffset) throws Exception {
        // The steps run in order: bounds, then size, then final bounds, then the group offset. The
        // shape's offset is restored only after all of them, so each step sees the zeroed offset.
        com.drarorel.tika.asp.words.internal.RectF bounds = createWriter(commands, callWriter);
        ImageTransform result = new ImageTransform(commands, bounds);
        setupResultSize(shape, callWriter, hasEffects, result);
        result.setBounds(chooseTransform(shape, result.getBounds(), callWriter));

        offsetResult(result, shape);

        restoreTopLevelOffset(shape, originalOffset);
        return result;
    }

    /// <summary>
    /// Calculates the bounds of <paramref name="commands"/>.
    /// </summary>
    /// <remarks>
    ///     Calculates the bounds of <paramref name="commands"/>.
    /// </remarks>
    /// <param name="commands">
    ///     <see cref="DrawCanvas"/> that is already filled with all calculated commands.
    /// </param>
    /// <param name="callWriter"></param>
    /// <returns>The calculated bounds.</returns>
    private static com.drarorel.tika.asp.words.internal.RectF createWriter(DrawCanvas commands, boolean callWriter)
            throws Exception {
        // callWriter picks a BoundsCalculator2. Otherwise a FlagFilter built with 32768 measures
        // the commands.
        BoundsCalculator2 writer = callWriter ? new BoundsCalculator2() : new FlagFilter(32768);
        return writer.calculate((Drawable) commands);
    }

    /// <summary>
    /// Sets up a result size into <paramref name="result"/>.
    /// </summary>
    /// <remarks>
    ///     Sets up a result size into <paramref name="result"/>.
    /// </remarks>
    /// <param name="shape">Initial shape to convert.</param>
    /// <param name="callWriter"></param>
    /// <param name="hasEffects"></param>
    /// <param name="result">Created <see cref="ImageTransform"/> for <paramref name="shape"/>.</param>
    private static void setupResultSize(ShapeBase shape, boolean callWriter, boolean hasEffects, ImageTransform result)
            throws Exception {
        // callWriter takes priority over hasEffects. Scaling happens only for a top-level shape
        // that has no effects and no text container.
        if (callWriter)
            result.applyTransform(shape.getSizePacked());
        else if (!hasEffects && shape.isTopLevel() && !shape.hasTextContainer()) {
            ShapeTransform transform = shape.getShapeData().getTransform();
            double width = transform.getWidth(), height = transform.getHeight();
            // The transform size is in EMUs, and one point is 12700 EMUs. A width of 25400 gives a
            // factor of 2.0.
            result.scaleBy((float) (width / 12700.0), (float) (height / 12700.0), shape.getSizePacked());
        }

        // rescale(1) runs on every path, including when neither branch applied.
        result.rescale(1);
    }

    /// <summary>
    /// Chooses the bounds of the result for supplied <paramref name="shape"/>.
    /// </summary>
    /// <remarks>
    ///     Chooses the bounds of the result for supplied <paramref name="shape"/>.
    /// </remarks>
    /// <param name="shape">Initial shape to convert.</param>
    /// <param name="t">Resulted bounds for <paramref name="shape"/>.</param>
    /// <param name="hasEffects"></param>
    /// <returns>
    ///     Final bounds for the result.
    /// </returns>
    private static com.drarorel.tika.asp.words.internal.RectF chooseTransform(ShapeBase shape,
                                                                          com.drarorel.tika.asp.words.internal.RectF t,
                                                                          boolean hasEffects) {
        // The checks below run in priority order, and the first match decides the bounds. Styled
        // children are skipped only for kind 10.
        boolean isDiagram = shape.getShapeData().getShapeKind() == 10;

        boolean hasFrame = shape.getDmlShape() != null;
        if (!isDiagram && hasStyledChildren(shape))
            return applyTransform(shape, t, hasFrame);

        // Here hasEffects holds the callWriter flag passed by createResult, so kind 5 shapes get
        // effect padding at this point.
        if (hasEffects)
            return shape.applyEffectPadding(t);

        // A plain line has a frame but no entries (null or a count of zero or less), no primary or
        // secondary part, no arrows and no effect padding.
        boolean isStandardLine = hasFrame &&
                ((shape.getDmlShape().getEffectList() == null || shape.getDmlShape().getEffectList().getCount() <= 0)) &&
                (shape.getDmlShape().getScene3D() == null && shape.getDmlShape().getShape3D() == null) &&
                !hasArrows(shape) && shape.hasNoEffectPadding();
        if (hasFrame && isStandardLine)
            return clampHeight(shape, t);

        // An unrotated shape, or one with neither a frame nor group status, uses the effect bounds
        // when top-level and t otherwise.
        if ((!hasFrame && !shape.isGroup()) || !hasRotation(shape))
            return shape.isTopLevel() ? shape.getEffectBoundsRect() : t;

        // The rotation is applied to a rectangle at the origin with the shape's size in points.
        com.drarorel.tika.asp.words.internal.RectF start = new com.drarorel.tika.asp.words.internal.RectF(
                FixedPoint.pack(0.0F, 0.0F), shape.getBoundsInPointsRect().getSize());
        return FieldBookmarkHelper.applyRotation(t, start, shape);
    }

    // Very flat shapes get a zero height.
    private static com.drarorel.tika.asp.words.internal.RectF clampHeight(ShapeBase shape,
                                                                      com.drarorel.tika.asp.words.internal.RectF t) {
        // The comparison is strict, so a height of exactly 0.05 keeps t unchanged. The x, y and
        // width are always kept.
        if (shape.getHeight() < 0.05)
            return new com.drarorel.tika.asp.words.internal.RectF(t.getX(), t.getY(), t.getWidth(), 0.0F);

        return t;
    }

    /// <summary>
    /// Applies the effect padding to the content bounds of a shape with a frame.
    /// </summary>
    /// <remarks>
    ///     Applies the effect padding to the content bounds of a shape with a frame.
    ///     Returns <paramref name="t"/> otherwise.
    /// </remarks>
    /// <param name="shape">Initial shape to convert.</param>
    /// <param name="t">Calculated bounds for <paramref name="shape"/>.</param>
    /// <param name="hasFrame"></param>
    /// <returns>
    ///     Adjusted bounds for <paramref name="t"/>.
    /// </returns>
    private static com.drarorel.tika.asp.words.internal.RectF applyTransform(ShapeBase shape,
                                                                         com.drarorel.tika.asp.words.internal.RectF t,
                                                                         boolean hasFrame) {
        if (!hasFrame)
            return t;

        // The content bounds replace t only when there is effect padding and those bounds are
        // non-empty.
        if (!shape.hasNoEffectPadding() && !shape.getDmlShape().getTxBody().getBounds().isEmpty())
            return shape.applyEffectPadding(shape.getDmlShape().getTxBody().getBounds());

        return t;
    }

    /// <summary>
    /// Applies an offset to the <paramref name="result"/>.
    /// </summary>
    /// <remarks>
    ///     Applies an offset to the <paramref name="result"/>.
    /// </remarks>
    /// <param name="result">The result to offset.</param>
    /// <param name="shape">Initial shape to convert.</param>
    private static void offsetResult(ImageTransform result, ShapeBase shape) {
        if (!shape.isTopLevel()) {
            // direct commands for the result of a group shape should be offset
            // to their internal group coordinates
            Transform transform = new Transform();
            // Translating by the negated origin moves the bounds to (0, 0). For example, bounds at
            // (10, 20) size 50×30 become (0, 0) size 50×30.
            transform.translate(-result.getBounds().getX(), -result.getBounds().getY());

            // An existing source transform is multiplied by the translation, not replaced.
            if (result.getSource().getTransform() == null)
                result.getSource().setTransform(transform);
            else
                result.getSource().getTransform().multiply(transform);

            result.setBounds(transform.transformRect(result.getBounds()));
        }
    }

    private static boolean hasRotation(ShapeBase base) {
        // The normalized angle is compared with zero, not the raw angle.
        return !DoubleUtil.areEqual(DoubleUtil.normalizeDegrees(base.getShapeData().getTransform().getRotation().getDegrees()),
                0.0);
    }

    private static boolean hasArrows(ShapeBase shape) {
        // Without a frame there is no stroke to read, so a frameless shape never has arrows.
        if (shape.getDmlShape() == null)
            return false;

        // A nonzero arrow type at either end counts.
        return shape.getDmlShape().getLineFormat().getEndArrowType() != 0 ||
                shape.getDmlShape().getLineFormat().getStartArrowType() != 0;
    }

    /// <summary>
    /// Checks this shape, or all of its child shapes, with <see cref="hasStyledLine"/>.
    /// </summary>
    /// <remarks>
    ///     <p>Checks this shape, or all of its child shapes, with <see cref="hasStyledLine"/>.</p>
    /// </remarks>
    /// <returns>true if any of the checked shapes has a styled line, false otherwise.</returns>
    private static boolean hasStyledChildren(ShapeBase shape) {
        if (!shape.hasNestedChildren())
            return false;

        // When the shape has an offset, only the shape itself is checked and its children are
        // ignored.
        if (shape.hasOffset())
            return hasStyledLine(shape);

        boolean hasStyledLine = false;
        // Nodes of type 18 are collected with the true flag. An empty collection gives false.
        Iterator iterator = shape.getChildNodes(NodeType.SHAPE, true).iterator();
        while (iterator.hasNext())
            hasStyledLine |= hasStyledLine((Shape) iterator.next());

        return hasStyledLine;
    }

    /// <summary>
    /// Checks if this shape has content with one of its two styles set.
    /// </summary>
    /// <remarks>
    ///     Checks if this shape has content with one of its two styles set.
    /// </remarks>
    /// <returns>
    ///     True if the content has one of the styles set.
    ///     False otherwise.
    /// </returns>
    private static boolean hasStyledLine(ShapeBase shape) {
        // Both a frame and its content (the text body) are required before any style is looked at.
        if (shape.getDmlShape() == null || shape.getDmlShape().getTxBody() == null)
            return false;

        // The two styles are the 3D scene and the 3D shape properties of the text body.
        VheaTable bodyProperties = shape.getDmlShape().getTextRect();
        if (bodyProperties.getStyle() == null && bodyProperties.getNumbering() == null)
            return false;

        return true;
    }
}
