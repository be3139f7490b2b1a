/*
 * Reads list label data from a paragraph for either its revised label (labelSource 1, the main
 * level) or its original label (any other source value). Each getter picks the revised or the
 * original variant by that flag. Indents and tab stops come from the formats passed to
 * forParagraphPair when those exist, and otherwise from the paragraph's view attributes keyed by
 * labelSource.
 */
package com.drarorel.tika.asp.words;

final class ListLabelHelper {
    private Paragraph paragraph;
    private ParagraphAttrCollection listFormat;
    private ParagraphAttrCollection parentListFormat;
    private int labelSource;

    private ListLabelHelper(Paragraph paragraph, ParagraphAttrCollection listFormat, ParagraphAttrCollection parentListFormat, int labelSource) {
        this.paragraph = paragraph;
        this.listFormat = listFormat;
        this.parentListFormat = parentListFormat;
        this.labelSource = labelSource;
    }

    static ListLabelHelper forParagraph(Paragraph paragraph) {
        // Uses source 1, so the revised label is read.
        return new ListLabelHelper(paragraph, null, null, 1);
    }

    static ListLabelHelper forParagraphIndex(Paragraph paragraph, int labelSource) {
        return new ListLabelHelper(paragraph, null, null, labelSource);
    }

    static ListLabelHelper forParagraphPair(Paragraph paragraph, ParagraphAttrCollection frameProperties, ParagraphAttrCollection parentFrameProperties, int labelSource) {
        return new ListLabelHelper(paragraph, frameProperties, parentFrameProperties, labelSource);
    }

    final Font createLabelFont() {
        // Bit 8 is added only for the main level, giving mask 9 for source 1 and mask 1 otherwise.
        int mask = 1;
        if (this.isMainLevel()) {
            mask |= 8;
        }

        RunAttrCollection props = this.paragraph.getListLabel().buildRunAttrs(true, mask);
        return new Font(props, this.paragraph.getDocument());
    }

    final List getList() {
        return this.paragraph.getList(this.isMainLevel());
    }

    final ListLevel getListLevel() {
        return this.paragraph.getListLevel(this.isMainLevel());
    }

    final boolean isListItem() {
        return this.isMainLevel() ? this.paragraph.isPrimaryListItem() : this.paragraph.isSecondaryListItem();
    }

    /**
     * For source 1 this reports whether a revised label exists; for any other source, whether an
     * original label exists.
     */
    final boolean isNumbered() {
        return this.isMainLevel() ? this.paragraph.hasRevisedListLabel() : this.paragraph.hasOriginalListLabel();
    }

    final double getFirstLineIndent() {
        double twips;
        if (this.hasExplicitFormat()) {
            // With explicit formats, the main level reads parentListFormat and other sources read
            // listFormat; this getter takes their getRightIndent value.
            twips = (double)(this.isMainLevel() ? this.parentListFormat.getRightIndent() : this.listFormat.getRightIndent());
        } else {
            twips = (Integer)this.paragraph.fetchParaAttrForView(1170, this.labelSource);
        }

        // Divides twips by 20 to get points, so 720 becomes 36.0.
        return twips / 20.0;
    }

    final double getLeftIndent() {
        double twips;
        if (this.hasExplicitFormat()) {
            twips = (double)(this.isMainLevel() ? this.parentListFormat.getLeftIndent() : this.listFormat.getLeftIndent());
        } else {
            twips = (Integer)this.paragraph.fetchParaAttrForView(1160, this.labelSource);
        }

        return twips / 20.0;
    }

    final double getRightIndent() {
        double twips;
        if (this.hasExplicitFormat()) {
            // This getter reads the hanging indent of the chosen format, or view attribute 1150.
            twips = (double)(this.isMainLevel() ? this.parentListFormat.getHangingIndent() : this.listFormat.getHangingIndent());
        } else {
            twips = (Integer)this.paragraph.fetchParaAttrForView(1150, this.labelSource);
        }

        return twips / 20.0;
    }

    final String[] getLabelParts() {
        return this.isMainLevel() ? this.paragraph.getListLabel().getRevisionLabelText() : this.paragraph.getListLabel().getLabelText();
    }

    final String getLabelString() {
        return this.isMainLevel() ? this.paragraph.getListLabel().formatRevisionLabelText() : this.paragraph.getListLabel().formatLabelText();
    }

    final int getLabelValue() {
        return this.isMainLevel() ? this.paragraph.getListLabel().getRevisionLabelValue() : this.paragraph.getListLabel().getLabelValue();
    }

    final int getTrailingCharacter() {
        return this.isMainLevel() ? this.paragraph.getListLabel().getRevisionTrailingCharacter() : this.paragraph.getListLabel().getTrailingCharacter();
    }

    final Shape getShape() {
        return this.getListLevel().getShape();
    }

    final TabStopCollection getTabStopCollection() {
        TabStopCollection list;
        if (this.hasExplicitFormat()) {
            list = this.isMainLevel() ? this.parentListFormat.getTabStops() : this.listFormat.getTabStops();
        } else {
            list = (TabStopCollection)this.paragraph.fetchParaAttrForView(1140, this.labelSource);
        }

        // Never returns null: an empty collection is created when no tab stops are set.
        if (list != null) {
            return list;
        } else {
            list = new TabStopCollection();
            return list;
        }
    }

    private boolean hasExplicitFormat() {
        return this.listFormat != null;
    }

    /**
     * Only source 1 counts as the main level; every other value selects the original label.
     */
    private boolean isMainLevel() {
        return this.labelSource == 1;
    }
}
