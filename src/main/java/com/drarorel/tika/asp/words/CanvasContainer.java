/*
 * Extends the shape container with a shape kind fixed at construction and two optional canvas-wide
 * formats: the background fill and the whole-canvas outline. duplicate lets the base class make
 * the copy, then gives it its own copies of whichever of the two formats are set. setFormat and
 * the LineFormat overload of setChild both assign the outline.
 */
package com.drarorel.tika.asp.words;

/**
 * Shape data of a drawing canvas: a wordprocessing canvas (kind 10, wpc) or a locked canvas
 * (kind 5). Besides the group properties of its shapes it holds the canvas background fill (bg)
 * and the outline drawn around the whole canvas (whole); either is null when the canvas has none.
 */
final class CanvasContainer extends AbstractShapeContainer
{
    CanvasContainer(int kind)
    {
        this.kind = kind;
    }

    /**
     * The copy gets its own background and outline, so editing one canvas leaves the other as it
     * is.
     */
    @Override
    ShapeWrapper duplicate(boolean duplicateChildren, NodePairListener options)
    {
        CanvasContainer copy = (CanvasContainer) super.duplicate(duplicateChildren, options);
        // A null background or outline is left as the base copy has it.
        if (this.background != null)
            copy.background = this.background.copy();
        if (this.whole != null)
            copy.whole = this.whole.copy();
        return copy;
    }

    @Override
    final int getShapeKind()
    {
        return this.kind;
    }

    /**
     * The fill of the canvas background (bg).
     */
    final FormatSource getBackground()
    {
        return this.background;
    }

    /**
     * This overload sets the background fill; the LineFormat overload below sets the outline, so
     * the argument type picks the field.
     */
    final void setChild(FormatSource background)
    {
        this.background = background;
    }

    /**
     * The outline around the whole canvas (whole).
     */
    final LineFormat getFormat()
    {
        return this.whole;
    }

    final void setFormat(LineFormat value)
    {
        this.whole = value;
    }

    final void setChild(LineFormat whole)
    {
        this.whole = whole;
    }

    /**
     * Fixed for the object's life; getShapeKind returns it unchanged, and duplicate does not pass
     * through the constructor.
     */
    private final int kind;
    private FormatSource background;
    private LineFormat whole;
}
