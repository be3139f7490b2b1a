/*
 * Holds an immutable pair of a code point and a glyph index. Equality and hashing use both fields,
 * while ordering uses only the code point.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One entry of a subset font's character map: a code point and the glyph index it maps to in the
 * subset. Mappings order by code point, which is the order a cmap table lists them in.
 */
public final class GlyphMapping implements Comparable<GlyphMapping>
{
    private final int codePoint;
    private final int glyphIndex;

    public GlyphMapping(int codePoint, int glyphIndex)
    {
        this.codePoint = codePoint;
        this.glyphIndex = glyphIndex;
    }

    public int getCodePoint()
    {
        return this.codePoint;
    }

    public int getGlyphIndex()
    {
        return this.glyphIndex;
    }

    /**
     * True when the code point fits the 16-bit cmap formats (0 and 4).
     */
    public boolean isBmp()
    {
        // For example, 0x41 fits, but 0x1F600 needs a 32-bit format; a negative code point never
        // counts as BMP.
        return this.codePoint >= 0 && this.codePoint <= 0xFFFF;
    }

    @Override
    public int compareTo(GlyphMapping other)
    {
        // Only the code point is compared, so two mappings of one code point to different glyphs
        // sort as equal while equals still tells them apart.
        return Integer.compare(this.codePoint, other.codePoint);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof GlyphMapping))
            return false;
        GlyphMapping other = (GlyphMapping) obj;
        return this.codePoint == other.codePoint && this.glyphIndex == other.glyphIndex;
    }

    @Override
    public int hashCode()
    {
        return this.codePoint * 31 + this.glyphIndex;
    }

    @Override
    public String toString()
    {
        // Prints the code point in upper-case hex; for example, code point 65 and glyph 3 give
        // "U+41 -> 3".
        return "U+" + Integer.toHexString(this.codePoint).toUpperCase() + " -> " + this.glyphIndex;
    }
}
