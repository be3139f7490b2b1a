/*
 * Reads a collection header from a BigEndianReader and later moves the same reader to the chosen
 * font. The constructor must run with the reader at the start of the file. After that, select can
 * be called any number of times, and each call seeks the underlying stream.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The header of a TrueType collection (TTC): the tag 'ttcf', a version, then the number of fonts
 * and the offset of each font's offset table. A file that does not start with the tag is a single
 * font, and isTtc is false.
 */
final class TtcHeader
{
    /** Reads the header at the reader's position. */
    TtcHeader(BigEndianReader reader) throws Exception
    {
        this.reader = reader;
        // The first four bytes are consumed either way, so for a single font the reader has
        // already moved past them.
        ttc = reader.readInt() == TTC_TAG;
        if (!ttc)
        {
            // An empty array keeps getCount at 0 and getOffsets non-null.
            offsets = new int[0];
            return;
        }
        // Major and minor version; both versions keep the offsets in the same place.
        reader.readShort();
        reader.readShort();
        // The font count comes first, then one 32-bit offset for each font.
        offsets = new int[reader.readInt()];
        for (int i = 0; i < offsets.length; i++)
            offsets[i] = reader.readInt();
    }

    final boolean isTtc()
    {
        return ttc;
    }

    final int getCount()
    {
        return offsets.length;
    }

    /** The offsets of the fonts' offset tables, unsigned 32-bit values. */
    final int[] getOffsets()
    {
        return offsets;
    }

    /** Moves the reader to the offset table of the font at index. */
    final void select(int index) throws Exception
    {
        // The mask reads the offset as unsigned: a stored 0x80000000 is a negative int but seeks
        // to 2147483648.
        reader.getBaseStream().seek(offsets[index] & 0xFFFFFFFFL);
    }

    /**
     * The collection tag, read as one big-endian int.
     */
    private static final int TTC_TAG = 0x74746366;
    /**
     * Kept so that select can seek after construction.
     */
    private final BigEndianReader reader;
    private final boolean ttc;
    private final int[] offsets;
}
