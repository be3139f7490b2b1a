/*
 * Parses a font's 'post' table, keeping the header bytes as read and, for version 2.0, the
 * per-glyph name indexes and custom names. A caller subsetting the font calls remap with its
 * old-to-new glyph map and then toByteArray to get the rewritten table. The header goes back out
 * as read except for the version bytes that remap may rewrite, so every other header field, the
 * memory values included, passes through unchanged.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The 'post' table of an sfnt font: the 32-byte header (version, italic angle, underline position
 * and thickness, fixed pitch flag and the Type 42 / Type 1 memory hints) and, for version 2.0, the
 * glyph names (a name index per glyph: below 258 a standard Macintosh name, else one of the Pascal
 * strings that follow). remap renumbers the glyph names to a subset; toByteArray writes the
 * table back.
 */
final class PostTable
{
    /** The size of the header. */
    private static final int HEADER_SIZE = 32;
    /** Version 2.0 (glyph names follow the header). */
    private static final int VERSION_2 = 0x00020000;
    /** Version 3.0 (no glyph names). */
    private static final int VERSION_3 = 0x00030000;
    /** The number of standard Macintosh glyph names. */
    private static final int STANDARD_NAMES = 258;

    /**
     * Reads the table of the given length from the reader's position.
     */
    PostTable(BigEndianReader reader, long length) throws Exception
    {
        byte[] data = reader.readBytes((int) length);
        // A table shorter than the fixed header cannot be read at all, so it fails here rather
        // than later.
        if (data.length < HEADER_SIZE)
            throw new IllegalStateException("The 'post' table is truncated.");

        header = new byte[HEADER_SIZE];
        System.arraycopy(data, 0, header, 0, HEADER_SIZE);
        version = ImageUtils.readInt32BE(data, 0);
        // minMemType42 and maxMemType42: the memory the font needs when downloaded as Type 42.
        minValue = ImageUtils.readInt32BE(data, 16);
        maxValue = ImageUtils.readInt32BE(data, 20);

        // Version 2.0 needs at least the two-byte glyph count after the header; shorter data
        // leaves nameIndexes null, which remap then treats like a table without names.
        if (version == VERSION_2 && data.length >= HEADER_SIZE + 2)
            readGlyphNames(data);
    }

    private void readGlyphNames(byte[] data)
    {
        int numGlyphs = ImageUtils.readUInt16BE(data, HEADER_SIZE);
        int pos = HEADER_SIZE + 2;
        nameIndexes = new int[numGlyphs];
        // Reading stops early if the data ends, which leaves the remaining indexes at 0.
        for (int i = 0; i < numGlyphs && pos + 1 < data.length; i++, pos += 2)
            nameIndexes[i] = ImageUtils.readUInt16BE(data, pos);

        names = new ArrayList<byte[]>();
        while (pos < data.length)
        {
            // Each custom name is a Pascal string, one length byte followed by that many bytes; a
            // last name cut off by the end of the table is shortened to the bytes present.
            int length = data[pos] & 0xFF;
            int end = Math.min(data.length, pos + 1 + length);
            byte[] name = new byte[end - pos - 1];
            System.arraycopy(data, pos + 1, name, 0, name.length);
            names.add(name);
            pos = end;
        }
    }

    /**
     * Renumbers the glyphs to a subset: glyph new takes the name of the glyph old that oldToNew
     * maps to it; only the custom names still used are kept. A table without glyph names of its
     * own (version 1.0 or 2.5, whose names follow the glyph order) becomes version 3.0, since the
     * subset order no longer matches them.
     */
    final void remap(IntKeyMap<Integer> oldToNew)
    {
        // Version 3.0 has no names to renumber, so nothing changes.
        if (version == VERSION_3)
            return;

        if (version != VERSION_2 || nameIndexes == null)
        {
            setVersion(VERSION_3);
            return;
        }

        int count = 0;
        // The new glyph count is one more than the highest new glyph number, so new glyphs that
        // nothing maps to keep name index 0.
        for (int i = 0; i < oldToNew.getCount(); i++)
            count = Math.max(count, oldToNew.getValueAt(i) + 1);

        int[] newIndexes = new int[count];
        ArrayList<byte[]> newNames = new ArrayList<byte[]>();
        IntKeyMap<Integer> nameMap = new IntKeyMap<Integer>();
        for (int i = 0; i < oldToNew.getCount(); i++)
        {
            int oldGlyph = oldToNew.getKeyAt(i);
            int newGlyph = oldToNew.getValueAt(i);
            // An old glyph beyond the index table gets name index 0.
            int index = oldGlyph < nameIndexes.length ? nameIndexes[oldGlyph] : 0;
            if (index >= STANDARD_NAMES)
            {
                // Each custom name is copied once, and later glyphs using it share the new index.
                // Example: with oldToNew 5 -> 0, 9 -> 1, 12 -> 2 and old indexes 10, 260, 260,
                // glyph 0 keeps standard index 10, glyph 1 takes new custom index 258 (old custom
                // name 2) and glyph 2 reuses 258.
                Integer mapped = nameMap.get(index);
                if (mapped == null)
                {
                    int custom = index - STANDARD_NAMES;
                    // An index that points past the names read gets an empty name, so the
                    // renumbering still completes.
                    newNames.add(custom < names.size() ? names.get(custom) : new byte[0]);
                    // Custom indexes restart at 258, numbered in the order the names are first
                    // met.
                    mapped = STANDARD_NAMES + newNames.size() - 1;
                    nameMap.set(index, mapped);
                }
                index = mapped;
            }
            newIndexes[newGlyph] = index;
        }

        nameIndexes = newIndexes;
        names = newNames;
    }

    /**
     * The table: the header, then for version 2.0 the glyph count, the name indexes and the
     * custom names.
     */
    final byte[] toByteArray()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is written as stored, so only version bytes changed by setVersion differ from
        // the input.
        out.write(header, 0, header.length);
        if (version == VERSION_2 && nameIndexes != null)
        {
            // The glyph count written is the subset count after remap, or the count read if remap
            // was not called.
            writeUInt16(out, nameIndexes.length);
            for (int index : nameIndexes)
                writeUInt16(out, index);
            for (byte[] name : names)
            {
                // One length byte; names read from the table are never longer than 255 bytes.
                out.write(name.length);
                out.write(name, 0, name.length);
            }
        }
        return out.toByteArray();
    }

    private void setVersion(int value)
    {
        version = value;
        // Writes the version big-endian into the first four header bytes so the written table
        // agrees with the version field.
        header[0] = (byte) (value >>> 24);
        header[1] = (byte) (value >>> 16);
        header[2] = (byte) (value >>> 8);
        header[3] = (byte) value;
        // Dropping the names makes toByteArray write the 32-byte header alone.
        nameIndexes = null;
        names = null;
    }

    private static void writeUInt16(ByteArrayOutputStream out, int value)
    {
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    /** minMemType42 (unsigned 32 bits as read). */
    public int minValue;
    /** maxMemType42 (unsigned 32 bits as read). */
    public int maxValue;

    private final byte[] header;
    private int version;
    private int[] nameIndexes;
    private ArrayList<byte[]> names;
}
