/*
 * Checks that zero is formatted with the first section of the two-section format "0;(0)", not with
 * the parenthesised second one.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Number formats of chart axis labels. */
class AxisFormatsTest {
    @Test
    void formatsZeroWithTheFirstOfTwoSections() {
        assertEquals("0", AxisFormats.formatNumber(0, "0;(0)"));
    }
}
