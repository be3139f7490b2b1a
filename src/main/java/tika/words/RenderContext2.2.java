/*
 * Holds per-render state for a chart part. The axis group, owner and style references are fixed at
 * construction, while bounds, offset, X/Y scale, data style and target shape are set and read by
 * the code that uses it.
 */
package tika.words;

import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

final class RenderContext2
{
private ContextNode dataStyle;
private ShapeElement shape;
    private ParagraphSource axisGroup;
    private ContextHolder owner;

    public RenderContext2(ParagraphSource axisGroup, ContextHolder owner, StyleRefs context)
    {
        this.context = context;
        this.axisGroup = axisGroup;
        this.owner = owner;
    }

    public final ParagraphSource getAxisGroup()
    {
        return this.axisGroup;
    }

    /**
     * Asks the owner for its cursor on each call instead of storing it, and passes on any
     * exception the owner throws.
     */
    public final ColorContext getOwnerHost() throws Exception
    {
        return this.owner.getCursor();
    }


    public final ContextNode getDataStyle()
    {
        return this.dataStyle;
    }

    public final void setDataStyle(ContextNode value)
    {
        this.dataStyle = value;
    }

    public final Rect getBounds()
    {
        return this.bounds;
    }

    public final void setBounds(Rect value)
    {
        this.bounds = value;
    }

    public final double getOffset()
    {
        return this.offset;
    }

    public final void setOffset(double value)
    {
        this.offset = value;
    }

    public final double getScaleX()
    {
        return this.scaleX;
    }

    public final void setScaleX(double value)
    {
        this.scaleX = value;
    }

    public final double getScaleY()
    {
        return this.scaleY;
    }

    public final void setScaleY(double value)
    {
        this.scaleY = value;
    }

    public final ShapeElement getShape()
    {
        return this.shape;
    }

    public final void setShape(ShapeElement value)
    {
        this.shape = value;
    }

    public final StyleRefs getContext()
    {
        return this.context;
    }

    /**
     * Bounds start as a new Rect, offset starts at 0 and both scales start at 1, so reading them
     * before they are set still gives defined values.
     */
    private Rect bounds = new Rect();
    private double offset;
    private double scaleX = 1;
    private double scaleY = 1;
    private StyleRefs context;
}
