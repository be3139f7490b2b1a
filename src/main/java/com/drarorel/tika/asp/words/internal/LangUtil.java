/*
 * Classifies single characters by broad kind and by script, and tests membership in small
 * character sets, using only java.lang.Character; every method is static and keeps no state.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Character classes used to tell whether two neighbouring characters belong to one word.
 */
public final class LangUtil
{
    /** charKind of a character that is none of the kinds below. */
    public static final int KIND_OTHER = 0;
    public static final int KIND_LETTER = 1;
    public static final int KIND_DIGIT = 2;
    public static final int KIND_SPACE = 3;
    public static final int KIND_PUNCTUATION = 4;
    public static final int KIND_SYMBOL = 5;

    private LangUtil()
    {
    }

    /**
     * The broad kind of a character: letter (marks count as letters), digit, space, punctuation,
     * symbol or other.
     */
    public static int charKind(char c)
    {
        // Checked first, so every letter category returns KIND_LETTER; the switch then adds the
        // combining marks, which isLetter rejects.
        if (Character.isLetter(c))
        {
            return KIND_LETTER;
        }

        switch (Character.getType(c))
        {
            case Character.NON_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.COMBINING_SPACING_MARK:
                return KIND_LETTER;
            case Character.DECIMAL_DIGIT_NUMBER:
            case Character.LETTER_NUMBER:
            case Character.OTHER_NUMBER:
                return KIND_DIGIT;
            case Character.SPACE_SEPARATOR:
            case Character.LINE_SEPARATOR:
            case Character.PARAGRAPH_SEPARATOR:
                return KIND_SPACE;
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return KIND_PUNCTUATION;
            case Character.MATH_SYMBOL:
            case Character.CURRENCY_SYMBOL:
            case Character.MODIFIER_SYMBOL:
            case Character.OTHER_SYMBOL:
                return KIND_SYMBOL;
            // Unlisted categories such as controls land here: a tab or newline is whitespace and
            // gives KIND_SPACE, while NUL or a lone surrogate half gives KIND_OTHER.
            default:
                return Character.isWhitespace(c) ? KIND_SPACE : KIND_OTHER;
        }
    }

    /**
     * The script of a character, as the ordinal of its Unicode script; characters common to all
     * scripts and inherited marks give the ordinals of COMMON and INHERITED.
     */
    public static int charSubKind(char c)
    {
        // The char widens to a code point, so a lone surrogate half gives UNKNOWN's ordinal;
        // ordinals follow the enum's declaration order, which makes them fit for comparing two
        // results rather than for storing.
        return Character.UnicodeScript.of(c).ordinal();
    }

    /**
     * True when set holds c. A null set holds nothing.
     */
    public static boolean isInSet(char c, CharSequence set)
    {
        if (set == null)
        {
            return false;
        }

        // A linear scan over every char of the set, so the cost grows with its length; an empty
        // set returns false.
        for (int i = 0; i < set.length(); i++)
        {
            if (set.charAt(i) == c)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True when set holds c. A null set holds nothing.
     */
    public static boolean isInSet(char c, char[] set)
    {
        if (set == null)
        {
            return false;
        }

        // The same scan over an array; an empty array returns false.
        for (char item : set)
        {
            if (item == c)
            {
                return true;
            }
        }

        return false;
    }
}
