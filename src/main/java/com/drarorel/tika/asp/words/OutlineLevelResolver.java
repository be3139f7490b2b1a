/*
 * Resolves table of contents levels from the options it is given. resolveLevel works from a
 * paragraph's style, getRunLevel from a run's character style, and the static getOutlineLevelOf
 * from the paragraph's outline level alone. In both style methods a custom style mapping takes
 * priority over the heading rule. Every method answers -1 when no level applies.
 */
package com.drarorel.tika.asp.words;

/**
 * Finds the table of contents level of a paragraph: from its style (a custom style given with
 * the \t switch, or a built-in heading style within the \o range) or from its outline level.
 */
final class OutlineLevelResolver
{
    OutlineLevelResolver(TocOptions options)
    {
        this.options = options;
    }

    /**
     * The level the paragraph's style gives: the level mapped to a custom style when custom styles
     * are specified, otherwise the number of a built-in heading style (Heading 3 gives 3) when it
     * lies within the heading level range. -1 when the style gives no level.
     */
    final int resolveLevel(Paragraph paragraph) throws Exception
    {
        if (paragraph == null)
            return -1;

        Style style = paragraph.getParagraphFormat().getStyle();
        if (style == null)
            return -1;

        if (options.getAreCustomStylesSpecified())
        {
            int customLevel = options.getLevelForCustomStyle(paragraph, style);
            // A custom mapping that yields no valid digit does not end the search; the heading
            // rule below still applies.
            if (DigitRange.isValidDigit(customLevel))
                return customLevel;
        }

        if (style.isHeading())
        {
            // Heading styles have the identifiers 1 to 9, which are their levels.
            int level = style.getStyleIdentifier();
            DigitRange headingRange = options.getHeadingLevelRangeParsed();
            // Without a parsed heading range no heading style qualifies; with a range of 1 to 3,
            // for example, Heading 4 gives -1.
            if (headingRange != null && headingRange.isInRange(level))
                return level;
        }

        return -1;
    }

    /**
     * The level the run's character style gives: the level mapped to it when custom styles are
     * specified, otherwise the level its linked paragraph style gives as a heading. -1 when the
     * run has no character style or the style gives no level.
     */
    final int getRunLevel(Run run, Paragraph paragraph) throws Exception
    {
        Style style = run.getFont().getStyle();
        if (style == null || style.getType() != StyleType.CHARACTER)
            return -1;

        if (options.getAreCustomStylesSpecified())
        {
            int customLevel = options.getLevelForCustomStyle(paragraph, style);
            if (DigitRange.isValidDigit(customLevel))
                return customLevel;
        }

        // A character style linked to a heading style ("Heading 1 Char") stands for the heading.
        String linkedName = style.getLinkedStyleName();
        // A null or empty linked name counts as no link, and no lookup is made.
        Style linked = linkedName == null || linkedName.length() == 0 ? null : style.getStyles().get(linkedName);
        if (linked != null && linked.isHeading())
        {
            int level = linked.getStyleIdentifier();
            DigitRange headingRange = options.getHeadingLevelRangeParsed();
            if (headingRange != null && headingRange.isInRange(level))
                return level;
        }

        return -1;
    }

    /**
     * The outline level of the paragraph as a level from 1 to 9, or -1 for body text.
     */
    static int getOutlineLevelOf(Paragraph paragraph) throws Exception
    {
        // Outline levels 0 to 8 are the levels 1 to 9; 9 is body text.
        int outlineLevel = paragraph.getParagraphFormat().getOutlineLevel();
        // For example, outline level 2 gives 3, while 9 and any value outside 0 to 8 give -1.
        return outlineLevel >= 0 && outlineLevel <= 8 ? outlineLevel + 1 : -1;
    }

    /**
     * Shared by both style methods for the custom mappings and the heading range.
     */
    private final TocOptions options;
}
