/*
 * Scores a text as Markdown by counting the lines that open a list item. matches tests the current
 * line of the LineReader and adds one to the count for each accepted line; the rule has weight 1
 * and type 5.
 */
package com.drarorel.tika.asp.words;

/**
 * Counts Markdown list items: a line indented by at most three spaces that starts with a bullet
 * (-, + or *) or an ordinal of up to nine digits with '.' or ')', followed by white space and
 * some text. A line already taken as a thematic break ("- - -", type 6) is not an item.
 */
final class ListMarkerCounter extends MarkdownPatternRule
{
    @Override
    protected final boolean matches(LineReader source)
    {
        if (source.getCurrentTypes().contains(6))
            return false;

        String text = source.getLineText();
        int indent = 0;
        // Only spaces count as indent, so a leading tab ends the loop at index 0.
        while (indent < text.length() && text.charAt(indent) == ' ')
            indent++;
        // A line with four or more leading spaces is rejected.
        if (indent > 3)
            return false;

        StringBuilder line = new StringBuilder(text.substring(indent));
        if (!MarkdownUtils.isBulletListStart(line) && !MarkdownUtils.isOrderedListStart(line))
            return false;
        // An item marker alone on its line is too weak a sign.
        if (text.trim().length() <= 2)
            return false;

        // Reached only when the whole trimmed line is longer than two characters: "- x" (length 3)
        // passes, while "1." or "- " (trimmed to "-") were rejected above.
        setCount(getCount() + 1);
        return true;
    }

    @Override
    protected final int getWeight()
    {
        return 1;
    }

    @Override
    protected final int getType()
    {
        return 5;
    }
}
