/*
 * Small value holder: the text is set once in the constructor and has no setter.
 */
package com.drarorel.tika.asp.words;

/**
 * Comment token of the HTML tokenizer (kind 1): the text between the comment delimiters, stored
 * as given. The tree builder drops comments, so only the text is kept.
 */
final class SingleLevelList extends HtmlToken
{
    SingleLevelList (String text) { super(1); this.text = text; }

    final String getText () { return text; }

    private String text;
}
