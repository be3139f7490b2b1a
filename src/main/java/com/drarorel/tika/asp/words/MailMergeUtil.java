/*
 * String helpers that walk a dot-separated merge data path one separator at a time:
 * indexOfSeparator finds the next dot, and substringBefore and substringAfter cut around a
 * separator position.
 */
package com.drarorel.tika.asp.words;

/**
 * Splits the data path of a merge field name, such as "Orders.Items.Quantity": table names
 * separated by dots, the last part naming the field. Positions are those of separators, -1
 * standing for the start of the name.
 */
final class MailMergeUtil
{
    private MailMergeUtil()
    {
    }

    private static final char PATH_SEPARATOR = '.';

    /**
     * The position of the first separator after the given separator position, or -1 when no
     * other follows.
     */
    static int indexOfSeparator(String path, int separatorIndex)
    {
        // For "Orders.Items.Quantity", -1 gives 6, 6 gives 12 and 12 gives -1.
        return path.indexOf(PATH_SEPARATOR, separatorIndex + 1);
    }

    /**
     * The text after the separator at the given position (all of it for -1).
     */
    static String substringAfter(String path, int separatorIndex)
    {
        // With the same path, 12 gives "Quantity" and 6 gives "Items.Quantity".
        return path.substring(separatorIndex + 1);
    }

    /**
     * The text before the separator at the given position: the whole path up to it.
     */
    static String substringBefore(String path, int separatorIndex)
    {
        // Unlike substringAfter, -1 is not accepted here: String.substring throws for a negative
        // end; 6 gives "Orders".
        return path.substring(0, separatorIndex);
    }
}
