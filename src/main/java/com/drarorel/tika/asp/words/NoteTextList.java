/*
 * A RangeList that only passes 0 to the RangeList constructor.
 */
package com.drarorel.tika.asp.words;

final class NoteTextList extends RangeList {

    NoteTextList() {
        super(0);
    }
}
