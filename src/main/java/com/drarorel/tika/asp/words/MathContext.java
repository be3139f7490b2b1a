/*
 * Holds the state shared by every math node laid out against one source document: the document
 * base, the inline-mode flag, a lazily cloned scratch document and one lazily created
 * BoundsCalculator2. The font factory and warning callback are read straight from the document
 * base on each call, so nodes always see its current values.
 */
package com.drarorel.tika.asp.words;

final class MathContext {
    private DocumentBase documentBase;
    private boolean inlineMode;
    private Document document;
    private com.drarorel.tika.asp.words.internal.BoundsCalculator2 layoutOptions;

    MathContext(DocumentBase documentBase, boolean inlineMode) {
        this.documentBase = documentBase;
        this.inlineMode = inlineMode;
    }

    final Document getDocument() throws Exception {
        if (this.document == null) {
            // The deep clone is made once per context; later calls reuse it.
            this.document = this.documentBase.deepCloneDocument();
        }
        // When the first paragraph has content, the clone is emptied and reset, so every caller
        // gets a blank scratch document.
        if (this.document.getFirstSection().getBody().getFirstParagraph().hasChildNodes()) {
            this.document.removeAllChildren();
            this.document.ensureMinimum();
            this.document.clearPageLayout();
        }
        return this.document;
    }

    final DocumentBase getDocumentBase() {
        return this.documentBase;
    }

    final boolean isInlineMode() {
        return this.inlineMode;
    }

    final com.drarorel.tika.asp.words.internal.FontFactory getLayoutFactory() {
        return this.documentBase.getCustomProperties();
    }

    final IWarningCallback getWarningCallback() {
        return this.documentBase.getWarningCallback();
    }

    final com.drarorel.tika.asp.words.internal.BoundsCalculator2 getLayoutOptions() {
        if (this.layoutOptions == null) {
            this.layoutOptions = new com.drarorel.tika.asp.words.internal.BoundsCalculator2();
        }
        return this.layoutOptions;
    }
}
