/*
 * Reads kerning pairs out of a font's 'kern' table into one long array. parse reads the table
 * header and walks each subtable from its recorded start. It collects pairs only from the
 * subtables it can use, then seeks past each subtable by its stated length. add packs each pair,
 * and the pairs stay in file order until finish sorts them and merges repeats; the finished flag
 * records whether that work is still pending.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * The 'kern' table of an sfnt font: the horizontal kerning pairs of its format 0 subtables
 * (left glyph, right glyph, adjustment in font units). Both table headers are read: version 0
 * (16-bit version and count) and version 1 (32-bit version 0x00010000 and count). Subtables of
 * other formats, and cross-stream or minimum-value ones, are skipped. A font without the table
 * gets an empty one.
 */
final class KernTable
{
    KernTable()
    {
    }

    /**
     * Reads the table from the reader's position (the start of the 'kern' table).
     */
    static KernTable parse(BigEndianReader reader) throws Exception
    {
        KernTable table = new KernTable();
        InputSource stream = reader.getBaseStream();
        // The version is read unsigned. A value of 1 here is the first half of the 32-bit version
        // 0x00010000, while 0 means the 16-bit header.
        int version = reader.readShort() & 0xFFFF;
        boolean apple = version == 1;
        long tableCount;
        if (apple)
        {
            reader.readShort(); // low half of the 32-bit version 0x00010000
            // The count is masked to an unsigned long, so a count with the top bit set does not
            // turn negative.
            tableCount = reader.readInt() & 0xFFFFFFFFL;
        }
        else
        {
            tableCount = reader.readShort() & 0xFFFF;
        }

        for (long t = 0; t < tableCount; t++)
        {
            // The start is remembered so the seek below lands on the next subtable, however much
            // of this one was read.
            long start = stream.position();
            long length;
            int format;
            boolean horizontal;
            boolean usable;
            if (apple)
            {
                length = reader.readInt() & 0xFFFFFFFFL;
                int coverage = reader.readShort() & 0xFFFF;
                reader.readShort(); // tuple index
                // The two headers place the format differently: here it is the low byte of the
                // coverage, while in the version 0 header it is the high byte.
                format = coverage & 0xFF;
                // bit 15 vertical, bit 14 cross-stream, bit 13 variation
                horizontal = (coverage & 0x8000) == 0;
                // Cross-stream and variation subtables are skipped even when they are horizontal.
                usable = (coverage & 0x6000) == 0;
            }
            else
            {
                reader.readShort(); // subtable version
                length = reader.readShort() & 0xFFFF;
                int coverage = reader.readShort() & 0xFFFF;
                format = coverage >> 8;
                // bit 0 horizontal, bit 1 minimum values, bit 2 cross-stream
                horizontal = (coverage & 0x01) != 0;
                // For example, coverage 0x0001 is format 0, horizontal and usable, while 0x0005 is
                // skipped for its minimum-values bit.
                usable = (coverage & 0x06) == 0;
            }

            if (format == 0 && horizontal && usable)
            {
                // Only format 0 reaches this point. Its binary-search fields are read and dropped,
                // because finish sorts the pairs anyway.
                int pairCount = reader.readShort() & 0xFFFF;
                reader.readShort(); // searchRange
                reader.readShort(); // entrySelector
                reader.readShort(); // rangeShift
                for (int i = 0; i < pairCount; i++)
                {
                    int left = reader.readShort() & 0xFFFF;
                    int right = reader.readShort() & 0xFFFF;
                    // The adjustment is signed, unlike the glyph ids.
                    short value = reader.readShort();
                    table.add(left, right, value);
                }
            }

            // Lengths are unsigned, so only 0 gets here. Seeking by 0 would land back on this
            // subtable's start and re-read it on every pass, so reading stops with the pairs found
            // so far.
            if (length <= 0)
            {
                // a broken length gives no way to find the next subtable
                break;
            }
            // Seeking by the stated length also skips subtables that were not read, and any bytes
            // after the pairs.
            stream.seek(start + length);
        }
        return table;
    }

    private void add(int left, int right, short value)
    {
        // Growing from the empty array jumps straight to 16 slots, then doubles: 16, 32, 64.
        if (count == pairs.length)
        {
            pairs = Arrays.copyOf(pairs, Math.max(16, count * 2));
        }
        // key in the high bits, value in the low 16: sorting orders the pairs by glyph pair
        pairs[count++] = ((long) left << 32) | ((long) right << 16) | (value & 0xFFFF);
        // For example, left 3, right 5 and value -20 pack to 0x000000030005FFEC. Any new pair
        // leaves the array unsorted, so finish must run again.
        finished = false;
    }

    /**
     * Ends the reading: the pairs are sorted by (left, right), and where a pair is given more
     * than once (several subtables) the adjustments are summed, as the subtables add up.
     */
    void finish()
    {
        // Repeat calls do nothing until another pair is added.
        if (finished)
        {
            return;
        }
        // Glyph ids are at most 0xFFFF, so every packed long is non-negative and numeric order is
        // (left, right) order. Equal glyph pairs end up adjacent, ordered by their value bits.
        Arrays.sort(pairs, 0, count);
        int out = 0;
        for (int i = 0; i < count; i++)
        {
            // Shifting off the low 16 bits leaves the (left, right) key; the cast to short
            // restores the signed adjustment.
            long key = pairs[i] >>> 16;
            short value = (short) pairs[i];
            if (out > 0 && (pairs[out - 1] >>> 16) == key)
            {
                // Sums are kept in 16 bits and wrap. Entries of -20 and -10 for the same pair
                // become -30, but 30000 and 30000 become -5536.
                short sum = (short) ((short) pairs[out - 1] + value);
                pairs[out - 1] = (key << 16) | (sum & 0xFFFF);
            }
            else
            {
                pairs[out++] = pairs[i];
            }
        }
        count = out;
        // Trimming to count drops the slots freed by merging and the spare slots left by growth.
        pairs = Arrays.copyOf(pairs, count);
        finished = true;
    }

    private long[] pairs = new long[0];
    private int count;
    /**
     * The flag starts true because an empty table has nothing to sort; after parse it is false
     * whenever pairs were added.
     */
    private boolean finished = true;
}
