/*
 * Extends the font descriptor with a /CIDSet stream, which is created only for non-symbolic char
 * maps when the compliance level is PDF/A. The stream's bits are filled in visitChildren just
 * before it is written, so writeEntries only needs the stream's alias.
 */
package tika.words.internal;

final class CidFontDescriptor extends FontDescriptorWriter {
    private CidSetStream cidSet;

    CidFontDescriptor(WriterContext context, SubsetFont font, PdfFontBase fontBase, CharMap2 map) throws Exception {
        super(context, font, fontBase);
        if (!map.isSymbolic() && getContext().getComplianceLevel().isPdfA()) {
            cidSet = new CidSetStream(context, map);
        }
    }

    @Override
    protected final void writeEntries(PdfWriter writer) throws Exception {
        super.writeEntries(writer);
        // cidSet stays null unless the constructor's PDF/A condition held, so in any other case no
        // /CIDSet entry is written.
        if (cidSet != null) {
            writer.writeEntry("/CIDSet", cidSet.getAliasName());
        }
    }

    @Override
    protected final void visitChildren(ContentWriter m) throws Exception {

        super.visitChildren(m);
        if (cidSet != null) {
            cidSet.writeCidSet();
            cidSet.write(m);
        }
    }
}
