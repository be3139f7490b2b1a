/*
 * Immutable value for one character-map entry; the constructor sets all three fields and the
 * getters only read them back.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * One entry of a font's character map: a code point, the glyph it maps to and the glyph's advance
 * width in font units.
 */
public final class GlyphEntry
{
    public GlyphEntry(int codePoint, int glyphIndex, int width)
    {
        this.codePoint = codePoint;
        this.glyphIndex = glyphIndex;
        this.width = width;
    }

    public int getCodePoint()
    {
        return codePoint;
    }

    public int getGlyphIndex()
    {
        return glyphIndex;
    }

    public int getWidth()
    {
        return width;
    }

    private final int codePoint;
    private final int glyphIndex;
    private final int width;
}
