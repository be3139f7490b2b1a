/*
 * Tests whether a string is an XML NCName. The first char must pass XmlChars2.isNameStartChar and
 * every later char isNcNameChar, while null or empty text fails. Each UTF-16 char is tested on its
 * own.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Checks of XML names.
 */
final class NameUtil
{
    private NameUtil()
    {
    }

    /**
     * True when the text is an NCName: an XML name without a ':' (a letter or '_' first, then
     * letters, digits, '.', '-', '_' and combining characters). Null or empty text is not one.
     */
    static boolean isNCName(String name)
    {
        if (name == null || name.length() == 0)
            return false;
        if (!XmlChars2.isNameStartChar(name.charAt(0)))
            return false;
        for (int i = 1; i < name.length(); i++)
        {
            if (!XmlChars2.isNcNameChar(name.charAt(i)))
                return false;
        }
        return true;
    }
}
