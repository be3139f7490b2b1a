/*
 * Holds constants only and cannot be created, because its one constructor is private.
 */
package com.drarorel.tika.asp.words;

/**
 * Placeholder texts the binary (DOC) writer puts into the text stream for characters whose real
 * value travels in a sprm.
 */
final class SpecialCharStrings
{
    private SpecialCharStrings()
    {
    }

    /**
     * A symbol character is stored as '(' (0x28) in the text; its font and character code are in
     * the symbol sprm of its character properties.
     */
    static final String SYMBOL = "(";
}
