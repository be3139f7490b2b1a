/*
 * Loads every loca entry into a long array in the constructor. getAdvance then takes the length of
 * glyph i as offsets[i+1] minus offsets[i], capped at the glyf table length, and getGlyph seeks to
 * the glyf table start plus offsets[i] and reads that many bytes. Both the constructor and
 * getGlyph move the shared reader's base stream, so code that reads elsewhere through the same
 * reader must reposition afterwards.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Reads the glyphs of a font through its 'loca' and 'glyf' tables. The loca offsets are read at
 * once; the glyph data is read on demand.
 */
class GlyphReader
{
    /**
     * @param locaFormat 0 for 16-bit offsets (stored halved), 1 for 32-bit offsets
     */
    GlyphReader(BigEndianReader reader, TableRecord loca, TableRecord glyf, int locaFormat) throws Exception
    {
        if (loca == null || glyf == null)
        {
            throw new IllegalStateException("The font has no 'loca' or 'glyf' table.");
        }
        this.reader = reader;
        // Table record fields are masked to unsigned, so offsets and lengths at or above 2^31 stay
        // positive.
        this.glyfOffset = glyf.offset & 0xFFFFFFFFL;
        this.glyfLength = glyf.length & 0xFFFFFFFFL;
        this.locaFormat = locaFormat;
        int entrySize = locaFormat == 0 ? 2 : 4;
        int entries = (int) ((loca.length & 0xFFFFFFFFL) / entrySize);
        // At least one slot, so an empty loca table gives a glyph count of 0 rather than -1.
        this.offsets = new long[Math.max(entries, 1)];
        reader.getBaseStream().setPosition(loca.offset & 0xFFFFFFFFL);
        for (int i = 0; i < entries; i++)
        {
            // In the short format the stored value is half the byte offset, so a stored 0x1234
            // becomes byte offset 0x2468.
            offsets[i] = locaFormat == 0 ? (reader.readShort() & 0xFFFFL) * 2 : reader.readInt() & 0xFFFFFFFFL;
        }
    }

    /**
     * The number of glyphs: one less than the number of loca offsets.
     */
    public final int getCount()
    {
        return offsets.length - 1;
    }

    public final int getLocaFormat()
    {
        return locaFormat;
    }

    /**
     * How far the loca offset advances at the glyph: the length of its data, 0 for an empty glyph
     * or an index out of range.
     */
    public final int getAdvance(int glyphIndex)
    {
        if (glyphIndex < 0 || glyphIndex >= getCount())
        {
            return 0;
        }
        long start = offsets[glyphIndex];
        // Capping at the glyf length keeps a bad final offset from reading past the table; an
        // offset that goes backwards gives length 0.
        long end = Math.min(offsets[glyphIndex + 1], glyfLength);
        return end > start ? (int) (end - start) : 0;
    }

    /**
     * The data of the glyph, empty for an empty glyph.
     */
    public final byte[] getGlyph(int glyphIndex) throws Exception
    {
        int length = getAdvance(glyphIndex);
        if (length == 0)
        {
            return new byte[0];
        }
        reader.getBaseStream().setPosition(glyfOffset + offsets[glyphIndex]);
        byte[] data = reader.readBytes(length);
        if (data.length != length)
        {
            throw new IllegalStateException("The 'glyf' table is truncated.");
        }
        return data;
    }

    /**
     * True when the glyph data is a composite glyph (a negative contour count).
     */
    static boolean isComposite(byte[] glyph)
    {
        // A glyph header is 10 bytes, and its first field, a signed 16-bit contour count, is
        // negative for a composite; shorter data counts as simple.
        return glyph.length >= 10 && (short) ImageUtils.readUInt16BE(glyph, 0) < 0;
    }

    protected final BigEndianReader reader;
    private final long glyfOffset;
    private final long glyfLength;
    private final int locaFormat;
    private final long[] offsets;
}
