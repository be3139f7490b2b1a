/*
 * Reads an offset-indexed table from a binary stream: readEntries turns the stream and entry
 * lengths into an entry count, and readIndexed reads count + 1 32-bit offsets, then passes each
 * adjacent pair with the same reader to the CellWriter.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ArrayStreamUtil {

    private static boolean initialized = false;

    static void readEntries(BinaryReader reader, int streamLength, int entryLength, CellWriter loader, String context)
            throws Exception {
        if (streamLength == 0)
            return;
        if (streamLength < 0 || entryLength < 0)
            throw new IllegalStateException("Invalid stream length.");
        // One trailing offset plus, per entry, entryLength bytes and a 4-byte offset; e.g. 28 and
        // 8 give (28 - 4) / 12 = 2.
        int count = (streamLength - 4) / (entryLength + 4);
        readIndexed(reader, count, loader);
    }

    // Reads count + 1 offsets, then loads each entry between consecutive offsets.
    static void readIndexed(BinaryReader reader, int count, CellWriter loader) throws Exception {
        // MAX_VALUE is refused because count + 1 would overflow.
        if (count < 0 || count == Integer.MAX_VALUE)
            throw new IllegalStateException("Invalid entry count.");
        int[] offsets = new int[count + 1];
        for (int i = 0; i < offsets.length; i++)
            offsets[i] = reader.readInt32();
        for (int i = 0; i < count; i++)
            loader.load(reader, offsets[i], offsets[i + 1]);
    }
}
