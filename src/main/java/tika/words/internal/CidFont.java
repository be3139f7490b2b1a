/*
 * Writes a CID font dictionary for a font program, with the subtype chosen by whether the font's
 * outlines are CFF (CIDFontType0) or not (CIDFontType2). It owns the font descriptor it references
 * by alias and writes that descriptor as its child object.
 */
package tika.words.internal;

final class CidFont extends PdfObject {
    private FontProgram font;
    private FontDescriptorWriter fontDescriptor;

    CidFont(WriterContext context, FontProgram font) throws Exception {
        super(context);
        this.font = font;
        fontDescriptor = new CidFontDescriptor(context, font, font.getFontBase(), font.getCharMap());
    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {

        writer.write("<<");
        writer.writeEntry("/Type", "/Font");
        writer.writeEntry("/Subtype", getSubtype());

        writer.writeNameEntry("/BaseFont", font.getBaseFont());
        // With the Identity mapping, each CID is used directly as the glyph index.
        writer.writeEntry("/CIDToGIDMap", "/Identity");
        writer.writeEntry("/FontDescriptor", fontDescriptor.getAliasName());

        // /DW gives the width of any glyph not listed in /W, and both are in 1000-unit glyph
        // space, which matches the scale passed to getWidthArray.
        writer.writeIntEntry("/DW", 1000);
        writer.writeEntry("/W", font.getWidthArray(1000));
        writer.write("/CIDSystemInfo ");
        writer.write("<<");
        // The Adobe, Identity and supplement 0 entries make up the generic system info that goes
        // with identity CIDs.
        writer.writeStringEntry("/Ordering", "Identity", true);
        writer.writeStringEntry("/Registry", "Adobe", true);
        writer.writeIntEntry("/Supplement", 0);
        writer.write(">>");
        writer.write(">>");
    }

    @Override
    protected final void visitChildren(ContentWriter m) throws Exception {
        fontDescriptor.write(m);
    }

    private String getSubtype() {

        if (font.getFontBase().getFont().isCff()) {
            return "/CIDFontType0";
        }
        return "/CIDFontType2";
    }
}
