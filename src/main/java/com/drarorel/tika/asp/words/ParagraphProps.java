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
    int dropCapLines;
    String dropCapStyle;
    int dropCapDistance;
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

    @Override
    final boolean applyBorder(int key, Object value) {
        return this.getBorders().set(key, value);
    }

    ParagraphProps() {
        super();
        // spacingMode starts at 2 and dropCapDistance at 0 until a style sets them.
        this.spacingMode = 2;
        this.dropCapDistance = 0;
        this.ignoreFlag = false;
    }
}
