/*
 * Walks the text once, left to right, and cuts it wherever the font's coverage of non-whitespace
 * code points changes. start and end mark the current run, and moveNext moves them forward. A
 * run's kind is fixed by its first non-whitespace code point, and a run of only whitespace counts
 * as covered.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Splits a text into runs by whether the font's character map covers them: a run either has all
 * its characters in the font, or none of them ({@link #needsFallback()}), so the caller can
 * measure or draw the second kind with a fallback font. Whitespace joins the run it stands in.
 * Use: {@code for (FontRunEnumerator it = new FontRunEnumerator(text, font); it.moveNext(); )}.
 */
public final class FontRunEnumerator {
    public FontRunEnumerator(String text, ScaledFont font) {
        this.text = text == null ? "" : text;
        // A missing font or font file leaves no character map, and then every character counts as
        // covered.
        this.charMap = font == null || font.getFont() == null ? null : font.getFont().getCharMap();
    }

    /** Moves to the next run; false once the text is used up. */
    public boolean moveNext() {
        // end starts at 0, so empty or null text yields no runs at all.
        if (end >= text.length()) {
            return false;
        }
        start = end;
        int index = start;
        // The first non-whitespace code point decides the kind of the run.
        Boolean missing = null;
        while (index < text.length()) {
            int cp = text.codePointAt(index);
            if (!Character.isWhitespace(cp)) {
                boolean cpMissing = !isCovered(cp);
                if (missing == null) {
                    missing = cpMissing;
                } else if (missing != cpMissing) {
                    break;
                }
            }
            // Stepping by code point keeps a surrogate pair together, so a run never splits one.
            index += Character.charCount(cp);
        }
        end = index;
        // For "ab 中" with only a and b covered, the first run is "ab " (covered, with the space
        // joined to it) and the second is "中" (fallback).
        fallback = missing != null && missing;
        return true;
    }

    /** The text of the current run. */
    public String getText() {
        return text.substring(start, end);
    }

    /** True when the font covers none of the current run's characters. */
    public boolean needsFallback() {
        return fallback;
    }

    private boolean isCovered(int codePoint) {
        // Without a character map nothing can be checked, so the font is taken as it is.
        return charMap == null || charMap.containsChar(codePoint, false);
    }

    private final String text;
    private final EmbeddingFlags charMap;
    private int start;
    private int end;
    private boolean fallback;
}
