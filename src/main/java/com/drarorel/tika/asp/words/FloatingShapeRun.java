/*
 * Adapts one ShapeBase to the ShapeMetrics queries used in line layout. Every query forwards to
 * the wrapped shape, which is fixed at construction, so the answers follow any later changes to
 * that shape. The chart and SmartArt checks first test that the shape is a Shape, so a group
 * answers false. setContext only stores the content in the inherited context field.
 */
package com.drarorel.tika.asp.words;

/**
 * A VML shape or group shape (markup language 1) laid out as an object of a line: its measures,
 * wrapping and content come from the shape itself.
 */
final class FloatingShapeRun extends ShapeMetrics
{
    FloatingShapeRun(ShapeBase shape)
    {
        // The shape is never replaced after this point. Every accessor reads it again on each
        // call.
        this.shape = shape;
    }

    @Override
    void setContext(ShapeEntity content)
    {
        this.context = content;
    }

    @Override
    double getHeight() throws Exception
    {
        // The size getters are declared to throw Exception, so callers must handle it.
        return this.shape.getHeight();
    }

    @Override
    double getWidth() throws Exception
    {
        return this.shape.getWidth();
    }

    @Override
    Node getNode()
    {
        return this.shape;
    }

    @Override
    boolean isInline() throws Exception
    {
        return this.shape.isInline();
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
        // Delegates to the inherited hasImageShape check, passing the wrapped shape.
        return hasImageShape(this.shape);
    }

    @Override
    boolean getHidden()
    {
        // Hidden is a three-state value. When no setting is present (null), the shape counts as
        // visible.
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
        return this.shape.isWordArt();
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

    /**
     * A shape that is not inline is placed by its anchor.
     */
    @Override
    boolean isAnchored()
    {
        return !this.shape.isInline();
    }

    private final ShapeBase shape;
}
