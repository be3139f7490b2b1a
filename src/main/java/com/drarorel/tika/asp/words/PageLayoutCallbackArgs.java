package com.drarorel.tika.asp.words;

/**
 * Provides data for a page layout event.
 */
public class PageLayoutCallbackArgs {
    private int event;

    /**
     * Associated document.
     */
    private Document document;

    /**
     * Returns associated document.
     */
    public Document getDocument() {
        return this.document;
    }

    /**
     * Returns index of the page that is processed by the event.
     */
    public int getPageIndex() {
        // Returns -1 until setContext supplies a page, and also when that page is null.
        return this.page != null ? this.page.asSection().getIndex() : -1;
    }

    private DocumentLayout layout;

    private DocumentPart page;

    /**
     * Creates instance of PageLayoutCallbackArgs class.
     */
    PageLayoutCallbackArgs(int event) {
        this.event = event;
    }

    /**
     * Type of the layout event.
     */
    public int getEvent() {
        return this.event;
    }

    /**
     * Assigns document, layout and page to layout event.
     */
    final void setContext(Document doc, DocumentLayout layout, DocumentPart page) {
        // Replaces all three references together. A null page makes getPageIndex return -1.
        this.document = doc;
        this.layout = layout;
        this.page = page;
    }
}
