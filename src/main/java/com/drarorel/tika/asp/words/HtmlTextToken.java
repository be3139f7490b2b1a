/*
 * Text token that HtmlTreeBuilder.run recognises by type 0 and casts to pass its text to
 * processText.
 */
package com.drarorel.tika.asp.words;

final class HtmlTextToken
extends HtmlToken
{
    /**
     * Node of kind 0. The text is stored as given.
     */
    HtmlTextToken (String text) { super(0); this.text = text; }

    final String getText () { return text; }

    private String text;
}
