package com.drarorel.tika.asp.words.internal;

/**
 * Makes the text views and the buffers that build them, for one kind of text (TextFactory in this
 * package and in the words package).
 */
public interface TextCursorSource {
    /** The empty view. */
    CharSequenceView getFirst();

    /** Whether the view is empty; null counts as empty. */
    boolean contains(CharSequenceView view);

    /** A view of the given text. */
    CharSequenceView find(String value);

    /** A new empty buffer. */
    TextBuffer getBuffer();

    /** A new buffer holding a copy of the view's text. */
    TextBuffer insertAfter(CharSequenceView view);

    /** A new empty buffer with the given capacity. */
    TextBuffer getAt(int capacity);
}
