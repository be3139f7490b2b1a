package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Checks on the number format of a list level. */
class ListLevelTest {
    @Test
    void placeholderOfDeeperLevelIsRejected() {
        assertFalse(ListLevel.allCharsWithin("\u0000.\u0003.", 1));
    }
}
