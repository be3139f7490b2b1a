/*
 * Static predicates that classify a single UTF-16 char. A character outside the Basic Multilingual
 * Plane arrives as surrogates, which neither method accepts.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Character classes of identifiers in template expressions, as in C#: an identifier starts with a
 * letter or an underscore and goes on with letters, digits, underscores, combining marks and
 * formatting characters.
 */
public final class IdentifierChars
{
    private IdentifierChars()
    {
    }

    public static boolean isWordStart(char c)
    {
        // Letter numbers, such as Roman numeral characters, can start a word, but decimal digits
        // cannot.
        return c == '_' || Character.isLetter(c) || Character.getType(c) == Character.LETTER_NUMBER;
    }

    public static boolean isWordPart(char c)
    {
        if (isWordStart(c) || Character.isDigit(c))
            return true;
        switch (Character.getType(c))
        {
            case Character.NON_SPACING_MARK:
            case Character.COMBINING_SPACING_MARK:
            case Character.CONNECTOR_PUNCTUATION:
            case Character.FORMAT:
                return true;
            default:
                return false;
        }
    }
}
