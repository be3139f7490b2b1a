package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;

/**
 * Indentation values of a paragraph derived from its list item metrics.
 */
final class ParagraphIndent {
    /**
     * Left document indent in points.
     */
    private double leftIndent;
    /**
     * Right document text offset
     */
    private double rightOffset;

    private boolean rightOffsetSet;
    /**
     * Hanging indentation of the first line.
     */
    private double hanging;

    private boolean hangingSet;

    private double textOffset;

    /**
     * Instances of this class can be created only through the use of
     * the static {@link ParagraphIndent#fromParagraph(Paragraph)} method.
     */
    private ParagraphIndent() {
    }

    /**
     * Left document indent in points.
     */
    final double getLeftIndent() {
        return leftIndent;
    }

    private void setLeftIndent(double value) {
        leftIndent = value;
        DoubleUtil.isZero(leftIndent);
    }

    /**
     * Left indent minus the label position and the label width.
     */
    public final double getTextOffset() {
        return textOffset;
    }

    /**
     * Hanging indentation of the first line.
     */
    final double getHanging() {
        return hanging;
    }

    private void setHanging(double value) {
        hanging = value;
        hangingSet = true;
    }

    final boolean hasHanging() {
        return hangingSet;
    }

    final double getRightOffset() {
        return rightOffset;
    }

    private void setRightOffset(double value) {
        rightOffset = value;
        rightOffsetSet = !DoubleUtil.isZero(rightOffset);
    }

    final boolean hasRightOffset() {
        return rightOffsetSet;
    }

    static ParagraphIndent fromParagraph(Paragraph paragraph) {
        ListItemMetrics metrics = ListItemMetrics.create(paragraph);
        ParagraphIndent indentInfo = new ParagraphIndent();

        indentInfo.setLeftIndent(metrics.getLeftIndent());
        // For example, left indent 36, label position 18 and label width 9 give a text offset of
        // 9. The result may be negative.
        indentInfo.textOffset = metrics.getLeftIndent() - metrics.getLabelPosition() - metrics.getLabelWidth();
        // Hanging is clamped at 0, so after fromParagraph hasHanging() is always true.
        indentInfo.setHanging(indentInfo.textOffset > 0 ? indentInfo.textOffset : 0);
        // Right offset is the tab position minus the left indent.
        indentInfo.setRightOffset(metrics.getTabPosition() - metrics.getLeftIndent());

        return indentInfo;
    }
}
