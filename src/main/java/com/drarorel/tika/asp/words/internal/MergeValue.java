/*
 * Holds one paragraph's text, its direction index and the separator that ended it. splitParagraphs
 * cuts a text at line and paragraph breaks and makes one MergeValue for each piece. getSegments
 * and split pass the text to BidiReorderer to get its runs, with bidi turned on for a
 * right-to-left paragraph or for text that holds right-to-left characters. The public constructors
 * leave the separator empty, and levelAdjuster is accepted but never stored.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * One paragraph of text to insert with its bidi direction (0 left to right, 1 right to left), cut
 * into runs of one embedding level each, and the paragraph separator that ended it in the source
 * text. The levels are resolved by the Unicode bidirectional algorithm of java.text.Bidi
 * (BidiReorderer), which also settles the neutral characters between runs; the level adjuster the
 * callers pass takes no further part.
 */
public final class MergeValue
{
    public MergeValue(String text, int direction, Object levelAdjuster)
    {
        // The level adjuster is dropped, and the separator is empty as for a last paragraph.
        this(text, direction, "");
    }

    /**
     * The direction is the index the selector picks: 0 left to right, 1 right to left
     * (FixedIndexSelector.fromBoolean).
     */
    public MergeValue(String text, Resolver direction, Object levelAdjuster) throws Exception
    {
        // The direction index comes from direction.resolve, called with a fresh empty list and
        // null.
        this(text, direction.resolve(new ArrayList<MergeValue>(), null), "");
    }

    private MergeValue(String text, int direction, String separator)
    {
        this.text = text;
        this.direction = direction;
        this.separator = separator;
    }

    /** The paragraph direction: 0 left to right, 1 right to left. */
    public int getBaseLevel()
    {
        return direction;
    }

    /** The separator that ended the paragraph in the source text; empty for the last one. */
    public String getSeparator()
    {
        return separator;
    }

    /** The runs of the paragraph in logical order. */
    public BidiSegment[] getSegments()
    {
        return split(direction == 1);
    }

    /** The runs of the paragraph in logical order; without bidi, one left-to-right run. */
    public BidiSegment[] split(boolean bidi)
    {
        // Even a left-to-right paragraph is split with bidi when its text holds right-to-left
        // characters.
        return BidiReorderer.getSegments(text, bidi || BidiReorderer.hasRightToLeft(text));
    }

    /** Whether the text holds a paragraph or line separator (CR, LF, U+2028, U+2029). */
    public static boolean hasLineBreaks(String text)
    {
        for (int i = 0; i < text.length(); i++)
            if (isBreak(text.charAt(i)))
                return true;
        return false;
    }

    /** As splitParagraphs(String, int, Object), with the direction the selector picks. */
    public static ArrayList<MergeValue> splitParagraphs(String text, Resolver direction, Object levelAdjuster) throws Exception
    {
        return splitParagraphs(text, direction.resolve(new ArrayList<MergeValue>(), null), levelAdjuster);
    }

    /** Cuts the text into paragraphs at CR, LF, CR LF, U+2028 and U+2029. */
    public static ArrayList<MergeValue> splitParagraphs(String text, int direction, Object levelAdjuster)
    {
        ArrayList<MergeValue> result = new ArrayList<MergeValue>();
        int start = 0;
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            if (isBreak(c))
            {
                // CR followed by LF counts as one two-char separator. For "a\r\nb" the result is
                // "a" ending in "\r\n" and then "b".
                int end = c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n' ? i + 2 : i + 1;
                result.add(new MergeValue(text.substring(start, i), direction, text.substring(i, end)));
                start = i = end;
                continue;
            }
            i++;
        }
        // The remainder always becomes a last paragraph, so "a\n" gives "a" and then an empty
        // paragraph, and an empty text gives one empty paragraph.
        result.add(new MergeValue(text.substring(start), direction, ""));
        return result;
    }

    private static boolean isBreak(char c)
    {
        return c == '\r' || c == '\n' || c == '\u2028' || c == '\u2029';
    }

    private final String text;
    private final int direction;
    private final String separator;
}
