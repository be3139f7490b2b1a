/*
 * Implements the fixed-page saver hooks for XPS output. applyProperties keeps the shape state and
 * builds an XpsWriter over its stream, using a renderer from the save options. processPage hands
 * each page to that writer. buildOutput finishes the writer, saves its package to the same stream
 * and reports the XPS content type.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayCopies;
import com.drarorel.tika.asp.words.internal.PageCanvas;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.XpsWriter;

/**
 * Writes rendered pages as XPS. applyProperties must run before processPage and buildOutput.
 */
final class XpsSaver extends FixedPageSaverBase
{
    private XpsWriter writer;
    private DocumentShapeState context;
    
    @Override
    protected final void applyProperties(final DocumentShapeState context, final ArrayCopies documentProperties) throws Exception {
        this.context = context;
        this.writer = createWriter(context, context.context);
    }
    
    @Override
    protected final void processPage(final PageCanvas page) throws Exception {
        this.writer.writePage(page);
    }
    
    @Override
    protected final SaveOutputParameters buildOutput() throws Exception {
        this.writer.finish();
        this.writer.getPackage().save(this.context.context);
        return new SaveOutputParameters("application/vnd.ms-xpsdocument");
    }
    
    private static XpsWriter createWriter(final DocumentShapeState documentShapeState, final InputSource stream) throws Exception {
        // The save options must be an XpsSaveOptions, or the cast throws ClassCastException.
        return new XpsWriter(stream, ((XpsSaveOptions)documentShapeState.saveOptions).buildRenderer(documentShapeState.document));
    }
}
