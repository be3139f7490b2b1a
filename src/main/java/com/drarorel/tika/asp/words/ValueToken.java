/*
 * Holds a token's text, its value and a flag. All three are set only in the constructor and are
 * read through getters.
 */
package com.drarorel.tika.asp.words;

final class ValueToken
{
    ValueToken ( String text, String value, boolean flagged )
    {
        this.text = text;
        this.value = value;
        this.flagged = flagged;
    }

    final String getText ( )
    {
        return this.text;
    }

    final boolean isFlagged ( )
    {
        return this.flagged;
    }

    final String getValue ( )
    {
        return this.value;
    }

    private String text;
    private boolean flagged;
    private String value;
}
