/*
 * Checks the matches that a pattern finds in a text: their count, positions, values and groups,
 * and how empty matches move forward.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The match collection that find and replace walk forwards or backwards. */
class MatchCollectionTest {
    @Test
    void collectsEveryMatchInOrderWithItsPosition() {
        Matcher2 matches = new RegexPattern("\\{\\{(.*?)\\}\\}").matchAll("{{a}} and {{bb}}");
        assertEquals(2, matches.getCount());
        assertEquals(0, matches.getMatch(0).getIndex());
        assertEquals("{{bb}}", matches.getMatch(1).getValue());
        // {{a}} is 5 characters and the text between is another 5, so {{bb}} starts at 10.
        assertEquals(10, matches.getMatch(1).getIndex());
        assertEquals("bb", matches.getMatch(1).getGroups().getGroup(1).getValue());
    }

    @Test
    void emptyMatchesAdvanceByOneChar() {
        // x* matches empty at 0, 1 and 2 and once more after c at 3: four matches for three
        // characters.
        assertEquals(4, RegexPattern.match("abc", "x*").getCount());
    }
}
