/*
 * A static helper with no state: isPunctuation tests ASCII by ranges and everything else through
 * Character.getType.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Character classes by Unicode category. White space tests stand in StringUtil2.
 */
public final class UnicodeCharUtils
{
    /**
     * Private, so the class is never instantiated.
     */
    private UnicodeCharUtils()
    {
    }

    /**
     * True for an ASCII punctuation character (!"#$%&'()*+,-./:;<=>?@[\]^_`{|}~) and for any
     * character of the Unicode punctuation categories Pc, Pd, Pe, Pf, Pi, Po and Ps.
     */
    public static boolean isPunctuation(char ch)
    {
        // The ASCII ranges also take $, +, <, =, >, ^, `, | and ~, which Unicode files under
        // symbol categories, so ASCII follows its own rule; letters, digits, space and control
        // characters give false.
        if (ch < 0x80)
            return (ch >= '!' && ch <= '/') || (ch >= ':' && ch <= '@')
                    || (ch >= '[' && ch <= '`') || (ch >= '{' && ch <= '~');

        // A lone surrogate char has type SURROGATE and so gives false.
        switch (Character.getType(ch))
        {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
            case Character.START_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }
}
