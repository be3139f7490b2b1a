package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Measures read from style text, such as a line height. */
class FieldUtilsTest {
    @Test
    void aPlainNumberIsThatManyTimesTwelvePoints() {
        assertEquals(NodeUtils.fromPoints(18.0), FieldUtils.parseMeasure("1.5"));
    }

    @Test
    void aNegativeAngleTurnsByAFullCircle() {
        // Minus ninety degrees in 16.16 fixed point is 270 degrees, written in tenths.
        assertEquals("2700", FieldUtils.toRotationString(-90 * 65536));
    }
}
