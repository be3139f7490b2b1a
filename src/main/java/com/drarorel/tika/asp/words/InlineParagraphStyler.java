/*
 * Applies inline-level paragraph settings: the element path sets line height from the current
 * style and then writes table-tracker box values in the stack's writing mode, while the node path
 * sets line height only.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class InlineParagraphStyler extends ParagraphStyler
{
    @Override
    protected final void applyElementStyle(ParagraphFormat format, LayoutStack o)
    {
        SfntReader.applyLineHeight(o.getCurrentStyle(), format);
        applyBoxIndents(format, o);
    }

    @Override
    protected final void applyNodeStyle(ParagraphFormat format, PropertySet sh)
    {
        SfntReader.applyLineHeight(sh, format);
    }

    private static void applyBoxIndents(ParagraphFormat format, LayoutStack o)
    {
        MarginSpacing sides = o.getTableTracker().toBoxValues().sideBottom(o.getWritingMode(), format.getBidi());

        // A side is written when it is flagged present or is nonzero; list items keep their left
        // indent.
        if ((!format.isListItem()) && ((sides.hasLeft()) || (!DoubleUtil.isZero(sides.getLeft()))))
        {
            format.setLeftIndent(sides.getLeft());
        }
        if ((sides.hasRight()) || (!DoubleUtil.isZero(sides.getRight())))
        {
            format.setRightIndent(sides.getRight());
        }
        if ((sides.hasTop()) || (!DoubleUtil.isZero(sides.getTop())))
        {
            // Spacing is clamped to 0..1584, so -3 becomes 0 and 2000 becomes 1584, and the auto
            // flags are left as they were.
            format.setSpaceBefore(DoubleUtil.clamp(sides.getTop(), 0.0D, 1584.0D));
        }
        if ((sides.hasBottom()) || (!DoubleUtil.isZero(sides.getBottom())))
        {
            format.setSpaceAfter(DoubleUtil.clamp(sides.getBottom(), 0.0D, 1584.0D));
        }
    }
}
