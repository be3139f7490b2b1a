/*
 * Checks that getNames turns a bitwise OR of two layout entity flags into a set that holds only
 * the names of those two flags.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** Names of combined layout entity types. */
class LayoutEntityTypeTest {
    @Test
    void namesOnlyTheFlagsThatAreSet() {
        assertEquals(Set.of("PAGE", "CELL"), LayoutEntityType.getNames(LayoutEntityType.PAGE | LayoutEntityType.CELL));
    }
}
