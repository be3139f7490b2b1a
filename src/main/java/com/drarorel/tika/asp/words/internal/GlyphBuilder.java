/*
 * Collects glyph data in glyph order and writes it out as glyf bytes plus the matching loca
 * offsets. Glyphs are added with add. build wraps them in a GlyfTable, whose entries can be
 * sorted, and finish calls build itself if no table exists yet. After finish, getGlyf and getLoca
 * return the buffers, and close releases them. The loca format is either fixed by the caller or
 * chosen from the total data size.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Builds the 'glyf' and 'loca' tables of a font from the data of its glyphs, glyph 0 first. Each
 * glyph is padded to an even length, as 16-bit loca offsets need; with 32-bit offsets to a
 * multiple of four.
 */
final class GlyphBuilder
{
    /**
     * A builder that picks the loca format: 16-bit offsets while the glyphs fit, else 32-bit.
     */
    GlyphBuilder()
    {
        // -1 means no fixed format, so GlyfTable.getLocaFormat works it out from the data size.
        this(-1);
    }

    /**
     * A builder that writes the given loca format (0 for 16-bit offsets, 1 for 32-bit).
     */
    GlyphBuilder(int locaFormat)
    {
        this.fixedLocaFormat = locaFormat;
    }

    /**
     * Adds the data of the next glyph; empty data makes an empty glyph.
     */
    public void add(byte[] glyph)
    {
        // A null glyph is stored as an empty one.
        glyphs.add(glyph == null ? new byte[0] : glyph);
    }

    /**
     * Makes the table of the glyphs added so far, numbered in the order they were added.
     */
    public void build()
    {
        // Each call replaces the table. Glyphs added after a build are left out unless build runs
        // again, because finish builds only when no table exists.
        table = new GlyfTable(fixedLocaFormat);
        for (int i = 0; i < glyphs.size(); i++)
        {
            table.entries.add(new GlyfEntry(i, glyphs.get(i)));
        }
    }

    public GlyfTable getGlyfTable()
    {
        return table;
    }

    /**
     * Writes the glyph data and the offsets of the table.
     */
    public void finish() throws Exception
    {
        if (table == null)
        {
            build();
        }
        int format = table.getLocaFormat();
        int alignment = format == 0 ? 2 : 4;
        glyf = new ByteBuffer2();
        loca = new ByteBuffer2();
        BigEndianWriter locaWriter = new BigEndianWriter(loca);
        long offset = 0;
        for (GlyfEntry entry : table.entries)
        {
            // One offset is written before each glyph and one after the last, so loca holds one
            // more entry than there are glyphs.
            writeOffset(locaWriter, format, offset);
            glyf.write(entry.data, 0, entry.data.length);
            // For example, 7 bytes with 4-byte alignment get (4 - 3) % 4 = 1 byte of padding, and
            // a length already aligned gets none.
            int padding = (alignment - entry.data.length % alignment) % alignment;
            for (int i = 0; i < padding; i++)
            {
                glyf.writeByte((byte) 0);
            }
            offset += entry.data.length + padding;
        }
        writeOffset(locaWriter, format, offset);
    }

    private static void writeOffset(BigEndianWriter writer, int format, long offset) throws Exception
    {
        if (format == 0)
        {
            // Format 0 stores the offset halved; the 2-byte padding keeps every offset even, so
            // nothing is lost.
            writer.writeShort((int) (offset / 2));
        }
        else
        {
            writer.writeInt((int) offset);
        }
    }

    public ByteBuffer2 getGlyf()
    {
        return glyf;
    }

    public ByteBuffer2 getLoca()
    {
        return loca;
    }

    public void close() throws Exception
    {
        if (glyf != null)
        {
            glyf.close();
        }
        if (loca != null)
        {
            loca.close();
        }
    }

    /**
     * The glyphs of the table being built, with their glyph numbers.
     */
    static final class GlyfTable
    {
        GlyfTable(int fixedLocaFormat)
        {
            this.fixedLocaFormat = fixedLocaFormat;
        }

        /**
         * Puts the glyphs in the order of their numbers.
         */
        public void sort()
        {
            // Orders entries by glyph number; build already adds them in that order.
            entries.sort((first, second) -> Integer.compare(first.glyphIndex, second.glyphIndex));
        }

        /**
         * 0 when the (even-padded) data fits 16-bit halved offsets, else 1; a builder made for a
         * format always gives that one.
         */
        public int getLocaFormat()
        {
            if (fixedLocaFormat >= 0)
            {
                return fixedLocaFormat;
            }
            long total = 0;
            for (GlyfEntry entry : entries)
            {
                // Each length is padded to even, as format 0 would pad it. For example, a total of
                // 131070 halves to 65535 and gives format 0, while 131072 gives format 1.
                total += entry.data.length + (entry.data.length & 1);
            }
            return total / 2 <= 0xFFFF ? 0 : 1;
        }

        private final int fixedLocaFormat;
        final ArrayList<GlyfEntry> entries = new ArrayList<GlyfEntry>();
    }

    private static final class GlyfEntry
    {
        GlyfEntry(int glyphIndex, byte[] data)
        {
            this.glyphIndex = glyphIndex;
            this.data = data;
        }

        final int glyphIndex;
        final byte[] data;
    }

    private final int fixedLocaFormat;
    private final ArrayList<byte[]> glyphs = new ArrayList<byte[]>();
    private GlyfTable table;
    private ByteBuffer2 glyf;
    private ByteBuffer2 loca;
}
