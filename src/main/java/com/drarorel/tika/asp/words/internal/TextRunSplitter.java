/*
 * Walks a string in maximal runs and tags each one by whether the base font's char map leaves its
 * glyph-bearing characters unmapped. Callers loop on moveNext and, for each run, read getText and
 * isFallbackRun. start and end mark the current run, and each call to moveNext resumes at the
 * previous end.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Cuts a text into runs by whether the base font can draw its characters: a run the font draws
 * alternates with a fallback run of characters it lacks, which another font has to draw. White
 * space and other characters without a glyph of their own stay in the run they stand in, and a
 * surrogate pair is never cut.
 */
public final class TextRunSplitter
{
    public TextRunSplitter(String text, ScaledFont baseFont)
    {
        // A null text counts as empty, so the first moveNext returns false.
        this.text = text == null ? "" : text;
        this.charMap = baseFont.getFont().getCharMap();
    }

    /**
     * Moves to the next run; false once the text is used up.
     */
    public final boolean moveNext()
    {
        if (end >= text.length())
            return false;
        start = end;
        int pos = start;
        // The first character that needs a glyph decides the kind of the run.
        Boolean fallback = null;
        while (pos < text.length())
        {
            int codePoint = text.codePointAt(pos);
            // Skipped characters join whichever run they fall in: for "ab  X" with X unmapped, the
            // first run is "ab  " and the second is "X". A run holding only spaces or controls
            // never sets fallback, so it counts as a normal run.
            if (!Character.isWhitespace(codePoint) && !Character.isISOControl(codePoint))
            {
                boolean missing = charMap.isUnmapped(codePoint, false);
                if (fallback == null)
                    fallback = missing;
                else if (missing != fallback)
                    break;
            }
            pos += Character.charCount(codePoint);
        }
        end = pos;
        fallbackRun = fallback != null && fallback;
        return true;
    }

    /**
     * The text of the current run.
     */
    public final String getText()
    {
        return text.substring(start, end);
    }

    /**
     * Whether the base font lacks the characters of the current run.
     */
    public final boolean isFallbackRun()
    {
        return fallbackRun;
    }

    private final String text;
    private final EmbeddingFlags charMap;
    private int start;
    private int end;
    private boolean fallbackRun;
}
