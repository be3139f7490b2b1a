/*
 * Applies a BubbleStyle to an image shape in a single call. It passes the weight rounded to an
 * int, together with the visibility, the enabled flag and the color. The writer reports depth 6.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.ImageShape;

final class BubbleStyleWriter extends AbstractEffect
{
    public BubbleStyleWriter(BubbleStyle style, ColorContext dataSeries)
    {
        super(dataSeries);
        this.style = style;
    }

    /**
     * The style is held by reference, so changes made to it after construction show up in later
     * writeRow calls.
     */
    private BubbleStyle style;

    @Override
    public final void writeRow(
        ImageShape pattern,
        int transactional,
        ElementContext dataLabel)
    {
        pattern.applyBubbleStyle(
            DoubleUtil.roundToInt(style.getWeight()),
            style.isVisible(),
            style.isEnabled(),
            style.getColor());
    }

    @Override
    public final int getDepth()
    {
        return 6;
    }
}
