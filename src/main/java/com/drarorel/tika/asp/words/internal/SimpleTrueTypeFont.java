/*
 * Subsets a TrueType font while keeping original glyph indexes, passing the used glyph ids to
 * FontSubsetter's glyph-subset writer with a compact or full-format builder and the embed flag.
 * PostScript output is refused with an exception, and glyph parsing reports through the sink and
 * returns an empty map.
 */
package com.drarorel.tika.asp.words.internal;

public final class SimpleTrueTypeFont extends FontSubset
{
    public SimpleTrueTypeFont(FontFile font, boolean embedFlag)
    {
        super(font);
        this.embedFlag = embedFlag;
        // Seeds the subset with the notdef glyph under its own index, after embedFlag is set.
        this.initGlyphMapping();
    }

    @Override
    public final void writeCompact(InputSource dest) throws Exception
    {
        this.writeSubset(dest, new FontBuilder());
    }

    @Override
    public final void writeFull(InputSource dest) throws Exception
    {
        this.writeSubset(dest, new FullFormat());
    }

    @Override
    public final void writePostScript(InputSource dest)
    {
        throw new UnsupportedOperationException("True Type simple subset is not supported in PostScript use True Type Compact subset instead.");
    }

    private void writeSubset(InputSource dest, Storage s) throws Exception
    {
        // Each used glyph index maps to itself, which builds the set of original glyph ids to
        // keep.
        IntKeyMap<Integer> subsetSet = new IntKeyMap<>();
        for (int i = 0; i < this.getSubsetIndexes().getCount(); i++) {
            int sk = this.getSubsetIndexes().getKeyAt(i);
            subsetSet.set(sk, sk);
        }
        FontSubsetter subsetter = new FontSubsetter();
        subsetter.writeGlyphSubset(this.getFont(), subsetSet, dest, s, this.embedFlag);
    }

    @Override
    public final IdMap2<GlyphData> parseGlyphs(ShapeSink li)
    {
        reportUnsupported(li, 0, "Parsing glyph data for simple font subset is not supported.");
        return new IdMap2<>();
    }

    @Override
    protected final int mapGlyphIndex(int glyphIndex)
    {
        return glyphIndex;
    }

    @Override
    public final boolean isFullFont()
    {
        return false;
    }

    private boolean embedFlag;
}
