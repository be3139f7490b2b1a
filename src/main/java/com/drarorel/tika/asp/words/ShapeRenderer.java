package com.drarorel.tika.asp.words;

/**
 * Renders a shape as an image.
 */
/// <remarks>
/// Renders a shape as an image.
/// </remarks>
public class ShapeRenderer extends NodeRendererBase {
    /**
     * Creates an instance of ShapeRenderer from specified Shape.
     */
    /// <remarks>
    /// Creates an instance of ShapeRenderer from specified Shape.
    /// </remarks>
    /// <param name="shape">The Shape to be rendered.</param>
    public ShapeRenderer(ShapeBase shape) throws Exception {
        // Checked before anything else, since every branch below reads the shape.
        if (shape == null) {
            throw new NullPointerException("shape");
        }

        ShapeLayoutData shapeLayout;

        // Markup language 0 takes the first branch. Any other value runs chart preparation and
        // then the generic converter.
        if (shape.getMarkupLanguage() == 0) {
            if (shape.getShapeData().getShapeKind() == 11) {
                boolean isGroup = shape.getFirstChildShape() != null;
                // For a group, the layout is built from its first child, not from the group
                // itself. A shape of this kind with no children gets an empty canvas.
                shapeLayout = isGroup ? new ShapeLayoutData(shape.getFirstChildShape()) : new ShapeLayoutData(shape);
                setLayoutTree(isGroup
                        ? ShapeCanvasBuilder.convert(shapeLayout)
                        : new com.drarorel.tika.asp.words.internal.DrawCanvas());
            } else {
                shapeLayout = new ShapeLayoutData(shape);
                setLayoutTree(DmlShapeConverter.convertShape(shapeLayout));
            }
        } else {
            // Runs before the layout is built, so a transformed chart is what gets laid out.
            prepareChart(shape);

            shapeLayout = new ShapeLayoutData(shape);
            setLayoutTree(ShapeCanvasBuilder.convert(shapeLayout));
        }
        setDocument(shape.getDocument());
        // Must follow setLayoutTree, because it inserts into that tree, and must precede
        // setLayoutContext.
        applyTextWrap(shapeLayout);
        setLayoutContext(shapeLayout);
    }

    /**
     * Puts a fill node first in the layout tree of an inline shape that has a fill color.
     */
    private void applyTextWrap(ShapeLayoutData shapeLayout) {
        // Only a Shape carries a fill; its fore colour counts while the fill is on.
        Shape filledShape = shapeLayout.getShapeBase() instanceof Shape ? (Shape) shapeLayout.getShapeBase() : null;
        com.drarorel.tika.asp.words.internal.Color2 color = filledShape != null && filledShape.getFilled()
                ? filledShape.getFill().getForeColorInternal() : com.drarorel.tika.asp.words.internal.Color2.EMPTY;
        // Nothing is added unless the wrap type is 0 and the fill color is non-empty.
        if (shapeLayout.getShapeBase().getWrapType() != 0) {
            return;
        }

        if (color.isEmpty()) {
            return;
        }
        {
            com.drarorel.tika.asp.words.internal.ShapeNode ret;
            (ret = com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(shapeLayout.getBounds())).setFill(new com.drarorel.tika.asp.words.internal.ValueNode3(color));
            // Index 0 puts the fill node ahead of all converted content, sized to the layout
            // bounds.
            getLayoutTree().insertAt(0, ret);
        }
    }

    /**
     * Transforms only a Shape that has no image and whose OLE ProgId is exactly
     * "opendocument.ChartDocument.1". Any other shape is left untouched.
     */
    private static void prepareChart(ShapeBase shapeBase) throws Exception {
        Shape shape;
        if ((shape = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(shapeBase, Shape.class)) == null) {
            return;
        }

        if (shape.getImageData().hasImage()) {
            return;
        }

        if (shape.getOleFormat() == null || !"opendocument.ChartDocument.1".equals(shape.getOleFormat().getProgId())) {
            return;
        }
        {
            ShapeTransformer transformer;
            (transformer = NodeUtils.getShapeTransformer()).transform(shape);
        }
    }
}
