/*
 * Overrides two indent methods of ParagraphIndent2 so that the left + right + gap addition lands
 * in computeIndent for hanging paragraphs and in resolveFirstLine otherwise.
 */
package tika.words;

final class OutlineListFormat extends ParagraphIndent2
{
    OutlineListFormat(Paragraph parent, LengthValue leftMargin, LengthValue rightMargin, LengthValue firstLineDelta, LengthValue listIndent, boolean hanging, boolean isRtl)
    {
        super(parent, leftMargin, rightMargin, firstLineDelta, listIndent, hanging, isRtl);
    }

    /**
     * Non-hanging paragraphs get null. Hanging ones add left, right and gap to the base class's
     * first-line value, bypassing this class's own resolveFirstLine.
     */
    @Override
    final LengthValue computeIndent(LengthValue listIndent, LengthValue gap, ListLevel level)
    {
        if (!this.isHanging())
        {
            return null;
        }
        else
        {
            LengthValue delta = super.resolveFirstLine(listIndent, gap);
            return LengthValue.sum(LengthValue.sum(LengthValue.sum(delta, this.getLeft()), this.getRight()), gap);
        }
    }

    /**
     * The reverse split: hanging paragraphs keep the base value, non-hanging ones get left + right
     * + gap added, so the sum is applied in exactly one of the two methods.
     */
    @Override
    final LengthValue resolveFirstLine(LengthValue listIndent, LengthValue gap)
    {
        LengthValue delta = super.resolveFirstLine(listIndent, gap);
        return this.isHanging() ? delta : LengthValue.sum(LengthValue.sum(LengthValue.sum(delta, this.getLeft()), this.getRight()), gap);
    }
}
