/*
 * A character node that reports its own character and links to neighbouring nodes through getNext
 * and getPrevious.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One character of a text buffer, possibly with formatting attached. getNext gives the same
 * character in upper case and getPrevious in lower case, keeping whatever else the unit carries.
 */
public interface CharCursor {
    char getChar();

    CharCursor getNext();

    CharCursor getPrevious();
}
