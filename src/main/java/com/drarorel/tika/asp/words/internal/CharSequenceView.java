package com.drarorel.tika.asp.words.internal;

/**
 * Read-only view of a piece of text whose characters can be visited one by one as
 * {@link CharCursor} nodes.
 */
public interface CharSequenceView extends Iterable<CharCursor> {
    /**
     * Number of characters in the text.
     */
    int getLength();

    /**
     * Node of the character at the given index.
     */
    CharCursor getCharNode(int index);

    /**
     * Index of the first occurrence of value, or -1 when the text does not contain it.
     */
    int indexOf(String value);

    /**
     * A view of the text with every occurrence of oldValue replaced by newValue; this view is left
     * as it is.
     */
    CharSequenceView replace(String oldValue, String newValue);

    /**
     * A view of part of the text.
     */
    CharSequenceView substring(int start, int end);

    /**
     * The text as a string.
     */
    String toText();
}
