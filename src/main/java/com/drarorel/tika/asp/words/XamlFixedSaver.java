/*
 * Saves a document as fixed-page XAML. applyProperties builds a FixedPageWriter over the output,
 * processPage hands it each page, and buildOutput finishes it. The writer field is set only in
 * applyProperties, so that call must come before the other two.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayCopies;
import com.drarorel.tika.asp.words.internal.FixedPageWriter;
import com.drarorel.tika.asp.words.internal.PageCanvas;

final class XamlFixedSaver extends FixedPageSaverBase {
    private FixedPageWriter fixedWriter;

    @Override
    protected final void applyProperties(DocumentShapeState context,
                                         ArrayCopies appliedProps) throws Exception {
        XamlFixedSaveOptions saveOptions = (XamlFixedSaveOptions) context.saveOptions;

        com.drarorel.tika.asp.words.internal.SaveOptions xamlWriter = saveOptions.createXamlWriter(context.document);
        resolveResourcesFolder(xamlWriter, context.fileName);

        fixedWriter = new FixedPageWriter(context.context, xamlWriter);
    }

    @Override
    protected final void processPage(PageCanvas page) throws Exception {
        fixedWriter.writePage(page);
    }

    @Override
    protected final SaveOutputParameters buildOutput() throws Exception {
        // This is called after the last processPage, so finishing here closes out the writer once
        // every page has gone through it.
        fixedWriter.finish();

        return new SaveOutputParameters("application/xml");
    }
}
