/*
 * Loads a bin table plex from the table stream and maps each character-position range to the byte
 * offset of its formatting page in the WordDocument stream. The FIB number given at construction
 * fixes the entry width for both the RangeList base and read, so the two always agree.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * A bin table of the binary format (PlcfBteChpx or PlcfBtePapx): for each range of character
 * positions, the number of the 512-byte page of the WordDocument stream that holds its formatting.
 * Word 6 and 95 files store page numbers as 2-byte unsigned values, later files as 4-byte signed
 * ones.
 */
final class SectorTable extends RangeList
{
    SectorTable(int nFib)
    {
        super(DocumentModel.isWord6Or95(nFib) ? 2 : 4);
        this.nFib = nFib;
    }

    /**
     * Reads the positions as a plain plex does and keeps each page number as the item of its range.
     */
    @Override
    void read(BinaryReader table, PartRef ref) throws Exception
    {
        // An empty or absent table leaves the list with no ranges.
        if (ref.second <= 0)
            return;

        table.getBaseStream().setPosition(ref.first);

        int entrySize = DocumentModel.isWord6Or95(this.nFib) ? 2 : 4;
        // A plex of n entries holds n+1 four-byte positions and then n entries. With 4-byte
        // entries a size of 16 gives (16-4)/8 = 1 entry; with 2-byte entries it gives (16-4)/6 =
        // 2.
        int count = (ref.second - 4) / (4 + entrySize);
        int[] positions = new int[count + 1];
        // All positions come first in the stream, so they are read before any page number.
        for (int i = 0; i <= count; i++)
            positions[i] = table.readInt32();

        // Each range is added with its page number as its item; the last position closes the
        // last range.
        for (int i = 0; i < count; i++)
            add(positions[i], Integer.valueOf(entrySize == 2 ? (table.readUInt16() & 0xFFFF) : table.readInt32()));
        add(positions[count]);
    }

    /**
     * The byte offset in the WordDocument stream of the page of the range at index: page 3 starts
     * at 1536.
     */
    final int getOffset(int index)
    {
        // Shifting left by 9 multiplies the page number by 512, the page size.
        return ((Integer) get2(index)).intValue() << 9;
    }

    private final int nFib;
}
