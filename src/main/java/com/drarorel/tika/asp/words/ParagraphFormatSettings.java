/*
 * Holds one paragraph's formatting values as mutable fields, each with a getter and a setter, and
 * each starting from a fixed initializer. copy makes a separate instance through memberwiseClone
 * and Object.clone. Every field is a primitive or an immutable String, so the copy shares nothing
 * that can change under it. isNonDefault compares every field with its initializer, so it must
 * change whenever a field or an initializer changes. Only three setters check their input:
 * alignment and outlineLevel throw on -1, and styleName ignores values that fail its check.
 */
package com.drarorel.tika.asp.words;

/**
 * Implementing Cloneable is what lets Object.clone succeed in memberwiseClone rather than throw
 * CloneNotSupportedException.
 */
final class ParagraphFormatSettings implements Cloneable {
    // Simply create a MemberwiseClone.
    final ParagraphFormatSettings copy() {
        // Object.clone copies each field. All fields are primitives or a String, and the class
        // implements Cloneable, so the catch below is never reached.
        return (ParagraphFormatSettings) memberwiseClone();
    }

    /**
     * A fresh instance returns false. For example, lineSpacing(1440) or outlineLevel(1) keep it
     * false, but lineSpacing(720), keepNext(false) or any non-empty style name make it true.
     */
    final boolean isNonDefault() {
        // True when any field differs from its initializer. A new field or a changed default must
        // be reflected here too. keepNext defaults to true, so false counts as non-default.
        return spacingBeforeValue != 0 || spacingAfterValue != 0 || lineRuleValue != 1 ||
                !keepNextValue || alignmentValue != 0 || leftIndentValue != 0 ||
                rightIndentValue != 0 || firstLineIndentValue != 0 || hangingIndentValue != 0 ||
                !"".equals(styleNameValue) || outlineLevelValue != 1 || keepLinesValue != 0 || widowControlValue != 0 ||
                pageBreakBeforeValue || lineSpacingValue != 1440 || suppressLineNumbersValue;
    }

    final int spacingBefore() {
        return spacingBeforeValue;
    }

    final void spacingBefore(int value) {
        spacingBeforeValue = value;
    }

    final int spacingAfter() {
        return spacingAfterValue;
    }

    final void spacingAfter(int value) {
        spacingAfterValue = value;
    }

    final int lineRule() {
        return lineRuleValue;
    }

    final void lineRule(int value) {
        lineRuleValue = value;
    }

    final boolean keepNext() {
        return keepNextValue;
    }

    final void keepNext(boolean value) {
        keepNextValue = value;
    }

    final int leftIndent() {
        return leftIndentValue;
    }

    final void leftIndent(int value) {
        leftIndentValue = value;
    }

    final int rightIndent() {
        return rightIndentValue;
    }

    final void rightIndent(int value) {
        rightIndentValue = value;
    }

    final int alignment() {
        return alignmentValue;
    }

    final void alignment(int value) {
        // Only -1 is rejected. Other values are stored without a range check.
        if (value == -1) {
            throw new IllegalArgumentException("This enum value is not allowed.");
        } else {
            alignmentValue = value;
        }
    }

    final int firstLineIndent() {
        return firstLineIndentValue;
    }

    final void firstLineIndent(int value) {
        firstLineIndentValue = value;
    }

    final int hangingIndent() {
        return hangingIndentValue;
    }

    final void hangingIndent(int value) {
        hangingIndentValue = value;
    }

    final String styleName() {
        return styleNameValue;
    }

    /**
     * Because rejected values are dropped, this setter cannot bring styleNameValue back to its
     * initial value once it has been set.
     */
    final void styleName(String value) {
        // Values that fail the check are ignored silently and the previous style name is kept.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(value)) {
            styleNameValue = value;
        }
    }

    final int outlineLevel() {
        return outlineLevelValue;
    }

    final void outlineLevel(int value) {
        // Only -1 is rejected. Any other level is stored as given.
        if (value == -1) {
            throw new IllegalArgumentException("This enum value is not allowed.");
        } else {
            outlineLevelValue = value;
        }
    }

    final int keepLines() {
        return keepLinesValue;
    }

    final void keepLines(int value) {
        keepLinesValue = value;
    }

    final int widowControl() {
        return widowControlValue;
    }

    final void widowControl(int value) {
        widowControlValue = value;
    }

    final boolean pageBreakBefore() {
        return pageBreakBeforeValue;
    }

    final void pageBreakBefore(boolean value) {
        pageBreakBeforeValue = value;
    }

    final int lineSpacing() {
        return lineSpacingValue;
    }

    final void lineSpacing(int value) {
        lineSpacingValue = value;
    }

    final boolean suppressLineNumbers() {
        return suppressLineNumbersValue;
    }

    final void suppressLineNumbers(boolean value) {
        suppressLineNumbersValue = value;
    }

    /**
     * These initializers are the defaults that isNonDefault tests against, so lineRule and
     * outlineLevel default to 1 rather than 0.
     */
    private int spacingBeforeValue = 0;
    private int spacingAfterValue = 0;
    private int lineRuleValue = 1;
    private boolean keepNextValue = true;
    private int alignmentValue = 0;
    private int leftIndentValue = 0;
    private int rightIndentValue = 0;
    private int firstLineIndentValue = 0;
    private int hangingIndentValue = 0;
    private String styleNameValue = "";
    private int outlineLevelValue = 1;
    private int keepLinesValue = 0;
    private int widowControlValue = 0;
    private boolean pageBreakBeforeValue = false;
    /**
     * Line spacing defaults to 1440, and isNonDefault compares against this value.
     */
    private int lineSpacingValue = 1440;
    private boolean suppressLineNumbersValue = false;

    /**
     * The checked CloneNotSupportedException is wrapped in the unchecked IllegalStateException, so
     * copy needs no throws clause.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
