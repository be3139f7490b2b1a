/*
 * Tests whether a string is an XML NCName by scanning it code point by code point, with a start
 * rule for the first character and a broader rule for the rest.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Checks on XML names.
 */
public final class InternalUtil
{
    private InternalUtil()
    {
    }

    /**
     * True when the text is an XML NCName: a name without a colon, starting with a letter or '_'
     * and going on with letters, digits, '.', '-', '_', combining marks and extenders.
     */
    public static boolean isNcName(String s)
    {
        if (s == null || s.length() == 0)
        {
            return false;
        }
        int i = 0;
        // Steps by Character.charCount, so a supplementary character is tested once as a whole; a
        // colon fails both rules, so a prefixed name gives false.
        while (i < s.length())
        {
            int c = s.codePointAt(i);
            boolean ok = i == 0 ? isNameStart(c) : isNameChar(c);
            if (!ok)
            {
                return false;
            }
            i += Character.charCount(c);
        }
        return true;
    }

    private static boolean isNameStart(int c)
    {
        return c == '_' || Character.isLetter(c) || Character.getType(c) == Character.LETTER_NUMBER;
    }

    private static boolean isNameChar(int c)
    {
        if (isNameStart(c) || Character.isDigit(c) || c == '.' || c == '-' || c == 0xB7)
        {
            return true;
        }
        // Outside the explicit set, a character passes only as a combining mark or a modifier
        // letter.
        int type = Character.getType(c);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                || type == Character.ENCLOSING_MARK || type == Character.MODIFIER_LETTER;
    }
}
