/*
 * Subsets an OpenType font with CFF outlines, keeping original glyph indexes, and writes it
 * through FontSubsetter's CFF path with a compact or full-format builder. PostScript output wraps
 * the compact bytes, prefixed by a StartData line, as hex text inside a resource definition.
 */
package com.drarorel.tika.asp.words.internal;

public final class OpenTypeCffFont extends FontSubset
{
    public OpenTypeCffFont(FontFile font, boolean embedFlag)
    {
        super(font);
        this.initGlyphMapping();
        this.embedFlag = embedFlag;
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
    public final void writePostScript(InputSource dest) throws Exception
    {
        // Spaces are removed from the display name before it names the font resource.
        String fontName = this.getFont().getDisplayName().replace(" ", "");
        BufferedWriter2 writer = new BufferedWriter2(dest);
        writer.writeLine("/FontSetInit /ProcSet findresource begin");
        byte[] data;
        ByteBuffer2 ms = new ByteBuffer2();
        try
        {
            BufferedWriter2 msWriter = new BufferedWriter2(ms);
            msWriter.writeLine("StartData");
            msWriter.flush();
            // The compact subset is written after the StartData line, so the length written below
            // counts both.
            this.writeCompact(ms);
            data = ms.toByteArray();
        }
        finally
        {
            ms.close();
        }
        writer.writeLineFormat("/{0} {1}", fontName, data.length);
        writer.writeLine("currentfile /ASCIIHexDecode filter cvx exec");
        String hexData = toHex(data);
        writer.writeLine(hexData);
        writer.writeLine(">");
        writer.flush();
    }

    private static String toHex(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            // Starts a CRLF-separated line every 36 bytes, which is 72 hex digits; 100 bytes give
            // lines of 36, 36 and 28 bytes.
            if (i > 0 && i % 36 == 0)
                sb.append("\r\n");
            // Masking with 255 turns a signed byte such as -1 into 255 before formatting.
            NodeUtils.appendFormat(sb, "{0:x2}", new Object[] { Integer.valueOf(data[i] & 255) });
        }
        return sb.toString();
    }

    private void writeSubset(InputSource dest, Storage s) throws Exception
    {
        // Every used glyph index maps to itself, so the subsetter receives the set of original
        // glyph ids.
        IntKeyMap<Integer> subsetSet = new IntKeyMap<>();
        for (int i = 0; i < this.getSubsetIndexes().getCount(); i++) {
            int sk = this.getSubsetIndexes().getKeyAt(i);
            subsetSet.set(sk, sk);
        }
        FontSubsetter subsetter = new FontSubsetter();
        subsetter.writeCffSubset(this.getFont(), subsetSet, dest, this.embedFlag, s);
    }

    @Override
    public final IdMap2<GlyphData> parseGlyphs(ShapeSink li)
    {
        reportUnsupported(li, 0, "Parsing glyph data of OpenType(CFF) font is not supported.");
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
