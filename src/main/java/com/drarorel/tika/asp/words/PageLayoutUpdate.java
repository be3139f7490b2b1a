/*
 * Updates the document's page layout on the first run only, and its own class serves as its target
 * type.
 */
package com.drarorel.tika.asp.words;

final class PageLayoutUpdate implements TypedInitializer {
    private boolean updated;
    private boolean forceLayout;
    private Document document;

    /**
     * Defaults to forcing the layout update.
     */
    PageLayoutUpdate(Document document) {
        this(document, true);
    }

    PageLayoutUpdate(Document document, boolean doLayout) {
        this.document = document;
        this.forceLayout = doLayout;
    }

    @Override
    public final void initialize() throws Exception {
        if (this.updated) {
            return;
        }
        // With doLayout false, layout runs only when the document has none yet.
        if (!this.document.hasPageLayout() || this.forceLayout) {
            this.document.updatePageLayout();
        }

        this.updated = true;
    }

    @Override
    public final Class getTargetType() {
        return getClass();
    }
}
