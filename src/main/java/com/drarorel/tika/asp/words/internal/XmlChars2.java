/*
 * Tests single chars against the XML name ranges by plain comparisons. isNameChar builds on
 * isNcNameChar, which builds on isNameStartChar, and the surrogate helpers let callers recognise
 * and combine pairs before testing whole code points.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * XML 1.0 (fifth edition) name character classes for single UTF-16 chars. Characters outside the
 * Basic Multilingual Plane come as surrogate pairs and are tested by the callers.
 */
public final class XmlChars2
{
    private XmlChars2()
    {
    }

    /**
     * NameStartChar without ':' (the start of an NCName).
     */
    public static boolean isNameStartChar(char ch)
    {
        // Values in the gaps between ranges are not start chars: 0xD7 lies between 0xD6 and 0xD8,
        // and the range before the surrogates ends at 0xD7FF, so surrogate chars return false.
        return (ch >= 'A' && ch <= 'Z') || ch == '_' || (ch >= 'a' && ch <= 'z')
                || (ch >= 0xC0 && ch <= 0xD6) || (ch >= 0xD8 && ch <= 0xF6) || (ch >= 0xF8 && ch <= 0x2FF)
                || (ch >= 0x370 && ch <= 0x37D) || (ch >= 0x37F && ch <= 0x1FFF) || (ch >= 0x200C && ch <= 0x200D)
                || (ch >= 0x2070 && ch <= 0x218F) || (ch >= 0x2C00 && ch <= 0x2FEF) || (ch >= 0x3001 && ch <= 0xD7FF)
                || (ch >= 0xF900 && ch <= 0xFDCF) || (ch >= 0xFDF0 && ch <= 0xFFFD);
    }

    /**
     * NameChar without ':' (a character of an NCName).
     */
    public static boolean isNcNameChar(char ch)
    {
        // Adds digits, '-', '.', 0xB7 and two combining ranges, so '1' is a name char but not a
        // start char.
        return isNameStartChar(ch) || ch == '-' || ch == '.' || (ch >= '0' && ch <= '9') || ch == 0xB7
                || (ch >= 0x300 && ch <= 0x36F) || (ch >= 0x203F && ch <= 0x2040);
    }

    /**
     * NameChar: an NCName character or ':'.
     */
    public static boolean isNameChar(char ch)
    {
        return ch == ':' || isNcNameChar(ch);
    }

    public static boolean isHighSurrogate(char ch)
    {
        return ch >= 0xD800 && ch <= 0xDBFF;
    }

    public static boolean isLowSurrogate(char ch)
    {
        return ch >= 0xDC00 && ch <= 0xDFFF;
    }

    /**
     * The code point of a surrogate pair. The low surrogate comes first, as the callers pass it.
     */
    public static int toCodePoint(char low, char high)
    {
        // For high 0xD83D and low 0xDE00, the result is (0x3D << 10) + 0x200 + 0x10000, which is
        // 0x1F600.
        return Character.toCodePoint(high, low);
    }
}
