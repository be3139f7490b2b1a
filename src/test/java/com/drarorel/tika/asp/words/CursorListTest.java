package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A list with a cursor, read by index. */
class CursorListTest {
    @Test
    void readsTheFirstItemAddedToAnEmptyListByIndex() {
        CursorList<String> list = new CursorList<>();
        list.insertAfterCursor("first");

        assertEquals("first", list.get(0));
    }
}
