/*
 * Reads an indexed table: a run of int offsets, then hands each consecutive offset pair to a
 * callback that reads one entry.
 */
package tika.words;

import tika.words.internal.StreamReader;
import java.util.ArrayList;

final class IntArrayUtil {
    static void readIndexed(StreamReader reader, int size, int elementSize, CellWriter2 func, String itemName) throws Exception {
        if (size == 0)
            return;
        // A nonzero size under 4 cannot hold even the final offset.
        if (size < 4)
            throw new IllegalArgumentException("Invalid size of " + itemName + ": " + size);
        // Each entry costs its element plus one 4-byte offset, with one extra offset at the end;
        // for example size 28 with elementSize 2 gives (28 - 4) / 6 = 4 entries.
        int count = (size - 4) / (elementSize + 4);
        readPairs(reader, count, func);
    }

    static void readPairs(StreamReader reader, int count, CellWriter2 func) throws Exception {
        if (count < 0)
            throw new IllegalArgumentException("Invalid count: " + count);
        ArrayList<Integer> offsets = new ArrayList<>();
        // Reads count + 1 offsets so entry i spans offsets i and i + 1.
        for (int i = 0; i <= count; ) {
            offsets.add(reader.readInt());

            i++;
        }
        for (int i = 0; i < count; ) {
            func.readEntry(reader, offsets.get(i), offsets.get(i + 1));
            i++;
        }
    }

    private static boolean enabled = false;
}
