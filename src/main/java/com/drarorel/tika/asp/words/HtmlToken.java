/*
 * HtmlTreeBuilder.run switches on this kind before casting a token to its concrete class.
 */
package com.drarorel.tika.asp.words;

/**
 * Base for nodes that carry a fixed integer kind, returned by getType.
 */
abstract class HtmlToken
{
    protected HtmlToken (int kind) { type = kind; }

    final int getType () { return type; }

    private int type;
}
