/*
 * Holds the state shared by math layout nodes: the source document base, a standalone flag, a
 * reusable scratch Document and a lazily built ShapeBuilder. Style catalog and warning callback
 * requests are passed through to the document base.
 */
package tika.words;

import tika.words.internal.FontCache;
import tika.words.internal.ShapeBuilder;

final class MathContext2 {

    MathContext2(DocumentBase documentBase, boolean standalone) {
        this.documentBase = documentBase;
        this.standalone = standalone;
    }

    /**
     * The scratch document is copied from the base on the first call. Later calls reuse that copy.
     */
    final Document getDocument() throws Exception {
        if (this.document == null) {
            this.document = this.documentBase.createDocumentCopy();
        }
        // If earlier work left content in the first paragraph, the copy is emptied, given its
        // minimum structure again and has its page layout cleared, so each caller starts from a
        // blank document.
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

    final boolean isStandalone() {
        return this.standalone;
    }

    final FontCache getStyleCatalog() {
        return this.documentBase.getDocumentProperties();
    }

    final IWarningCallback getWarningCallback() {
        return this.documentBase.getWarningCallback();
    }

    final ShapeBuilder getRenderCache() {
        if (this.renderCache == null) {
            this.renderCache = new ShapeBuilder();
        }
        return this.renderCache;
    }

    private Document document;
    private DocumentBase documentBase;
    private boolean standalone;
    private ShapeBuilder renderCache;

}
