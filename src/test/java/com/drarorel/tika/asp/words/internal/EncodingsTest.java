/*
 * Checks the code page table both ways: lookups by number and by name, and code pages that are
 * listed but have no charset to encode with.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.UnsupportedCharsetException;
import org.junit.jupiter.api.Test;

/** The code page table that format detection and the text readers take their charsets from. */
class EncodingsTest {
    @Test
    void tableCodePagesEncodeAndAreFoundByTheirOwnName() {
        // Code page 936 turns the one CJK character into two bytes.
        assertArrayEquals(new byte[]{(byte) 0xD6, (byte) 0xD0}, Encodings.getEncoding(936).getBytes("\u4e2d"));
        // The lowercase name ibm437 still finds code page 437.
        assertEquals(437, Encodings.getEncoding("ibm437").getCodePage());
        // GB2312 is found as code page 936 by its name alone.
        assertEquals(936, Encodings.getEncoding("GB2312").getCodePage());
    }

    @Test
    void unsupportedCodePagesStayInTheTableButCannotEncode() {
        // 20105 has a table entry, so the lookup succeeds and only encoding throws.
        Encodings ia5 = Encodings.getEncoding(20105);
        assertEquals(20105, ia5.getCodePage());
        assertThrows(UnsupportedCharsetException.class, () -> ia5.getBytes("A"));
        // By contrast, looking up 720 throws at once.
        assertThrows(UnsupportedCharsetException.class, () -> Encodings.getEncoding(720));
    }
}
