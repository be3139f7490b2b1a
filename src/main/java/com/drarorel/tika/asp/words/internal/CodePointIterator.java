/*
 * Steps through a string one code point at a time and records where each one starts in UTF-16
 * units. The same object is both the Iterator and an Iterable, and its iterator() starts an
 * independent walk from index 0 over the same text, leaving this walk where it is.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the Unicode code points of a string: a surrogate pair gives one code point, and a lone
 * surrogate is returned as it is. As an Iterable it hands out a fresh walk over the current text.
 */
public final class CodePointIterator implements Iterable<Integer>, Iterator<Integer> {
    public CodePointIterator(String text) {
        setText(text);
    }

    /**
     * Starts over on new text; null counts as empty.
     */
    public void setText(String text) {
        // Resetting index and current together keeps currentIndex at 0 until the first code point
        // of the new text is read.
        this.text = text == null ? "" : text;
        this.index = 0;
        this.current = 0;
    }

    @Override
    public boolean hasNext() {
        return index < text.length();
    }

    public int nextCodePoint() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // codePointAt joins a high and a low surrogate into one value, while a lone surrogate
        // comes back as its own char, so charCount gives 1 and the walk still advances; for "a😀b"
        // the start indices are 0, 1 and 3.
        int codePoint = text.codePointAt(index);
        current = index;
        index += Character.charCount(codePoint);
        return codePoint;
    }

    @Override
    public Integer next() {
        return nextCodePoint();
    }

    /**
     * UTF-16 index at which the code point returned last starts; 0 before the first one.
     */
    public int currentIndex() {
        return current;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new CodePointIterator(text);
    }

    /**
     * Counts whole code points, so a surrogate pair counts once; null gives 0 instead of throwing.
     */
    public static int countCodePoints(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    private String text;
    private int index;
    private int current;
}
