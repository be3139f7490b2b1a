/*
 * Mutable text wrapper around a StringBuilder. Its white space checks and edits all use
 * CssValueParser.isWhitespaceChar to decide what counts as white space. Callers can test for
 * non-blank or visible characters, cut leading white space, remove or replace NUL characters, and
 * extract only the white space.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TextBuffer
{
    TextBuffer () { buffer = new StringBuilder(); }

    TextBuffer (String initialText) {
        buffer = new StringBuilder(initialText);
    }

    final void clear () { buffer.setLength(0); }

    final void appendBuffer (TextBuffer other) {
        NodeUtils.appendBuilder(buffer, other.buffer);
    }

    final void stripLeadingNewline () {
        // Strip a nuisance newline at the beginning        
        if (buffer.length() > 0 && buffer.charAt(0) == '\n')
            buffer.delete(0, 1);
    }

    final boolean hasNonWhitespace () {
        for (int charIx = 0; charIx < buffer.length(); charIx ++)
            if (! CssValueParser.isWhitespaceChar(buffer.charAt(charIx)))
                return true;
        return false;
    }

    /**
     * Works like hasNonWhitespace, but NUL is skipped as well, so a buffer holding only NULs and
     * spaces returns false.
     */
    final boolean hasVisibleChar () {
        char cAux;
        for (int charIx = 0; charIx < buffer.length(); charIx ++)
            // NUL characters don't count as visible
            if ((cAux = buffer.charAt(charIx)) != 0 && ! CssValueParser.isWhitespaceChar(cAux))
                return true;
        return false;
    }

    /**
     * For "  ab" the prefix length is 2, and the buffer becomes "ab".
     */
    final void trimLeading () {
        int seqEnd;
        if ((seqEnd = countLeadingWhitespace()) > 0)
            buffer.delete(0, 0 + seqEnd);
    }

    final void removeNuls () {
        NodeUtils.replaceAll(buffer, "\0", (String) null);
    }

    final void replaceNuls () {
        // U+FFFD is a valid XML 1.0 character
        NodeUtils.replaceAll(buffer, "\0", "\uFFFD");
    }

    // Returns the leading whitespace, or an empty string if there is none
    final String trimLeadingToString () {
        String output;
        int seqEnd;
        // The prefix is copied out while the buffer stays unchanged; for " \tx" the result is a
        // space followed by a tab.
        if ((seqEnd = countLeadingWhitespace()) > 0) {
            char[] temp = new char[seqEnd];
            buffer.getChars(0, 0 + seqEnd, temp, 0);
            output = new String(temp);
        } else
            output = "";
        return output;
    }

    /**
     * Keeps every white space character in order and drops all others, so "a b\nc" gives a space
     * followed by a newline.
     */
    final String filterWhitespace () {
        StringBuilder sWSPs = new StringBuilder();

        for (int charIx = 0; charIx < buffer.length(); charIx ++) {
            char ch;
            if (CssValueParser.isWhitespaceChar((ch = buffer.charAt(charIx))))
                sWSPs.append(ch);
        }
        return sWSPs.toString();
    }

    final String toText () { return buffer.toString(); }

    final boolean isEmpty () { return buffer.length() == 0; }

    /**
     * Stops at the first character that is not white space, or at the end, so an empty or
     * all-blank buffer returns its full length.
     */
    private int countLeadingWhitespace () {
        int charIx = 0;
        while (charIx < buffer.length() && CssValueParser.isWhitespaceChar(buffer.charAt(charIx)))
            charIx ++;
        return charIx;
    }

    private StringBuilder buffer;
}
