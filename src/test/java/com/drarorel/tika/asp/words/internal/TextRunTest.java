package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The plain text buffer behind the engine's text edits. */
class TextRunTest {
    private static String textOf(TextRun run) {
        return ((ImmutableText) run.getView()).getValue();
    }

    @Test
    void appendCharRepeatedAppendsTheGivenCharacter() {
        TextRun run = new TextRun(new StringBuilder("ab"));
        run.appendCharRepeated(' ', 3, null);
        assertEquals("ab   ", textOf(run));
    }

    @Test
    void replaceRangeInsertsAtTheGivenIndex() {
        TextRun run = new TextRun(new StringBuilder("abc"));
        run.replaceRange(2, "xy", 2, null);
        assertEquals("abxyxyc", textOf(run));
    }
}
