/*
 * Writes part of an int array with a big-endian writer and checks the bytes written.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/** Array writes of the byte-order writer. */
class ByteOrderWriterTest {
    @Test
    void writesTheRangeStartingAtTheOffset() throws Exception {
        ByteBuffer2 out = new ByteBuffer2();
        // Offset 1 and count 1 select only the second value, 2, which comes out as four big-endian
        // bytes.
        new ByteOrderWriter(ByteOrder.BIG_ENDIAN, out).writeInts(new int[] {1, 2}, 1, 1);

        assertArrayEquals(new byte[] {0, 0, 0, 2}, out.toByteArray());
    }
}
