/*
 * Width handler that accepts every code and records no glyph marks. It writes FirstChar, LastChar
 * and a Widths array over the CodeTable range, and adds nothing through writeDictionary.
 */
package tika.words.internal;

/** Simple fonts define their widths in their associated dictionary. */
public final class SimpleFontWidths extends PdfFontBase {
    SimpleFontWidths(FontInfo font) {
        super(font);
    }

    @Override
    final boolean isSimpleFont() {
        return false;
    }

    @Override
    final void markGlyph(int code, int glyph) {
    }

    @Override
    final void writeWidths(PdfWriter writer) throws Exception {
        writer.writeNumber("/FirstChar", CodeTable.getFirstChar());
        writer.writeNumber("/LastChar", CodeTable.getLastChar());
        // The widths array covers the same first and last codes written just above.
        writer.writeName("/Widths", buildWidthsArray(CodeTable.getFirstChar(), CodeTable.getLastChar()));
    }

    @Override
    protected final boolean hasGlyph(int code) {
        return true;
    }

    @Override
    final void writeDictionary(PdfWriter writer) {
    }
}
