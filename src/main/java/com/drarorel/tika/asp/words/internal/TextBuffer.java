/*
 * Declares what a buffer offers: its length, the cursor of one character, a CharSequenceView of
 * the text, and edits that append, insert, overwrite, replace or remove characters.
 * TextCursorSource creates the buffers, either empty, with a given capacity or copied from a view.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Text whose characters each carry a cursor to their source and formatting. The changing
 * operations return the buffer they were called on, so calls can be chained.
 */
public interface TextBuffer {
    int getLength();

    void setLength(int value);

    CharCursor getCharNode(int index);

    CharSequenceView getView();

    TextBuffer append(CharCursor cursor);

    TextBuffer appendChar(char value, CharCursor cursor);

    TextBuffer appendCharRepeated(char value, int count, CharCursor cursor);

    TextBuffer appendString(String value, CharCursor cursor);

    TextBuffer insertChar(int index, char value, CharCursor cursor);

    /**
     * Puts the value, repeated the given number of times, into the text; each character takes
     * the matching cursor of the sources.
     */
    TextBuffer replaceRange(int index, String value, int repeat, ArrayList<CharCursor> sources);

    TextBuffer replaceText(String oldValue, String newValue);

    TextBuffer setChar(int index, char value, CharCursor cursor);

    TextBuffer removeRange(int start, int count);
}
