/*
 * Exercises MessageFormatter's indexed-placeholder formatting, its errors on bad patterns, and its
 * split, trim, substring, remove and indexOf helpers. These helpers take a start and a length
 * rather than an end index.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Composite formatting and the text rules the engine's readers and writers rest on. */
class MessageFormatterTest {
    @Test
    void formatsIndexedItemsWithHexDecimalFixedAndAlignment() {
        assertEquals("PowerPlusWaterMarkObject12", MessageFormatter.format("{0}{1}", "PowerPlusWaterMarkObject", 12));
        // x2 pads lowercase hex to two digits, so 255, 0 and 160 give ff, 00 and a0; X4 gives
        // uppercase 000F.
        assertEquals("#ff00a0 0x000F", MessageFormatter.format("#{0:x2}{1:x2}{2:x2} 0x{3:X4}", 255, 0, 160, 15));
        // -1 prints as ffffffff, its 32-bit two's complement form.
        assertEquals("ffffffff", MessageFormatter.format("{0:x}", -1));
        // {2,4} right-aligns ab in four columns and {2,-4} left-aligns it; F2 rounds -3.14159 to
        // -3.14.
        assertEquals("07|-3.14|  ab|ab  ", MessageFormatter.format("{0:D2}|{1:F2}|{2,4}|{2,-4}", 7, -3.14159, "ab"));
        assertEquals("{0} True", MessageFormatter.format("{{0}} {0}", true));
    }

    @Test
    void rejectsMalformedPatternsAndMissingArguments() {
        assertThrows(IllegalArgumentException.class, () -> MessageFormatter.format("{1}", "only one"));
        assertThrows(IllegalArgumentException.class, () -> MessageFormatter.format("{0", "x"));
        assertThrows(IllegalArgumentException.class, () -> MessageFormatter.format("a}b"));
    }

    @Test
    void splitKeepsEmptyPartsUnlessAskedAndHonoursTheCount() {
        assertArrayEquals(new String[]{"a", "", "b", ""}, MessageFormatter.split("a,,b,", ','));
        // With the extra argument 1 the empty parts are dropped, so a,,b, yields only a and b.
        assertArrayEquals(new String[]{"a", "b"}, MessageFormatter.split("a,,b,", new char[]{','}, 1));
        // A count of 2 stops splitting after the first part and leaves the rest, b c, whole.
        assertArrayEquals(new String[]{"a", "b c"}, MessageFormatter.split("a b c", new char[]{' '}, 2, 0));
        assertArrayEquals(new String[]{"x", "y"}, MessageFormatter.split("x\t y", (char[]) null, 1));
    }

    @Test
    void trimsOnlyTheGivenCharsAndCountsStartAndLength() {
        assertEquals("x'y", MessageFormatter.trim("''x'y'", '\''));
        assertEquals("  a", MessageFormatter.trimEnd("  a \n"));
        assertEquals("bc", MessageFormatter.substring("abcd", 1, 2));
        assertEquals("ad", MessageFormatter.remove("abcd", 1, 2));
        // Searching 2 characters from index 3 covers only ab, giving -1; a length of 3 reaches the
        // c at index 5.
        assertEquals(-1, MessageFormatter.indexOf("abcabc", "c", 3, 2));
        assertEquals(5, MessageFormatter.indexOf("abcabc", "c", 3, 3));
    }
}
