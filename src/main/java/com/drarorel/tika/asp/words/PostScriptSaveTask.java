/*
 * Saves fixed pages as PostScript. applyProperties must run first, creating the writer from the
 * save options' renderer and the document's warning callback. processPage then writes each page,
 * and buildOutput finishes the stream and reports the application/postscript content type.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayCopies;
import com.drarorel.tika.asp.words.internal.PageCanvas;

final class PostScriptSaveTask extends FixedPageSaverBase {
    @Override
    protected final void applyProperties(DocumentShapeState state, ArrayCopies output) throws Exception {
        com.drarorel.tika.asp.words.internal.SaveOptions renderer = ((PsSaveOptions)state.saveOptions).createRenderer(state.document);
        renderer.setLayout(new WarningCallbackAdapter(state.document.getWarningCallback()));
        this.writer = new com.drarorel.tika.asp.words.internal.PostScriptWriter(state.context, output, renderer);
    }
    @Override
    protected final void processPage(PageCanvas page) throws Exception {
        this.writer.writePage(page);
    }
    @Override
    protected final SaveOutputParameters buildOutput() throws Exception {
        this.writer.finish();
        return new SaveOutputParameters("application/postscript");
    }
    /**
     * Null until applyProperties runs, so calling processPage or buildOutput before it throws
     * NullPointerException.
     */
    private com.drarorel.tika.asp.words.internal.PostScriptWriter writer;
}
