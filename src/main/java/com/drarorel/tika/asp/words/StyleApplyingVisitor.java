/*
 * process sets the order: document defaults, then the node tree through the DocumentVisitor
 * callbacks, then the footnote separator stories, then the document settings. Each visit method
 * passes the collections its node carries to one of four abstract hooks, and a subclass changes
 * those collections in place. For paragraphs and runs, the former values of a tracked change are
 * passed as well, after the current ones.
 */
package com.drarorel.tika.asp.words;

/**
 * Walks a document and hands every property collection that can carry a style index to the
 * subclass: run, paragraph and row properties (with the former values of tracked formatting
 * changes), and last the document settings with their default style indexes.
 */
abstract class StyleApplyingVisitor extends DocumentVisitor {
    /**
     * Document defaults are processed before any node, so node-level properties come after them.
     * The separator stories of the document follow the body, and the document settings come
     * last.
     */
    protected final void process(DocumentBase document) throws Exception {
        // The default run and paragraph attributes of the style sheet are reported before any
        // node.
        this.applyCharacterProps(document.getStyles().getDefaultRunAttributes());
        this.applyParagraphProps(document.getStyles().getDefaultParagraphAttributes());
        // Visits the document's nodes, with the callbacks below reporting their properties.
        document.accept(this);
        // The separator stories are visited one by one after the body, with the same visitor.
        for (IndexedGroupNode story : document.getFootnoteSeparators()) {
            story.accept(this);
        }
        // The settings are passed last, so a subclass sees every node-level property before the
        // default style indexes.
        this.applySectionProps(document.getDisplaySettings());
    }

    protected abstract void applyCharacterProps(RunAttrCollection props);

    protected abstract void applyParagraphProps(ParagraphAttrCollection props);

    protected abstract void applyRowProps(PropertyCollection props);

    protected abstract void applySectionProps(DocumentSettings settings);

    /**
     * A paragraph's own properties and its mark's run properties come first; the former values of
     * a tracked change, stored in the same collection type, follow.
     */
    @Override
    public int visitParagraphStart(Paragraph paragraph) throws Exception {
        this.applyParagraphProps(paragraph.getParagraphProperties());
        this.applyCharacterProps(paragraph.getParagraphBreakRunProperties());
        // Revision properties are read only when an attribute collection is present;
        // getRevisionProps is cast to the same collection type the hook takes.
        if (paragraph.getParagraphProperties().hasAttrCollection()) {
            this.applyParagraphProps((ParagraphAttrCollection) paragraph.getParagraphProperties().getAttrCollection().getRevisionProps());
        }
        if (paragraph.getParagraphBreakRunProperties().hasAttrCollection()) {
            this.applyCharacterProps((RunAttrCollection) paragraph.getParagraphBreakRunProperties().getAttrCollection().getRevisionProps());
        }
        return 0;
    }

    @Override
    public int visitRun(Run run) throws Exception {
        // The current run properties are reported first, then any former values of a tracked
        // change.
        this.applyCharacterProps(run.getRunProperties());
        if (run.getRunProperties().hasAttrCollection()) {
            this.applyCharacterProps((RunAttrCollection) run.getRunProperties().getAttrCollection().getRevisionProps());
        }
        return 0;
    }

    @Override
    public int visitRowStart(Row row) throws Exception {
        // Only row properties reach applyRowProps.
        this.applyRowProps(row.getRowProperties());
        return 0;
    }

    @Override
    public int visitSpecialChar(SpecialChar specialChar) throws Exception {
        // The special characters, note references, field characters, form fields and shapes below
        // each report only their own run properties.
        this.applyCharacterProps(specialChar.getRunProperties());
        return 0;
    }

    @Override
    public int visitFootnoteStart(Footnote footnote) throws Exception {
        this.applyCharacterProps(footnote.getRunProperties());
        return 0;
    }

    @Override
    public int visitFieldStart(FieldStart fieldStart) throws Exception {
        this.applyCharacterProps(fieldStart.getRunProperties());
        return 0;
    }

    @Override
    public int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception {
        this.applyCharacterProps(fieldSeparator.getRunProperties());
        return 0;
    }

    @Override
    public int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        this.applyCharacterProps(fieldEnd.getRunProperties());
        return 0;
    }

    @Override
    public int visitFormField(FormField formField) throws Exception {
        this.applyCharacterProps(formField.getRunProperties());
        return 0;
    }

    /**
     * Both the tag's run attributes and its end-character attributes are reported.
     */
    @Override
    public int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception {
        this.applyCharacterProps(sdt.getRunAttrs());
        this.applyCharacterProps(sdt.getEndCharacterAttrs());
        return 0;
    }

    @Override
    public int visitShapeStart(Shape shape) throws Exception {
        this.applyCharacterProps(shape.getRunAttrs());
        return 0;
    }
}
