/*
 * Builds the Type 0 font dictionary and, as child objects, its CIDFont and its font descriptor,
 * all naming the same base font through toName. The constructor creates both children so their
 * labels are ready when writeBody refers to them, and visitChildren writes them after the body.
 * Text passes through the nested Identity encoder as four hex digits per glyph. The descriptor
 * derives its metrics, flags and stem width from the FontFile, scaled by widthUnits.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A composite (Type 0) PDF font over an embedded TrueType or OpenType program: text is written
 * as two-byte glyph ids (Identity-H), and the one descendant CIDFont takes its CIDs as glyph ids,
 * with the widths of the shown glyphs from the font program (CachedFontProgram). The font
 * dictionary refers to the descendant font, which refers to the font descriptor, which refers to
 * the font file stream; the stream itself is written by PdfResourceManager once every glyph is known.
 */
final class FontModel extends FontDescriptorSettings
{
    FontModel(DocumentContext context, boolean bold, boolean italic, CachedFontProgram program)
    {
        super(context, bold, italic, new IdentityEncoder(), program);
        // The CIDFont calls writeWidths on the concrete CachedFontProgram, so the program is kept
        // here with that type as well.
        this.program = program;
        this.descendant = new DescendantFont(context, this);
        this.descriptor = new Descriptor(context, this);
    }

    @Override
    protected final void writeBody(PdfOutput out) throws Exception
    {
        out.write("<<");
        out.writeEntry("/Type", "/Font");
        out.writeEntry("/Subtype", "/Type0");
        out.writeEntry("/BaseFont", "/" + toName(getBaseFont()));
        // The glyph writer adds the /Encoding entry, which is /Identity-H here.
        getGlyphWriter().writeBegin(out);
        out.writeEntry("/DescendantFonts", "[" + descendant.getLabel() + "]");
        out.write(">>");
    }

    @Override
    protected final void visitChildren(PdfOutput out) throws Exception
    {
        // The CIDFont is written before the descriptor it refers to.
        descendant.writeTo(out);
        descriptor.writeTo(out);
    }

    /**
     * The base font name as a PDF name: spaces are dropped and characters outside the printable
     * ASCII range or delimiting a name are written as #xx.
     */
    static String toName(String name)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // Spaces are dropped before any escaping, so Times New Roman becomes TimesNewRoman.
            if (c == ' ')
                continue;
            // For example, # becomes #23 and é (0xE9) becomes #E9.
            if (c < 0x21 || c > 0x7E || "#/()<>[]{}%".indexOf(c) >= 0)
                sb.append('#').append(String.format("%02X", c & 0xFF));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** Writes text as big-endian two-byte glyph ids in a hex string (the Identity-H encoding). */
    private static final class IdentityEncoder extends ContentWriter
    {
        @Override
        public void writeBegin(PdfOutput writer) throws Exception
        {
            writer.writeEntry("/Encoding", "/Identity-H");
        }

        @Override
        public void writeEnd(PdfOutput writer) throws Exception
        {
            writer.write("<");
        }

        @Override
        public void writeEmpty(PdfOutput writer) throws Exception
        {
            writer.write(">");
        }

        @Override
        public void writeRange(int glyph, int code, PdfOutput writer) throws Exception
        {
            // For example, glyph id 65 is written as 0041; the code argument is not used.
            writer.write(String.format("%04X", glyph & 0xFFFF));
        }
    }

    /** The CIDFont: CIDFontType2 for TrueType outlines, CIDFontType0 for OpenType (CFF) ones. */
    private static final class DescendantFont extends PdfObject
    {
        DescendantFont(DocumentContext context, FontModel font)
        {
            super(context);
            this.font = font;
        }

        @Override
        protected void writeBody(PdfOutput out) throws Exception
        {
            // The CFF choice also decides, further down, whether /CIDToGIDMap is written.
            boolean cff = font.program.getFont().isOpenType();
            out.write("<<");
            out.writeEntry("/Type", "/Font");
            out.writeEntry("/Subtype", cff ? "/CIDFontType0" : "/CIDFontType2");
            out.writeEntry("/BaseFont", "/" + toName(font.getBaseFont()));
            out.write("/CIDSystemInfo <<");
            out.writeTextEntry("/Registry", "Adobe", false);
            out.writeTextEntry("/Ordering", "Identity", false);
            out.writeIntEntry("/Supplement", 0);
            out.write(">>");
            out.writeEntry("/FontDescriptor", font.descriptor.getLabel());
            font.program.writeWidths(out);
            // CIDToGIDMap belongs only to Type 2 CIDFonts. /Identity makes each CID the glyph id,
            // matching the Identity-H codes the encoder writes.
            if (!cff)
                out.writeEntry("/CIDToGIDMap", "/Identity");
            out.write(">>");
        }

        private final FontModel font;
    }

    /**
     * The font descriptor: metrics in thousandths of the em, flags and the font file entry. Shared
     * with the simple fonts (Type1Font).
     */
    static final class Descriptor extends PdfObject
    {
        Descriptor(DocumentContext context, FontDescriptorSettings font)
        {
            super(context);
            this.font = font;
        }

        @Override
        protected void writeBody(PdfOutput out) throws Exception
        {
            FontFile file = font.getScaledFont().getFont();
            // Ascent and descent are scaled to thousandths of the em. Taking absolute values makes
            // the result the same whichever sign the font stores.
            int ascent = font.widthUnits(Math.abs(file.getAscent()));
            // Example: a descent of 434 or -434 at size 2048 gives about -212.
            int descent = -font.widthUnits(Math.abs(file.getDescent()));
            // Flags: 4 symbolic (a font of its own symbol set) or 32 nonsymbolic, 64 italic.
            int flags = file.isSymbolic() ? 4 : 32;
            if (file.isItalic())
                flags |= 64;
            // The dominant stem width is estimated from the weight class (400 regular about 87,
            // 700 bold about 166), as the font tables give no stem width.
            int weight = file.getWeight() > 0 ? file.getWeight() : (file.isBold() ? 700 : 400);
            // Weight 400 gives 50 + round((400 / 65)^2) = 50 + round(37.87) = 88; weight 700 gives
            // 50 + 116 = 166.
            int stemV = 50 + (int) Math.round(Math.pow(weight / 65.0, 2));

            out.write("<<");
            out.writeEntry("/Type", "/FontDescriptor");
            out.writeEntry("/FontName", "/" + toName(font.getBaseFont()));
            out.writeIntEntry("/Flags", flags);
            // Each bounding box edge is scaled separately and keeps its sign.
            out.writeEntry("/FontBBox", "[" + font.widthUnits(file.getBboxLeft()) + " " + font.widthUnits(file.getBboxBottom())
                    + " " + font.widthUnits(file.getBboxRight()) + " " + font.widthUnits(file.getBboxTop()) + "]");
            // The angle is a fixed -12 for any italic face; it is not read from the font.
            out.writeIntEntry("/ItalicAngle", file.isItalic() ? -12 : 0);
            out.writeIntEntry("/Ascent", ascent);
            out.writeIntEntry("/Descent", descent);
            // CapHeight repeats the ascent value instead of using a measured cap height.
            out.writeIntEntry("/CapHeight", ascent);
            out.writeIntEntry("/StemV", stemV);
            // The font program writes its own remaining descriptor entries before the dictionary
            // closes.
            font.getScaledFont().writeDictionary(out);
            out.write(">>");
        }

        private final FontDescriptorSettings font;
    }

    private final CachedFontProgram program;
    private final DescendantFont descendant;
    private final Descriptor descriptor;
}
