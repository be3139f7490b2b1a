/*
 * Base for font subsets: it tracks which glyphs of a font are used, through two lazily filled
 * maps, and leaves output formats and glyph renumbering to subclasses. lookupGlyph turns a code
 * point into a subset index, caching the glyph-to-subset-index entry in subsetIndexes and the
 * code-point entry in glyphIdMap; the writers later read both maps. Subclass constructors call
 * initGlyphMapping so the notdef glyph is entered before any other.
 */
package com.drarorel.tika.asp.words.internal;

public abstract class FontSubset
{
    protected FontSubset(FontFile font)
    {
        this.font = font;
    }

    protected final void initGlyphMapping()
    {
        // mapGlyphIndex is overridable and runs here, so a subclass must have its own state ready
        // before calling this.
        int notdefIndex = this.getSubsetIndex(this.font.getCharMap().getNotdefEntry().getGlyphIndex());
        this.putGlyphMapping(this.font.getCharMap().getNotdefEntry().getCodePoint(), notdefIndex);
    }

    public final int getSubsetIndex(int gid)
    {
        if (this.subsetIndexes.containsKey(gid))
            return this.subsetIndexes.get(gid);

        // mapGlyphIndex sees the map before the new key is added, which is what lets count-based
        // numbering start at 0.
        int idx = this.mapGlyphIndex(gid);
        this.subsetIndexes.add(gid, idx);
        return idx;
    }

    public final void putGlyphMapping(int codepoint, int gid)
    {
        // The first mapping for a code point wins; later calls leave it unchanged.
        if (!this.glyphIdMap.containsKey(codepoint))
            this.glyphIdMap.set(codepoint, gid);
    }

    public final int lookupGlyph(int codepoint)
    {
        if (this.glyphIdMap.containsKey(codepoint))
            return this.glyphIdMap.get(codepoint);

        // The cmap's glyph for the code point is registered in the subset first, then the code
        // point is cached with the resulting subset index.
        int gid = this.getSubsetIndex(this.font.getCharMap().getGlyph(codepoint).getGlyphIndex());
        this.putGlyphMapping(codepoint, gid);
        return gid;
    }

    public final void mapCodePoints(String text)
    {
        for (Integer cp : new CodePointIterator(text))
            this.lookupGlyph(cp);
    }

    protected static void reportUnsupported(ShapeSink li, int level, String warning)
    {
        if (li != null)
            li.drawText(0, 12, warning);
    }

    public abstract void writeCompact(InputSource dest) throws Exception;

    public abstract void writeFull(InputSource dest) throws Exception;

    public abstract void writePostScript(InputSource dest) throws Exception;

    public abstract IdMap2<GlyphData> parseGlyphs(ShapeSink li) throws Exception;

    protected abstract int mapGlyphIndex(int glyphIndex);

    public final FontFile getFont()
    {
        return this.font;
    }

    public abstract boolean isFullFont();

    public final IntKeyMap<Integer> getSubsetIndexes()
    {
        return this.subsetIndexes;
    }

    public final IntKeyMap<Integer> getGlyphIdMap()
    {
        return this.glyphIdMap;
    }

    public final int getPriority()
    {
        return this.priority;
    }

    public final void setPriority(int value)
    {
        this.priority = value;
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String value)
    {
        this.name = value;
    }

    private IntKeyMap<Integer> subsetIndexes = new IntKeyMap<>();

    private IntKeyMap<Integer> glyphIdMap = new IntKeyMap<>();

    private int priority;

    private String name;

    private FontFile font;
}
