/*
 * Saves a document as fixed-layout HTML. beginSave configures a page writer from the save options
 * and opens the document. writePage hands each page the content captured by htmlSink, and
 * createOutputParameters closes the document and reports the text/html type. The render state from
 * createRenderState writes into the same htmlSink, so writePage reads what the renderer produced
 * for that page.
 */
package tika.words;

import tika.words.internal.ByteCopies;
import tika.words.internal.HtmlFixedDocumentWriter;
import tika.words.internal.HtmlFixedPageWriter;
import tika.words.internal.PageContext;

final class HtmlExportWriter extends DocumentSaver2
{
    @Override
    protected final void beginSave(ShapeSaver x, ByteCopies b) throws Exception
    {
        HtmlFixedSaveOptions o = (HtmlFixedSaveOptions) x.saveOptions;

        HtmlFixedPageWriter writer;
        (writer = o.createHtmlWriter(x.document)).setDocumentName(b.getDocumentName());
        writer.setTitle(b.getTitle());
        resolveResourcesFolder(writer, x.outputPath);

        htmlWriter = new HtmlFixedDocumentWriter(x.writer, writer);
        htmlWriter.beginDocument();
    }

    @Override
    protected final void writePage(PageContext ctx) throws Exception
    {
        htmlWriter.setPageContent(htmlSink != null ? htmlSink.getOutput() : null);
        htmlWriter.writePage(ctx);
    }

    @Override
    protected final SaveOutputParameters createOutputParameters() throws Exception
    {
        // htmlWriter is only created in beginSave, so this must run after it.
        htmlWriter.endDocument();
        return new SaveOutputParameters("text/html");
    }

    @Override
    protected final PageRenderer createRenderState(ShapeSaver __context)
    {
        return new PageRenderer(htmlSink, true);
    }

    private HtmlSinkFacade htmlSink = new HtmlSinkFacade();
    private HtmlFixedDocumentWriter htmlWriter;
}
