/*
 * Holds a drop-down's items, selected index, font, packed offsets and flags, all fixed at
 * construction, on top of the bounds, name and styles its TextRun2 base keeps. accept sends the
 * run to the visitor's visitMath. copy rebuilds the run from the same values with a new item list
 * and then carries the visibility over. The getters return the stored objects themselves.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * A drop-down form field placed on a page: the list of its items, the index of the selected one
 * and the font they are shown in. The PDF writer turns it into a choice field.
 */
public class DrawingRun extends TextRun2
{
    /**
     * offsets packs the start and end offsets of the field (FixedPoint); flags are the field flags
     * of the source element.
     */
    public DrawingRun(RectF bounds, String name, ArrayList<String> items, int selectedIndex, Color2 fillStyle,
            Color2 strokeStyle, ScaledFont font, long offsets, int flags)
    {
        // Bounds, name and the two styles are kept by the base class; the rest is stored here.
        super(bounds, name, fillStyle, strokeStyle);
        // The list is stored as passed, so later changes by the caller show through getNames.
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.font = font;
        this.offsets = offsets;
        this.flags = flags;
    }

    @Override
    public void accept(ImageUtil visitor) throws Exception
    {
        visitor.visitMath(this);
    }

    @Override
    public Drawable copy()
    {
        // Only the item list is rebuilt; the font is passed on as the same object.
        DrawingRun copy = new DrawingRun(getBounds(), getName(), new ArrayList<String>(items), selectedIndex,
                getFillStyle(), getStrokeStyle(), font, offsets, flags);
        // The constructor takes no visibility argument, so it is copied after construction.
        copy.setVisible(isVisible());
        return copy;
    }

    /**
     * The index of the selected item.
     */
    public final int getLevel()
    {
        // Returned as stored; nothing here checks it against the size of the item list.
        return selectedIndex;
    }

    /**
     * The items of the list, in order.
     */
    public final ArrayList<String> getNames()
    {
        return items;
    }

    public final ScaledFont getFontData()
    {
        return font;
    }

    public final long getOffsets()
    {
        return offsets;
    }

    public final int getFlags()
    {
        return flags;
    }

    private final ArrayList<String> items;
    private final int selectedIndex;
    private final ScaledFont font;
    private final long offsets;
    private final int flags;
}
