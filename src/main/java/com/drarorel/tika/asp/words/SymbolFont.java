/*
 * Two fixed 26-letter arrays, so a zero-based letter index maps to its label letter, for example 0
 * to "A" or "a".
 */
package com.drarorel.tika.asp.words;

/**
 * The letter sets of lettered list labels found in plain text ("a.", "B)"): upper-case letters for
 * number style 3 and lower-case letters for number style 4, in alphabetical order.
 */
final class SymbolFont
{
    private SymbolFont()
    {
    }

    static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
}
