package tika.words;

import tika.words.internal.ByteCopies;
import tika.words.internal.PageContext;
import tika.words.internal.XpsWriter;

/**
 * Call order is beginSave once, then writePage for each page, then createOutputParameters. The
 * later two use the writer created in beginSave.
 */
final class XpsSaveFormat extends DocumentSaver2
{
    /// <summary>
    /// Called only once before saving the whole document. When a document is saved in several chunks,
    /// this method is called only once before the first chunk is saved.
    /// </summary>
    /// <param name="doc">Document to be saved.</param>
    /// <param name="outStream">A stream where the output has to go to.</param>
    @Override protected final void beginSave(ShapeSaver doc, ByteCopies outStream) throws Exception
    {
        this.context = doc;
        this.writer = createWriter(doc, outStream);
    }

    /// <summary>
    /// Called once before saving each page.
    /// </summary>
    /// <param name="context">Context of the page to be saved.</param>
    @Override protected final void writePage(PageContext context) throws Exception
    {
        this.writer.addPage(context);
    }

    /// <summary>
    /// Creates a format-specific SaveOutputParameters class and returns it.
    /// </summary>
    @Override protected final SaveOutputParameters createOutputParameters() throws Exception
    {
        // The writer is finished before its output is copied, so the copy holds the complete
        // package.
        this.writer.finish();

        this.writer.getOutput().copyTo(this.context.writer);

        return new SaveOutputParameters("application/vnd.ms-xpsdocument");
    }

    private static XpsWriter createWriter(ShapeSaver context, ByteCopies stream)
        throws Exception
    {
        // The cast throws ClassCastException when the save options are not XpsSaveOptions.
        XpsSaveOptions options = (XpsSaveOptions)context.saveOptions;

        return new XpsWriter(stream, options.toWriterOptions(context.document));
    }

    /// <summary>
    /// The XPS writer that receives the pages.
    /// </summary>
    private XpsWriter writer;
    private ShapeSaver context;
}
