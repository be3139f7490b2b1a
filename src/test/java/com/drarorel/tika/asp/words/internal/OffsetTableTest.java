/*
 * Writes an OffsetTable with a given table count through a BigEndianWriter. It reads back
 * searchRange, entrySelector and rangeShift as big-endian shorts from bytes 6 to 11.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** The sfnt header written in front of an embedded font. */
class OffsetTableTest {
    private static int[] searchFields(int numTables) throws Exception {
        OffsetTable table = new OffsetTable();
        table.numTables = (short) numTables;
        ByteBuffer2 buffer = new ByteBuffer2();
        table.write(new BigEndianWriter(buffer));
        byte[] b = buffer.toByteArray();
        return new int[] { (b[6] & 0xff) << 8 | b[7] & 0xff, (b[8] & 0xff) << 8 | b[9] & 0xff,
                (b[10] & 0xff) << 8 | b[11] & 0xff };
    }

    @Test
    void searchFieldsUseTheLargestPowerOfTwoNotAboveTheTableCount() throws Exception {
        // searchRange, entrySelector, rangeShift
        assertArrayEquals(new int[] { 128, 3, 0 }, searchFields(8));
        // For 9 tables the largest power of two is 8, so searchRange is 8 × 16 = 128,
        // entrySelector is log2 8 = 3, and rangeShift is 9 × 16 − 128 = 16.
        assertArrayEquals(new int[] { 128, 3, 16 }, searchFields(9));
        assertArrayEquals(new int[] { 128, 3, 32 }, searchFields(10));
        assertArrayEquals(new int[] { 32, 1, 0 }, searchFields(2));
    }
}
