/*
 * Forward-only cursor over a string, with read consuming one char and peek looking ahead; the int
 * return lets -1 mark the end apart from any char value.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Reads the characters of a string one at a time, with a look at the next one. Both give -1 at the
 * end of the text.
 */
public final class CharReader implements AutoCloseable {
    public CharReader(String text) {
        // A null text reads as empty, so the first read already gives -1.
        this.text = text == null ? "" : text;
    }

    /**
     * The next character, consumed; -1 at the end of the text and on every call after it.
     */
    public int read() {
        return position < text.length() ? text.charAt(position++) : -1;
    }

    /**
     * The next character without consuming it; -1 at the end of the text.
     */
    public int peek() {
        return position < text.length() ? text.charAt(position) : -1;
    }

    /**
     * Ends reading: every later read or peek gives -1.
     */
    @Override
    public void close() {
        position = text.length();
    }

    private final String text;
    private int position;
}
