/*
 * Computes list-paragraph indents on top of ListIndentCalc, and isDirect decides which of the two
 * overrides adds the extra offsets. When the paragraph is direct, resolveIndent returns the base
 * start plus the right offset, base offset and hanging indent, while applyStart returns the plain
 * start. Otherwise resolveIndent returns null and applyStart returns that sum instead.
 */
package com.drarorel.tika.asp.words;

final class ListParagraphFormatter extends ListIndentCalc
{
    ListParagraphFormatter(Paragraph paragraph,
                           Defaults baseIndent,
                           Defaults fontIndent,
                           Defaults leftBorderIndent,
                           Defaults rightBorderIndent,
                           boolean isRtl,
                           boolean isRtlColResized)
    {
        super(paragraph, baseIndent, fontIndent, leftBorderIndent, rightBorderIndent, isRtl, isRtlColResized);
    }

    @Override
    final Defaults resolveIndent(Defaults insideMargin, Defaults hangingInside, ListLevel listLevel)
    {
        if (!isDirect()) return null;

        return Defaults.add(Defaults.add(Defaults.add(super.applyStart(insideMargin, hangingInside), getRightOffset()), getBaseOffset()), hangingInside);
    }

    @Override
    final Defaults applyStart(Defaults baseIndent, Defaults hangingInside)
    {
        Defaults start = super.applyStart(baseIndent, hangingInside);

        if (isDirect()) return start;

        // This is the same sum that resolveIndent builds in the direct case, so exactly one of the
        // two methods carries the offsets.
        return Defaults.add(Defaults.add(Defaults.add(start, getRightOffset()), getBaseOffset()), hangingInside);
    }
}
