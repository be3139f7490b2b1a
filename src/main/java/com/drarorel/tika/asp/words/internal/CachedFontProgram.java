/*
 * Tracks the glyphs a composite font shows and writes what PDF needs for them. markGlyph fills two
 * maps, glyph to code and code to glyph, and registers each glyph with the font subset.
 * writeWidths reads the glyph map to build the /W array. The font file stream is created at
 * construction, but its bytes are built only when the stream is written, so every glyph marked
 * before then is included.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The embedded TrueType/OpenType program of a composite (CID) PDF font: one per font file of a
 * document, shared by the font resources made from it. It records the glyphs the document shows,
 * writes their widths (/W, one entry per glyph id, since the CIDs are the glyph ids) and the
 * font file entry of the descriptor, and finally writes the font file stream.
 * <p>
 * Unless the options ask for full fonts, a TrueType font is embedded as a subset that keeps the
 * original glyph ids (so the codes written in the content streams stay valid); an OpenType (CFF)
 * font is embedded whole.
 */
final class CachedFontProgram extends FontProgram
{
    CachedFontProgram(FontFile font, DocumentContext context) throws Exception
    {
        super(font);
        // OpenType fonts are always embedded whole, whatever the option says; only TrueType fonts
        // are subset.
        boolean full = context.getOptions().getEmbedFullFonts() || font.isOpenType();
        this.subset = full ? font.createRenderer(true, false, false) : font.createFallbackRenderer(false);
        // The stream object exists from the start so that writeDictionary can reference its label
        // before its content is built.
        this.fontFile = new FontStream(context, this);
    }

    /** The font file stream; PdfResourceManager writes it after the fonts. */
    final PdfObject getFontFile()
    {
        return fontFile;
    }

    @Override
    final boolean isSimpleFont()
    {
        // The font counts as simple only while the renderer is a subset.
        return !subset.isFullFont();
    }

    @Override
    final void markGlyph(int glyph, int code)
    {
        // Every marked glyph is registered with the subset, even one marked with code 0, so the
        // glyph still reaches the embedded program.
        subset.getSubsetIndex(glyph);
        if (code != 0)
            subset.putGlyphMapping(code, glyph);

        // The first code recorded for a glyph wins; a later mark with another code changes neither
        // map.
        if (!glyphs.containsKey(glyph))
            glyphs.set(glyph, code);
        // Code 0 means the glyph was shown without a code point, so it is kept out of the code map
        // and hasGlyph(0) stays false.
        if (code != 0 && !codes.containsKey(code))
            codes.set(code, glyph);
    }

    @Override
    protected final boolean hasGlyph(int code)
    {
        return codes.containsKey(code);
    }

    /**
     * /W [first [w1 w2 ...] ...]: the widths of the shown glyphs in thousandths of the em, one
     * array for each run of consecutive glyph ids.
     */
    @Override
    final void writeWidths(PdfOutput writer) throws Exception
    {
        SortedIds ids = new SortedIds(glyphs);
        StringBuilder builder = new StringBuilder("[");
        // Starting at -2 makes glyph 0 open a new run, since -2 + 1 is -1. The runEnd >= 0 checks
        // skip the closing bracket before the first run. For example, glyphs 3, 4 and 7 give [3
        // [w3 w4] 7 [w7]], and no glyphs give [].
        int runEnd = -2;
        for (int i = 0; i < ids.size(); i++)
        {
            int glyph = ids.get(i);
            if (glyph != runEnd + 1)
            {
                if (runEnd >= 0)
                    builder.append("] ");
                builder.append(glyph).append(" [");
            }
            else
            {
                builder.append(' ');
            }
            // A width is converted from font units at the font's size; glyphWidth supplies 0 when
            // neither the glyph nor its code has a width.
            builder.append(FontDescriptorSettings.toPdfUnits(glyphWidth(glyph), getFont().getSize()));
            runEnd = glyph;
        }
        if (runEnd >= 0)
            builder.append(']');
        builder.append(']');

        writer.writeEntry("/W", builder.toString());
    }

    /** The descriptor's font file entry: /FontFile2 for TrueType, /FontFile3 for OpenType. */
    @Override
    final void writeDictionary(PdfOutput writer) throws Exception
    {
        writer.writeEntry(getFont().isOpenType() ? "/FontFile3" : "/FontFile2", fontFile.getLabel());
    }

    /** The advance width of the glyph in font units; the width of its code when the glyph has no entry. */
    private int glyphWidth(int glyph)
    {
        GlyphEntry entry = getFont().getCharMap().getGlyphEntries().get(glyph);
        if (entry != null)
            return entry.getWidth();

        Integer code = glyphs.get(glyph);
        // A glyph missing from the char map falls back to the advance of the code it was shown
        // for. With no code, or code 0, its width is 0.
        return code != null && code != 0 ? getFont().getCharAdvance(code) : 0;
    }

    /** The font program bytes: the subset (or the whole font) as it is embedded. */
    private byte[] buildFontData() throws Exception
    {
        ByteBuffer2 data = new ByteBuffer2();
        // Whether this holds a subset or the whole font depends on which renderer the constructor
        // chose.
        subset.writeCompact(data);
        return data.toByteArray();
    }

    /** The glyph ids of a map in ascending order. */
    private static final class SortedIds
    {
        SortedIds(IntKeyMap<Integer> map)
        {
            ids = new int[map.getCount()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = map.getKeyAt(i);
            // The map's keys come in the map's own order, so they are sorted here; the run
            // detection in writeWidths depends on ascending ids.
            java.util.Arrays.sort(ids);
        }

        int size()
        {
            return ids.length;
        }

        int get(int index)
        {
            return ids[index];
        }

        private final int[] ids;
    }

    /**
     * The font file stream: /Length1 (the length before compression) and, for OpenType, the
     * /Subtype; the program is built when the stream is written, once every glyph is known.
     */
    private static final class FontStream extends ContentStream
    {
        FontStream(DocumentContext context, CachedFontProgram program) throws Exception
        {
            super(context);
            this.program = program;
        }

        @Override
        protected void beforeWrite() throws Exception
        {
            // The built bytes are kept so that writeHeaderEntries can report /Length1 from them.
            data = program.buildFontData();
            write(data);
        }

        @Override
        void writeHeaderEntries(PdfOutput output) throws Exception
        {
            // An OpenType stream gets /Subtype and no /Length1. For TrueType, /Length1 is 0 if the
            // header is written before beforeWrite has built the data.
            if (program.getFont().isOpenType())
                output.writeEntry("/Subtype", "/OpenType");
            else
                output.writeIntEntry("/Length1", data == null ? 0 : data.length);
        }

        private final CachedFontProgram program;
        private byte[] data;
    }

    private final FontSubset subset;
    private final FontStream fontFile;
    /** Shown glyph id -> the code point it was shown for (0 when none). */
    private final IntKeyMap<Integer> glyphs = new IntKeyMap<Integer>();
    /** Code point -> glyph id. */
    private final IntKeyMap<Integer> codes = new IntKeyMap<Integer>();
}
