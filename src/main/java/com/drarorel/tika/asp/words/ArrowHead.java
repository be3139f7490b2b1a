/*
 * Start-of-line end settings that are handed to a stroke's pen through the left border slot, and
 * copied as an ArrowHead through LineSpec's copyTo.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * The line end at the start of a line (a:headEnd): its type, width and length.
 */
final class ArrowHead extends LineSpec
{
    /**
     * Sets the start arrow of the stroke's pen from this line end.
     */
    public final void applyTo(StrokeStyle stroke)
    {
        stroke.getBorders().setLeftBorder(toBorderSpec());
    }

    /**
     * Returns a new ArrowHead, so the copy keeps this subclass; copyTo fills it.
     */
    public final LineSpec copy()
    {
        ArrowHead copy = new ArrowHead();
        copyTo(copy);
        return copy;
    }
}
