/*
 * Supplies a list indent for a paragraph by overriding computeIndent of ParagraphIndent2 with sums
 * of its first-line, right and gap lengths.
 */
package tika.words;

import tika.words.internal.MathUtil;

final class NumberedListFormat extends ParagraphIndent2
{
    NumberedListFormat(Paragraph parent, LengthValue leftMargin, LengthValue rightMargin, LengthValue firstLineDelta, LengthValue listIndent, boolean hanging, boolean isRtl)
    {
        super(parent, leftMargin, rightMargin, firstLineDelta, listIndent, hanging, isRtl);
    }

    /**
     * Hanging with a level: first + listIndent + right + gap when the trailing character is 0,
     * else null. Not hanging, or no level: first + listIndent + gap when gap is nonzero, else
     * null.
     */
    @Override
    final LengthValue computeIndent(LengthValue listIndent, LengthValue gap, ListLevel level)
    {
        if (this.isHanging() && level != null)
        {
            if (level.getTrailingCharacter() == 0)
            {
                return LengthValue.sum(LengthValue.sum(LengthValue.sum(this.getFirst(), listIndent), this.getRight()), gap);
            }
        }
        else if (!MathUtil.isZero(gap.getValue()))
        {
            return LengthValue.sum(LengthValue.sum(this.getFirst(), listIndent), gap);
        }

        return null;
    }
}
