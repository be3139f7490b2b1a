/*
 * Builds a renumbered TrueType subset in which each glyph first requested through FontSubset gets
 * the next consecutive subset index. Each of the three writers hands the font, the code-point map
 * and the glyph index map to FontSubsetter, using a compact builder, a full-format builder or the
 * PostScript path.
 */
package com.drarorel.tika.asp.words.internal;

public final class CompactTrueTypeFont extends FontSubset
{
    public CompactTrueTypeFont(FontFile font, boolean embedFlag)
    {
        super(font);
        this.embedFlag = embedFlag;
        // Runs after embedFlag is set and while the index map is still empty, so the notdef glyph
        // is assigned subset index 0.
        this.initGlyphMapping();
    }

    @Override
    public final void writeCompact(InputSource dest) throws Exception
    {
        FontSubsetter subsetter = new FontSubsetter();
        subsetter.subsetFontTables(this.getFont(), this.getGlyphIdMap(), this.getSubsetIndexes(), dest, new FontBuilder(), this.embedFlag);
    }

    @Override
    public final void writeFull(InputSource dest) throws Exception
    {
        FontSubsetter subsetter = new FontSubsetter();
        subsetter.subsetFontTables(this.getFont(), this.getGlyphIdMap(), this.getSubsetIndexes(), dest, new FullFormat(), this.embedFlag);
    }

    @Override
    public final void writePostScript(InputSource dest) throws Exception
    {
        FontSubsetter subsetter = new FontSubsetter();
        subsetter.subsetFont(this.getFont(), this.getGlyphIdMap(), this.getSubsetIndexes(), dest);
    }

    @Override
    public final IdMap2<GlyphData> parseGlyphs(ShapeSink li) throws Exception
    {
        FontSubsetter subsetter = new FontSubsetter();
        return subsetter.computeGlyphs(this.getFont(), this.getSubsetIndexes(), this.getFont().getGlyphCount());
    }

    // Glyphs are renumbered consecutively in the order they are added
    @Override
    protected final int mapGlyphIndex(int glyphIndex)
    {
        // getSubsetIndex calls this before adding the key, so the count is the next free slot:
        // notdef gets 0, the next new glyph 1, the one after that 2.
        return this.getSubsetIndexes().getCount();
    }

    @Override
    public final boolean isFullFont()
    {
        return false;
    }

    private boolean embedFlag;
}
