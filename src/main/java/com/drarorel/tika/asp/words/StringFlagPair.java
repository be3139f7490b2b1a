/*
 * Holds a string and a flag in two private fields set once by the constructor and read through
 * getters.
 */
package com.drarorel.tika.asp.words;

/**
 * A quoted value read by the HTML tokenizer: the text (null when none was read) and whether the
 * closing quote was found. Set only in the constructor.
 */
final class StringFlagPair
{
    StringFlagPair(String value, boolean flag)
    {
        this.value = value;
        this.flag = flag;
    }

    final String getValue()
    {
        return value;
    }

    final boolean isFlag()
    {
        return flag;
    }

    private String value;

    private boolean flag;
}
