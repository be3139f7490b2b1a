/*
 * Expands the compressed 'hmtx' layout into one advance and one side bearing per glyph, so lookups
 * index the arrays directly; toByteArray writes every glyph back as a full entry.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The 'hmtx' table of an sfnt font: the advance width and left side bearing of each glyph. Glyphs
 * after the last full entry share its advance and have only their side bearing stored.
 */
final class HmtxTable
{
    /**
     * Reads the table from the reader's position.
     *
     * @param numberOfHMetrics the number of full entries, from 'hhea'
     * @param numGlyphs the number of glyphs, from 'maxp'
     */
    HmtxTable(BigEndianReader reader, int numberOfHMetrics, int numGlyphs) throws Exception
    {
        // With numberOfHMetrics 3 and numGlyphs 5, three pairs are read and then two bearings, and
        // glyphs 3 and 4 take the advance of glyph 2.
        int count = Math.max(numGlyphs, numberOfHMetrics);
        advances = new int[count];
        sideBearings = new short[count];
        int lastAdvance = 0;
        for (int i = 0; i < count; i++)
        {
            if (i < numberOfHMetrics)
            {
                // Advances are unsigned 16-bit values, so 0xFFFF is kept as 65535; side bearings
                // stay signed.
                lastAdvance = reader.readShort() & 0xFFFF;
            }
            advances[i] = lastAdvance;
            sideBearings[i] = reader.readShort();
        }
    }

    /**
     * A table of full entries only, one per glyph.
     */
    HmtxTable(int[] advances, short[] sideBearings)
    {
        // The arrays are stored as passed. sideBearings needs at least as many entries as
        // advances, because toByteArray indexes both arrays by the length of advances.
        this.advances = advances;
        this.sideBearings = sideBearings;
    }

    public int getCount()
    {
        return advances.length;
    }

    /**
     * The advance width of the glyph in font units; 0 for a glyph the table does not have.
     */
    public int getAdvance(int glyphIndex)
    {
        return glyphIndex >= 0 && glyphIndex < advances.length ? advances[glyphIndex] : 0;
    }

    public short getLeftSideBearing(int glyphIndex)
    {
        return glyphIndex >= 0 && glyphIndex < sideBearings.length ? sideBearings[glyphIndex] : 0;
    }

    /**
     * The table with a full entry for every glyph.
     */
    public byte[] toByteArray()
    {
        // Each glyph takes four bytes, so 5 glyphs give 20 bytes; because every entry is full, the
        // matching 'hhea' count is getCount().
        byte[] result = new byte[advances.length * 4];
        for (int i = 0; i < advances.length; i++)
        {
            result[i * 4] = (byte) (advances[i] >> 8);
            result[i * 4 + 1] = (byte) advances[i];
            result[i * 4 + 2] = (byte) (sideBearings[i] >> 8);
            result[i * 4 + 3] = (byte) sideBearings[i];
        }
        return result;
    }

    private final int[] advances;
    private final short[] sideBearings;
}
