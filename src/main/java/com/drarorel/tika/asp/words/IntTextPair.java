/*
 * Holds a code and a text that never change after construction. There is no equals or hashCode, so
 * two pairs are equal only when they are the same object.
 */
package com.drarorel.tika.asp.words;

/**
 * An int code together with a text, both fixed at construction, such as a query token and the
 * text it was read from.
 */
final class IntTextPair
{
    private final int code;
    private final String text;

    IntTextPair(int code, String text)
    {
        this.code = code;
        this.text = text;
    }

    final int getCode()
    {
        return this.code;
    }

    final String getText()
    {
        return this.text;
    }
}
