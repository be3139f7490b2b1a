/*
 * Recognizes the underline line of a setext heading and turns the paragraph before it into the
 * heading. matches relies on the base parse to split the line into its leading space width, a run
 * of marker characters and the remaining body. It then sets the level from the first marker
 * character. canApply and copyFrom work on the paragraph that the underline closes.
 */
package com.drarorel.tika.asp.words;

/**
 * Setext heading: the lines of the paragraph just before an underline of '=' (level 1) or '-'
 * (level 2) characters. The underline has at most three leading spaces, may end in spaces and
 * holds no other characters. The name comes from the underline, which looks like a rule.
 */
final class HorizontalRule extends HeadingBlock
{
    /**
     * True when the paragraph has text an underline can turn into a heading: at least one line
     * that is not blank.
     */
    static boolean canApply(TokenStackHandler paragraph)
    {
        if (paragraph == null)
            return false;
        for (String part : paragraph.getTextParts())
        {
            // Null parts are skipped, so a paragraph of only blank or null lines cannot become a
            // heading.
            if (part != null && part.trim().length() > 0)
                return true;
        }
        return false;
    }

    /**
     * Takes over the lines of the paragraph the underline closes; they become the heading text.
     */
    final void copyFrom(TokenStackHandler paragraph)
    {
        // Clearing first means the heading holds only this paragraph's lines.
        getTextParts().clear();
        getTextParts().addAll(paragraph.getTextParts());
    }

    @Override
    final boolean matches(String line, int offset)
    {
        if (!parse(line, offset))
            return false;
        if (getLeadingSpaceWidth() > 3)
            return false;
        String marker = getMarker();
        if (marker.length() == 0)
            return false;
        // Only spaces may follow the underline.
        if (getBody().trim().length() > 0)
            return false;
        char first = marker.charAt(0);
        // Mixed markers fail; for example, "=-=" is not an underline, while "---" gives level 2.
        for (int i = 1; i < marker.length(); i++)
        {
            if (marker.charAt(i) != first)
                return false;
        }
        setLevel(first == '=' ? 1 : 2);
        return true;
    }

    @Override
    protected final boolean isMarkerChar(char ch)
    {
        return ch == '=' || ch == '-';
    }

    @Override
    final byte getType()
    {
        return 15;
    }
}
