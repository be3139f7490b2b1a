/*
 * Turns HTML character references into text. Numeric references go through fromCodePoint, and
 * named ones are resolved with jsoup's Entities table. isNamedRefPrefix lets a reader decide
 * whether to keep taking characters after '&', and longestNamedRef then resolves the text that was
 * read.
 */
package com.drarorel.tika.asp.words;

import org.jsoup.nodes.Entities;

/**
 * HTML character references: the text of a numeric reference, and the named references of the
 * HTML standard (the table of names is the one jsoup carries).
 */
final class CharacterReferences
{
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CharacterReferences()
    {
    }

    /**
     * The text of a numeric reference. Zero, a surrogate and a code point beyond Unicode give the
     * replacement character; 0x80 to 0x9F are read as windows-1252, as browsers do.
     */
    static String fromCodePoint(int codePoint)
    {
        if (codePoint >= 0x80 && codePoint <= 0x9F)
        {
            // Subtracting 0x80 maps the range 0x80 to 0x9F onto table indices 0 to 31; for example
            // 0x85 reads index 5.
            char mapped = WINDOWS_1252[codePoint - 0x80];
            // A 0 entry falls through to the checks below, and such a code point passes them, so
            // it comes out as itself.
            if (mapped != 0)
                return String.valueOf(mapped);
        }
        if (codePoint == 0 || codePoint > 0x10FFFF || (codePoint >= 0xD800 && codePoint <= 0xDFFF))
            return "\uFFFD";
        // A supplementary code point becomes a surrogate pair, so 0x1F600 gives a two-char string;
        // a negative code point reaches this call and Character.toChars throws
        // IllegalArgumentException.
        return new String(Character.toChars(codePoint));
    }

    /**
     * Whether more characters may still complete a named reference: the text read so far after
     * the '&' is letters and digits, no longer than the longest name.
     */
    static boolean isNamedRefPrefix(String text)
    {
        // Text longer than any name can never match, so the caller can stop reading.
        if (text.length() > LONGEST_NAME)
            return false;
        // Empty text passes, so a lone '&' still counts as a possible start.
        for (int i = 0; i < text.length(); i++)
        {
            // Letters and digits outside ASCII, such as 'é', fail the second test.
            if (!Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) > 0x7F)
                return false;
        }
        return true;
    }

    /**
     * The text of the named reference written as the given text after the '&': a name ending in
     * ';', or one of the legacy names that stand without it. Empty when the text is no reference.
     */
    static String longestNamedRef(String text)
    {
        // With a trailing ';' the full name table is searched. Without it, only the base names
        // that may stand alone match.
        if (text.endsWith(";"))
        {
            String name = text.substring(0, text.length() - 1);
            // For example "amp;" looks up "amp".
            return Entities.isNamedEntity(name) ? Entities.getByName(name) : "";
        }
        return Entities.isBaseNamedEntity(text) ? Entities.getByName(text) : "";
    }

    /**
     * The longest reference name of the standard, without its ';'.
     */
    private static final int LONGEST_NAME = 31;

    /**
     * The characters of 0x80 to 0x9F in windows-1252; 0 where the code page has none.
     */
    private static final char[] WINDOWS_1252 = {
        '\u20AC', 0, '\u201A', '\u0192', '\u201E', '\u2026', '\u2020', '\u2021',
        '\u02C6', '\u2030', '\u0160', '\u2039', '\u0152', 0, '\u017D', 0,
        0, '\u2018', '\u2019', '\u201C', '\u201D', '\u2022', '\u2013', '\u2014',
        '\u02DC', '\u2122', '\u0161', '\u203A', '\u0153', 0, '\u017E', '\u0178'};
}
