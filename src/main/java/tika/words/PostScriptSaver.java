/*
 * Saves a document as PostScript. save builds the PS writer from the save options, with image
 * warnings routed to the document's warning callback; writePage hands each page to it;
 * createOutputParameters finishes the document and reports application/postscript. save must run
 * first, since the other two use the writer it creates.
 */
package tika.words;

final class PostScriptSaver extends DocumentSaver2 {
    private tika.words.internal.PsDocumentWriter writer;

    @Override
    protected final void save(ShapeSaver context, tika.words.internal.ByteCopies copies) throws Exception {
        tika.words.internal.PsOptions options = ((PsSaveOptions) context.saveOptions).zzg(context.document);
        options.setImageStrategy(new WarningCallbackAdapter(context.document.getWarningCallback()));
        this.writer = new tika.words.internal.PsDocumentWriter(context.writer, copies, options);
    }

    @Override
    protected final void writePage(tika.words.internal.PageContext pageContext) throws Exception {
        this.writer.writeTo(pageContext);
    }

    @Override
    protected final SaveOutputParameters createOutputParameters() throws Exception {
        this.writer.writeDocument();
        return new SaveOutputParameters("application/postscript");
    }
}
