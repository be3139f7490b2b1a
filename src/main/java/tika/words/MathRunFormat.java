/*
 * Mutable holder of paragraph and run formatting values, each with a default, plain accessors, and
 * copying through Object.clone. hasNonDefaultValues compares every field against its initializer,
 * so a fresh instance reports false and any changed setting reports true. Setters store values as
 * given, with two exceptions: alignment and vertical alignment reject -1, and the font name
 * changes only when StringUtil.isValid accepts the new value.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class MathRunFormat implements Cloneable {
    private int spacingBefore = 0;
    private int spacingAfter = 0;
    /**
     * hasNonDefaultValues hard-codes these initial values, so changing a default here needs the
     * same change there.
     */
    private int lineRule = 1;
    private boolean keepNext = true;
    private int alignment = 0;
    private int indentLeft = 0;
    private int indentRight = 0;
    private int firstLine = 0;
    private int tabCount = 0;
    private String fontName = "";
    private int verticalAlign = 1;
    private int spacingExtra = 0;
    private int lineCount = 0;
    private boolean bold = false;
    private int pageWidth = 1440;
    private boolean italic = false;

    /**
     * Field-by-field clone; every field is a primitive or an immutable String, so the copy shares
     * no mutable state with the original.
     */
    final MathRunFormat copy() {
        return (MathRunFormat)this.memberwiseClone();
    }

    final boolean hasNonDefaultValues() {
        // An empty font name counts as default; for example, setting only bold to true makes this
        // return true.
        return this.spacingBefore != 0 || this.spacingAfter != 0 || this.lineRule != 1 || !this.keepNext || this.alignment != 0 || this.indentLeft != 0 || this.indentRight != 0 || this.firstLine != 0 || this.tabCount != 0 || !"".equals(this.fontName) || this.verticalAlign != 1 || this.spacingExtra != 0 || this.lineCount != 0 || this.bold || this.pageWidth != 1440 || this.italic;
    }

    final int getSpacingBefore() {
        return this.spacingBefore;
    }

    final void setSpacingBefore(int value) {
        this.spacingBefore = value;
    }

    final int getSpacingAfter() {
        return this.spacingAfter;
    }

    final void setSpacingAfter(int value) {
        this.spacingAfter = value;
    }

    final int getLineRule() {
        return this.lineRule;
    }

    final void setLineRule(int value) {
        this.lineRule = value;
    }

    final boolean isKeepNext() {
        return this.keepNext;
    }

    final void setKeepNext(boolean value) {
        this.keepNext = value;
    }

    final int getIndentLeft() {
        return this.indentLeft;
    }

    final void setIndentLeft(int value) {
        this.indentLeft = value;
    }

    final int getIndentRight() {
        return this.indentRight;
    }

    final void setIndentRight(int value) {
        this.indentRight = value;
    }

    final int getAlignment() {
        return this.alignment;
    }

    final void setAlignment(int value) {
        // Only -1 throws; any other int, including values no caller expects, is stored unchecked.
        if (value == -1) {
            throw new IllegalArgumentException("This enum value is not allowed.");
        } else {
            this.alignment = value;
        }
    }

    final int getTabCount() {
        return this.tabCount;
    }

    final void setTabCount(int value) {
        this.tabCount = value;
    }

    final int getFirstLine() {
        return this.firstLine;
    }

    final void setFirstLine(int value) {
        this.firstLine = value;
    }

    final String getFontName() {
        return this.fontName;
    }

    final void setFontName(String value) {
        // An invalid name is silently ignored, keeping the previous value rather than clearing it.
        if (StringUtil.isValid(value)) {
            this.fontName = value;
        }

    }

    final int getVerticalAlign() {
        return this.verticalAlign;
    }

    final void setVerticalAlign(int value) {
        if (value == -1) {
            throw new IllegalArgumentException("This enum value is not allowed.");
        } else {
            this.verticalAlign = value;
        }
    }

    final int getSpacingExtra() {
        return this.spacingExtra;
    }

    final void setSpacingExtra(int value) {
        this.spacingExtra = value;
    }

    final int getLineCount() {
        return this.lineCount;
    }

    final void setLineCount(int value) {
        this.lineCount = value;
    }

    final boolean isBold() {
        return this.bold;
    }

    final void setBold(boolean value) {
        this.bold = value;
    }

    final int getPageWidth() {
        return this.pageWidth;
    }

    final void setPageWidth(int value) {
        this.pageWidth = value;
    }

    final boolean isItalic() {
        return this.italic;
    }

    final void setItalic(boolean value) {
        this.italic = value;
    }

    private Object memberwiseClone() {
        // The class implements Cloneable, so this catch cannot trigger in practice; it only
        // satisfies the checked exception.
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
