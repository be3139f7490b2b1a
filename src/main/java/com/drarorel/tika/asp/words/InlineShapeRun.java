/*
 * Adapts a ShapeBase to the ShapeMetrics queries used when placing shapes, passing most answers
 * straight to the wrapped shape. The size is held as two floats packed into one long, built in the
 * constructor from the shape's width and height. getWidth and getHeight call applyLayout first, so
 * the layout can replace that value before it is unpacked. Chart and SmartArt queries are answered
 * only for a Shape, with false for other ShapeBase kinds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FloatUtil;

/**
 * Wraps a DrawingML shape (markup language other than 1). Its size starts as the shape's width
 * and height and is replaced by the laid-out size once a context asks for it; it is always
 * placed by its anchor and is never WordArt.
 */
final class InlineShapeRun extends ShapeMetrics
{
    InlineShapeRun(ShapeBase shape)
    {
        this.shape = shape;
        // The doubles are narrowed to float before packing, so the stored size has only float
        // precision.
        this.layoutValue = FloatUtil.packFloats((float) shape.getWidth(), (float) shape.getHeight());
    }

    /**
     * Unlike a VML run, the context is set even for shapes chained to others.
     */
    @Override
    void setContext(ShapeEntity content)
    {
        this.context = content;
    }

    /**
     * The low half of the packed size holds the width.
     */
    @Override
    double getWidth() throws Exception
    {
        applyLayout();
        // Narrowing the long to int keeps exactly those low 32 bits, which are then read back as a
        // float.
        return Float.intBitsToFloat((int) this.layoutValue);
    }

    @Override
    double getHeight() throws Exception
    {
        applyLayout();
        return FloatUtil.unpackY(this.layoutValue);
    }

    @Override
    Node getNode()
    {
        return this.shape;
    }

    /**
     * Inline only when the shape's wrap type is 0.
     */
    @Override
    boolean isInline()
    {
        return this.shape.getWrapType() == 0;
    }

    @Override
    boolean isImage()
    {
        return this.shape.isImage();
    }

    @Override
    boolean isGroup()
    {
        return this.shape.isGroup();
    }

    @Override
    boolean hasImage() throws Exception
    {
        return hasImageShape(this.shape);
    }

    @Override
    boolean getHidden()
    {
        // An unset hidden value counts as visible.
        BoolEx hidden = this.shape.getRunPr_IInline().getHidden();
        return hidden != null && hidden.toBool();
    }

    @Override
    String getHRef()
    {
        return this.shape.getHRef();
    }

    @Override
    String getTitle()
    {
        return this.shape.getTitle();
    }

    @Override
    boolean hasChildNodes()
    {
        return this.shape.hasChildNodes();
    }

    @Override
    boolean isWordArt()
    {
        return false;
    }

    @Override
    boolean isBehindText()
    {
        return this.shape.getBehindText();
    }

    /**
     * Only a shape (not a group) holds a chart.
     */
    @Override
    boolean hasChart()
    {
        return this.shape instanceof Shape && ((Shape) this.shape).hasChart();
    }

    @Override
    boolean hasSmartArt()
    {
        return this.shape instanceof Shape && ((Shape) this.shape).hasSmartArt();
    }

    @Override
    int getWrapType()
    {
        return this.shape.getWrapType();
    }

    @Override
    boolean isAnchored()
    {
        return true;
    }

    private final ShapeBase shape;
}
