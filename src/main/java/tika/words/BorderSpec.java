/*
 * Keeps border settings for the four sides of an element: a width and a spacing per side, plus a
 * border group, a shadow, a highlight, a font name and a background color. getWidthForSide and
 * getSpaceForSide take a side by name and hand back the matching field. isBorderValid stores a
 * border in the group before it tests whether that border is visible.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

// Holds per-side border widths and spacings together with the border group.
abstract class BorderSpec {
    /**
     * Each instance builds its own BorderGroup here, and no setter replaces it, so getBorders
     * returns the same group for the life of the object.
     */
    protected BorderSpec() {
        borders = new BorderGroup();
    }

    final int getWidthForSide(String side) {
        // The name is turned into its position in SIDE_NAMES, so "left" selects case 1 and returns
        // leftWidth directly. Any index other than 0 to 3 reaches the default branch and throws.
        switch (SIDE_NAMES.indexOf(side)) {
            case 0:
                return getTopWidth();
            case 1:
                return leftWidth;
            case 2:
                return getBottomWidth();
            case 3:
                return rightWidth;
            default:
                throw new IllegalStateException(MessageFormatter.format("Unexpected side value '{0}'", side));
        }
    }

    final int getSpaceForSide(String side) {
        switch (SIDE_NAMES.indexOf(side)) {
            case 0:
                return getTopSpace();
            case 1:
                return getLeftSpace();
            case 2:
                return getBottomSpace();
            case 3:
                return getRightSpace();
            default:
                throw new IllegalStateException(MessageFormatter.format("Unexpected side value '{0}'", side));
        }
    }

    /**
     * Calling this has a side effect, because setBorder stores the border in the group first.
     * Since && short-circuits, visibility is checked only when setBorder returns true. In that
     * case border must be a Border, or the cast throws ClassCastException.
     */
    boolean isBorderValid(int side, Object border) {
        return getBorders().setBorder(side, border) && BorderGroup.isBorderVisible((Border) border);
    }

    final void setLeftWidth(int value) {
        leftWidth = value;
    }

    final void setRightWidth(int value) {
        rightWidth = value;
    }

    final int getTopWidth() {
        return topWidth;
    }

    final void setTopWidth(int value) {
        topWidth = value;
    }

    final int getBottomWidth() {
        return bottomWidth;
    }

    final void setBottomWidth(int value) {
        bottomWidth = value;
    }

    final int getTopSpace() {
        return topSpace;
    }

    final void setTopSpace(int value) {
        topSpace = value;
    }

    final int getLeftSpace() {
        return leftSpace;
    }

    final void setLeftSpace(int value) {
        leftSpace = value;
    }

    final int getBottomSpace() {
        return bottomSpace;
    }

    final void setBottomSpace(int value) {
        bottomSpace = value;
    }

    final int getRightSpace() {
        return rightSpace;
    }

    final void setRightSpace(int value) {
        rightSpace = value;
    }

    final BorderGroup getBorders() {
        return borders;
    }

    final RevisionInfo getShadow() {
        return shadow;
    }

    final void setShadow(RevisionInfo value) {
        shadow = value;
    }

    final String getHighlight() {
        return highlight;
    }

    final void setHighlight(String value) {
        highlight = value;
    }

    final String getFontName() {
        return fontName;
    }

    final void setFontName(String value) {
        fontName = value;
    }

    final String getBackgroundColor() {
        return backgroundColor;
    }

    final void setBackgroundColor(String value) {
        backgroundColor = value;
    }

    private BorderGroup borders;

    private String highlight;

    private String fontName;

    private String backgroundColor;

    /**
     * Every width and spacing starts at Integer.MIN_VALUE and keeps it until its setter runs. A
     * side that was never set therefore reads as Integer.MIN_VALUE through its getter or
     * getWidthForSide, not as 0.
     */
    private int leftWidth = Integer.MIN_VALUE;
    private int rightWidth = Integer.MIN_VALUE;
    private int topWidth = Integer.MIN_VALUE;
    private int bottomWidth = Integer.MIN_VALUE;
    private int topSpace = Integer.MIN_VALUE;
    private int leftSpace = Integer.MIN_VALUE;
    private int bottomSpace = Integer.MIN_VALUE;
    private int rightSpace = Integer.MIN_VALUE;

    private RevisionInfo shadow;

    /**
     * The case numbers in getWidthForSide and getSpaceForSide follow this order: 0 top, 1 left, 2
     * bottom, 3 right.
     */
    private static final KeywordTable SIDE_NAMES = new KeywordTable("top", "left", "bottom", "right");
}
