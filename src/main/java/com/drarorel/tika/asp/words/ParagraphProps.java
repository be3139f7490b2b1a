package com.drarorel.tika.asp.words;

/**
 * Paragraph-level fields. Border keys are routed through applyBorder into the border set.
 */
final class ParagraphProps extends BorderProperties {

    int spacingMode;
    boolean fitToWidth;
    int outlineLevel;
    boolean keepLines;
    boolean keepNext;
    /**
     * Drop cap line count and distance as they are written; null when not set.
     */
    String dropCapLines;
    String dropCapStyle;
    String dropCapDistance;
    String tabAlign;
    String tabLeader;
    TabStopCollection tabStops;
    String lineSpacingUnit;
    String nameOverride;
    String textDirection;
    String frameName;
    String styleName;
    String pageName;
    String language;
    String defaultName;
    String fontName;

    String heading;
    boolean ignoreFlag;

    String wrapMode;

    String anchorPosition;

    String hyphenation;

    // Attribute values of style:paragraph-properties, null when not written.
    String textAutospace;
    String textAlign;
    String textAlignLast;
    String textIndent;
    String keepWithNext;
    String keepTogether;
    String numberLines;
    String lineNumber;
    String snapToLayoutGrid;
    String punctuationWrap;
    String hyphenationLadderCount;
    String breakBefore;
    String lineHeight;
    String pageNumber;

    boolean widowControl;
    boolean alignmentSet;
    int alignment;
    boolean spaceBeforeAuto;
    boolean spaceAfterAuto;
    int lineHeightRule;

    /**
     * The number of properties that will be written; the writer counts up and down as it goes.
     */
    int propertyCount;

    /**
     * The indent that tab stop positions are written relative to, in twips.
     */
    int indentOffset;

    @Override
    final boolean applyBorder(int key, Object value) {
        return this.getBorders().setBorder(key, value);
    }

    /**
     * Stores the paragraph attributes that every paragraph shares: the four side borders. Returns
     * true when the value was stored.
     */
    final boolean storeProperty(int key, Object value) {
        switch (key) {
            case 1350:
            case 1360:
            case 1370:
            case 1380:
                return applyBorder(key, value);
            default:
                return false;
        }
    }

    /**
     * The margin of a side in twips: "top" is the space before, "bottom" the space after, "left"
     * and "right" the indents.
     */
    final int getMargin(String side) {
        switch (side) {
            case "top":
                return spaceBefore;
            case "bottom":
                return spaceAfter;
            case "left":
                return indentLeft;
            case "right":
                return indentRight;
            default:
                throw new IllegalArgumentException("side");
        }
    }

    final int getSpaceBefore() {
        return spaceBefore;
    }

    /**
     * Integer.MIN_VALUE marks the spacing as not set.
     */
    final void setSpaceBefore(int value) {
        spaceBefore = value;
    }

    final int getSpaceAfter() {
        return spaceAfter;
    }

    final void setSpaceAfter(int value) {
        spaceAfter = value;
    }

    final void setIndentLeft(int value) {
        indentLeft = value;
    }

    final void setIndentRight(int value) {
        indentRight = value;
    }

    final String getVerticalAlign() {
        return verticalAlign;
    }

    final void setVerticalAlign(String value) {
        verticalAlign = value;
    }

    /**
     * The style:writing-mode value, such as "lr-tb" or "rl-tb".
     */
    final String getWritingMode() {
        return textDirection;
    }

    final void setTextDirection(String value) {
        textDirection = value;
    }

    /**
     * The formatting revision of the paragraph; its older properties are written in a second
     * pass.
     */
    final RevisionInfo getRevisionInfo() {
        return revisionInfo;
    }

    final void setRevisionInfo(RevisionInfo value) {
        revisionInfo = value;
    }

    private int spaceBefore = Integer.MIN_VALUE;
    private int spaceAfter = Integer.MIN_VALUE;
    private int indentLeft;
    private int indentRight;
    private String verticalAlign;
    private RevisionInfo revisionInfo;

    ParagraphProps() {
        super();
        // spacingMode starts at 2 until a style sets it.
        this.spacingMode = 2;
        this.ignoreFlag = false;
    }
}
