/*
 * Reads the whole table once in the constructor into two arrays indexed by glyph, then answers
 * lookups from those arrays and returns 0 for any index out of range.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The 'vmtx' table of an sfnt font: the advance height and top side bearing of each glyph, for
 * vertical layout. Glyphs after the last full entry share its advance and have only their side
 * bearing stored.
 */
final class VmtxTable
{
    /**
     * Reads the table from the reader's position.
     *
     * @param numberOfVMetrics the number of full entries, from 'vhea'
     * @param numGlyphs the number of glyphs, from 'maxp'
     */
    VmtxTable(BigEndianReader reader, int numberOfVMetrics, int numGlyphs) throws Exception
    {
        // The arrays cover every glyph and every full entry, whichever count is larger.
        int count = Math.max(numGlyphs, numberOfVMetrics);
        advances = new int[count];
        sideBearings = new short[count];
        int lastAdvance = 0;
        for (int i = 0; i < count; i++)
        {
            if (i < numberOfVMetrics)
            {
                // Advances are read as unsigned 16-bit values, hence the mask, while side bearings
                // stay signed shorts.
                lastAdvance = reader.readShort() & 0xFFFF;
            }
            // With 2 full entries and 4 glyphs, the reads are a0, b0, a1, b1, b2, b3 and the
            // advances become a0, a1, a1, a1; with no full entries every advance stays 0.
            advances[i] = lastAdvance;
            sideBearings[i] = reader.readShort();
        }
    }

    public int getCount()
    {
        return advances.length;
    }

    /**
     * The advance height of the glyph in font units; 0 for a glyph the table does not have.
     */
    public int getAdvance(int glyphIndex)
    {
        return glyphIndex >= 0 && glyphIndex < advances.length ? advances[glyphIndex] : 0;
    }

    public short getTopSideBearing(int glyphIndex)
    {
        return glyphIndex >= 0 && glyphIndex < sideBearings.length ? sideBearings[glyphIndex] : 0;
    }

    private final int[] advances;
    private final short[] sideBearings;
}
