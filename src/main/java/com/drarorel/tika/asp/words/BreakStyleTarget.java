/*
 * Keeps a style's paragraph-level settings: page and column break flags, outline level, drop cap,
 * keep-together, and line and page numbering. It also holds three sub-objects for borders, two
 * pairs of style values and margins. The constructor creates those three sub-objects and no setter
 * replaces them, so readers such as ParagraphStyleParser fill them in place through the getters.
 * copyFrom takes only the values held in those sub-objects from another target and leaves every
 * flag and number of this target as it was.
 */
package com.drarorel.tika.asp.words;

class BreakStyleTarget extends TextBoxProperties {
    private boolean breakBefore;
    private boolean breakAfter;

    private int outlineLevel;
    private boolean pendingBreak;
    private boolean columnBreakBefore;
    private boolean columnBreakAfter;

    private int dropCapLines;
    private boolean dropCapWord;

    private boolean keepTogether;
    private boolean autoTextIndent;
    private StyleContext styleContext;
    private PageMargins margins;
    private CellBorderSet borders;
    private int lineNumber;

    private String pageNumber;

    BreakStyleTarget() {
        super();
        this.borders = new CellBorderSet();
        this.styleContext = new StyleContext();
        this.margins = new PageMargins();
        // Outline level starts at -1, not 0; setOutlineLevel is its only other writer.
        this.outlineLevel = -1;

        // One line is the drop-cap default until a drop-cap length attribute gives a number; a
        // length of "word" sets dropCapWord instead and leaves this at 1.
        this.dropCapLines = 1;
        this.dropCapWord = false;
        this.autoTextIndent = false;

    }

    /**
     * Overwrites the fields of this target's own border, style and margin objects with the other
     * target's values, so each target keeps its own sub-objects afterwards; the other target's
     * break, drop-cap and numbering settings are not taken.
     */
    final void copyFrom(BreakStyleTarget other) {
        this.copyBorders(other.borders);
        this.copyStyles(other.styleContext);
        this.copyMargins(other.margins);
    }

    private void copyBorders(CellBorderSet source) {
        this.borders.setTop(source.getTop());
        this.borders.setBottom(source.getBottom());
        this.borders.setLeft(source.getLeft());
        this.borders.setRight(source.getRight());
    }

    private void copyStyles(StyleContext source) {
        // ParagraphStyleParser pairs the style values with the left and right sides and the
        // auto-style values with top and bottom, so all four are copied together.
        this.styleContext.getStyles().setFirstValue(source.getStyles().getFirstValue());
        this.styleContext.getStyles().setSecondValue(source.getStyles().getSecondValue());
        this.styleContext.getAutoStyles().setFirstValue(source.getAutoStyles().getFirstValue());
        this.styleContext.getAutoStyles().setSecondValue(source.getAutoStyles().getSecondValue());
    }

    private void copyMargins(PageMargins source) {
        this.margins.setTopMargin(source.getTopMargin());
        this.margins.setBottomMargin(source.getBottomMargin());
        this.margins.setLeftMargin(source.getLeftMargin());
        this.margins.setRightMargin(source.getRightMargin());
    }

    final int getDropCapLines() {
        return this.dropCapLines;
    }

    final void setDropCapLines(int dropCapLines) {
        this.dropCapLines = dropCapLines;
    }

    final boolean isDropCapWord() {
        return this.dropCapWord;
    }

    final void setDropCapWord(boolean dropCapWord) {
        this.dropCapWord = dropCapWord;
    }

    final int getOutlineLevel() {
        return this.outlineLevel;
    }

    final void setOutlineLevel(int outlineLevel) {
        this.outlineLevel = outlineLevel;
    }


    final boolean isPendingBreak() {
        return this.pendingBreak;
    }

    final void setPendingBreak(boolean pendingBreak) {
        this.pendingBreak = pendingBreak;
    }

    final boolean isBreakAfter() {
        return this.breakAfter;
    }

    final void setBreakAfter(boolean breakAfter) {
        this.breakAfter = breakAfter;
    }

    final boolean isBreakBefore() {
        return this.breakBefore;
    }

    final void setBreakBefore(boolean breakBefore) {
        this.breakBefore = breakBefore;
    }

    final boolean isColumnBreakBefore() {
        return this.columnBreakBefore;
    }

    final void setColumnBreakBefore(boolean value) {
        this.columnBreakBefore = value;
    }

    final boolean isColumnBreakAfter() {
        return this.columnBreakAfter;
    }

    final void setColumnBreakAfter(boolean value) {
        this.columnBreakAfter = value;
    }

    /**
     * A style that sets its own page number restarts the numbering, so it needs a section of its
     * own.
     */
    final boolean isSharedFormat() {
        // Only a non-null page number counts; the parser stores none for the value "auto", so such
        // a style stays false here.
        return this.pageNumber != null;
    }

    final boolean isKeepTogether() {
        return this.keepTogether;
    }

    final void setKeepTogether(boolean keepTogetherNext) {
        this.keepTogether = keepTogetherNext;
    }


    final boolean isAutoTextIndent() {
        return this.autoTextIndent;
    }

    final void setAutoTextIndent(boolean autoTextIndent) {
        this.autoTextIndent = autoTextIndent;
    }

    /**
     * Returns the held object itself, so writes through it change this target; the same holds for
     * getBorders and getMargins.
     */
    final StyleContext getStyleContext() {
        return this.styleContext;
    }

    final CellBorderSet getBorders() {
        return this.borders;
    }

    final PageMargins getMargins() {
        return this.margins;
    }

    final int getLineNumber() {
        return this.lineNumber;
    }

    final void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    final String getPageNumber() {
        return this.pageNumber;
    }

    /**
     * Setting null makes isSharedFormat false again.
     */
    final void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

}
