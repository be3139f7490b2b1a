/*
 * Computes where a list paragraph's label and its following text sit, in points. The label starts
 * from the sum of the left and first-line indents. Its width is the label picture's width scaled
 * to the label font when there is one, otherwise the measured label string. The level's alignment
 * places the label relative to that start, and the trailing character decides where the text
 * begins. forParagraphLevel does all of this and fills a new instance, which only exposes the
 * results.
 */
package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.SizedFont;

/**
 * Stores positions of list label items.
 */
final class ListLabelMetrics {
    private ListLabelMetrics(Paragraph paragraph) {
        this.paragraph = paragraph;
    }

    final double measureString(String text) {
        return measureText(paragraph, text);
    }

    /**
     * Expected left indent size of the list label.
     */
    final double getLeftIndent() {
        return leftIndent;
    }

    /**
     * Expected position of the list label.
     */
    final double getLabelPosition() {
        return labelPosition;
    }

    /**
     * Expected position of the text.
     */
    final double getTabPosition() {
        return tabPosition;
    }

    /**
     * Expected width of the label area.
     */
    final double getLabelWidth() {
        return labelWidth;
    }

    /**
     * True when the label width comes from a picture bullet.
     */
    final boolean isLabelText() {
        return labelIsText;
    }

    /**
     * Distance from the end of the label to the tab position.
     */
    final double getTabExtra() {
        return tabExtra;
    }

    static ListLabelMetrics forParagraph(Paragraph paragraph) {
        return forParagraphLevel(paragraph, 1);
    }

    /**
     * baseline is passed both to the override-based label info lookup and to the tab stop lookup.
     */
    static ListLabelMetrics forParagraphLevel(Paragraph paragraph, int baseline) {
        ListLabelInfo info = ListLabelInfo.forOverrides(paragraph, paragraph.getOverrideProps(3),
            paragraph.getOverrideProps(19), baseline);
        info.isListItem();
        double firstLineIndent = info.getFirstLineIndent();
        double leftIndent = info.getLeftIndent();
        double labelWidth = measureLabelWidth(info);
        double labelStringWidth = labelWidth;
        // A zero picture width means no usable picture, so the label string is measured in the
        // paragraph's label font instead.
        if (MathUtil.isZero(labelWidth)) {
            labelStringWidth = measureText(paragraph, info.getLabelString());
        }
        double labelRightEdge;
        // Alignment 0 puts the right edge one full width after the start, 1 half a width, and 2 at
        // the start; any other value throws. For a 20pt label starting at 36, the right edge is
        // 56, 46 or 36, giving label positions 36, 26 or 16.
        switch (info.getListLevel().getAlignment()) {
            case 0:
                labelRightEdge = labelStringWidth;
                break;
            case 1:
                labelRightEdge = labelStringWidth / 2;
                break;
            case 2:
                labelRightEdge = 0;
                break;
            default:
                throw new IllegalArgumentException();
        }
        double labelPosition = leftIndent + firstLineIndent;
        labelRightEdge += labelPosition;
        double tabPosition;
        switch (info.getTrailingCharacter()) {
            case 0:
                // The text goes to the first returned tab stop at or beyond the label's right
                // edge; with no such stop, it falls back to the left indent.
                TabStopInfo[] tabPositions = NodeUtils.getTabStops(paragraph, true, baseline);
                tabPosition = leftIndent;
                for (TabStopInfo tab : tabPositions) {
                    if (tab.getPosition() >= labelRightEdge) {
                        tabPosition = tab.getPosition();
                        break;
                    }
                }
                break;
            case 1:
                // The text starts one space past the label, measured in the label font.
                tabPosition = labelRightEdge + measureText(paragraph, " ");
                break;
            case 2:
                tabPosition = labelRightEdge;
                break;
            default:
                // Trailing character 2 and any unknown value put the text directly after the
                // label.
                tabPosition = labelRightEdge;
                break;
        }
        ListLabelMetrics result = new ListLabelMetrics(paragraph);
        result.leftIndent = leftIndent;
        result.tabPosition = tabPosition;
        result.labelPosition = labelRightEdge - labelStringWidth;
        // The gap between label end and text start; it is zero for the no-gap cases.
        result.tabExtra = tabPosition - labelRightEdge;
        result.labelWidth = labelStringWidth;
        // True exactly when the width came from a picture shape, not from measuring text.
        result.labelIsText = !MathUtil.isZero(labelWidth);
        return result;
    }

    private static double measureText(Paragraph paragraph, String text) {
        paragraph.getListLabel();
        Font font = paragraph.getListLabel().getFont();
        // A zero or negative font size falls back to 10 points before the font is sized.
        double fontSize = font.getSize() > 0.0 ? font.getSize() : 10.0;
        SizedFont sizeFont = paragraph.getDocument().getDocumentProperties().getSizedFont(font.getName(),
            (float) fontSize, font.getStyleBits());
        return sizeFont.measureTextPoints(text);
    }

    private static double measureLabelWidth(ListLabelInfo info) {
        ShapeBase shape = info.getShape();
        Font listFont = info.getLabelFont();
        double fontSize = listFont.getSize();
        // With no shape or a non-positive size this returns 0, which makes forParagraphLevel
        // measure the string.
        if (shape == null || !(fontSize > 0)) {
            return 0;
        }
        float fontSizeFloat = (float) fontSize;
        Shape cast = (Shape) shape;
        // Width is kept in the low 32 bits of the packed size.
        long packedSize = shape.getSizeInPoints().toPacked();
        // The picture is scaled so its height matches the label font size. For example, a 20x10
        // picture with a 12pt font scales by 1.2, giving a width of 24.
        float scale = fontSizeFloat / PackedFloatPair.getHeight(packedSize);
        return Float.intBitsToFloat((int) packedSize) * scale;
    }

    private Paragraph paragraph;
    private double leftIndent;
    private double labelPosition;
    private double tabExtra;
    private double tabPosition;
    private double labelWidth;
    private boolean labelIsText;
}
