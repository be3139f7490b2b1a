/*
 * Writes a simple font dictionary and, as its child object, the font descriptor. writeBody puts
 * the dictionary entries in a fixed order and points /FontDescriptor at the descriptor's label.
 * visitChildren then writes that descriptor, so both calls are needed for a complete font.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A simple (single-byte) PDF font: text is written in WinAnsiEncoding (FontNameValidator), the
 * widths of the codes 32 to 255 come from the font program, and the font descriptor names the
 * embedded font file when the program embeds one (CachedFontProgram) and none otherwise
 * (SimpleFontWidths). TrueType outlines give a /TrueType font, other outlines a /Type1 font.
 */
final class Type1Font extends FontDescriptorSettings
{
    Type1Font(DocumentContext context, boolean bold, boolean italic, FontProgram program)
    {
        super(context, bold, italic, new FontNameValidator(), program);
        // The descriptor is built once, from this font, and used by both writeBody and
        // visitChildren.
        this.descriptor = new FontModel.Descriptor(context, this);
    }

    @Override
    protected final void writeBody(PdfOutput out) throws Exception
    {
        out.write("<<");
        out.writeEntry("/Type", "/Font");
        // When the scaled font's isOpenType is true the subtype written is /Type1; otherwise it is
        // /TrueType.
        out.writeEntry("/Subtype", getScaledFont().getFont().isOpenType() ? "/Type1" : "/TrueType");
        out.writeEntry("/BaseFont", "/" + FontModel.toName(getBaseFont()));
        // The glyph writer adds its own entries inside the open dictionary, before the widths.
        getGlyphWriter().writeBegin(out);
        getScaledFont().writeWidths(out);
        // Only a reference by label; the descriptor object itself is written in visitChildren.
        out.writeEntry("/FontDescriptor", descriptor.getLabel());
        out.write(">>");
    }

    @Override
    protected final void visitChildren(PdfOutput out) throws Exception
    {
        descriptor.writeTo(out);
    }

    private final FontModel.Descriptor descriptor;
}
