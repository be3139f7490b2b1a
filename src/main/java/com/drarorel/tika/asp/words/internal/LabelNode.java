/*
 * A drawing node for a check box field: accept routes it to the visitor's visitNote, and copy
 * builds an independent node with the same bounds, styles, offsets, check state and visibility.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A check box form field placed on a page: its square box, whether it is checked, and the start
 * and end offsets of the field. The PDF writer turns it into a check box field.
 */
public class LabelNode extends TextRun2
{
    /**
     * offsets packs the start and end offsets of the field (FixedPoint).
     */
    public LabelNode(RectF bounds, String name, Color2 fillStyle, Color2 strokeStyle, long offsets)
    {
        super(bounds, name, fillStyle, strokeStyle);
        this.offsets = offsets;
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitNote(this);
    }

    @Override
    public Drawable copy()
    {
        LabelNode copy = new LabelNode(getBounds(), getName(), getFillStyle(), getStrokeStyle(), offsets);
        // The constructor takes neither the check state nor the visibility, so both are set on the
        // copy after it is built.
        copy.setMarked(marked);
        copy.setVisible(isVisible());
        return copy;
    }

    /**
     * Whether the box is checked.
     */
    public final boolean isMarked()
    {
        return marked;
    }

    public final void setMarked(boolean value)
    {
        marked = value;
    }

    public final long getOffsets()
    {
        return offsets;
    }

    /**
     * Fixed at construction; only the check state can change afterwards.
     */
    private final long offsets;
    private boolean marked;
}
