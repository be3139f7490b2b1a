/*
 * Computes the indent of numbered paragraphs on top of ListIndentCalc, returning null whenever no
 * indent applies.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

final class NumberedParagraphFormatter extends ListIndentCalc
{
    NumberedParagraphFormatter(
            Paragraph paragraph,
            Defaults fontIndent,
            Defaults paraIndent,
            Defaults leftBorderIndent,
            Defaults rightBorderIndent,
            boolean isRtl,
            boolean isRtlColResized)
    {
        super(paragraph,
                fontIndent,
                paraIndent,
                leftBorderIndent,
                rightBorderIndent,
                isRtl,
                isRtlColResized);
    }

    @Override
    final Defaults resolveIndent(Defaults insideMargin, Defaults hangingInside, ListLevel listLevel)
    {
        // A paragraph that is not direct, or has no list level, gets left offset plus inside
        // margin plus hanging indent, but only when the hanging indent is nonzero; with a hanging
        // value of 0 the method returns null.
        if (!isDirect() || listLevel == null)
        {
            if (!DoubleUtil.isZero(hangingInside.getValue()))
            {
                return Defaults.add(Defaults.add(getLeftOffset(), insideMargin), hangingInside);
            }
        }
        else if (listLevel.getTrailingCharacter() == 0)
        {
            // A direct paragraph also adds the base offset, but only when its level's trailing
            // character is 0. Any other trailing character leads to null.
            return Defaults.add(Defaults.add(Defaults.add(getLeftOffset(), insideMargin), getBaseOffset()), hangingInside);
        }

        return null;
    }
}
