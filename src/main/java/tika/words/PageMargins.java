/*
 * Reads six page margins from fixed vertex indices of a LayoutSolver when constructed and exposes
 * them through getters only. Left and top are floored at 1; right, bottom, header and footer get
 * no floor here. Equality requires the same runtime class and all six fields equal. The hash folds
 * the six fields together in declaration order.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class PageMargins {
    public PageMargins(
        final LayoutSolver result) {
        // Each margin is tied to one vertex index, so changing an index changes which solved value
        // feeds that margin.
        leftMargin = readPositiveInt(result.getVertex(22));
        topMargin = readPositiveInt(result.getVertex(27));
        rightMargin = readInt(result.getVertex(20));
        bottomMargin = readInt(result.getVertex(25));
        headerMargin = readInt(result.getVertex(33));
        footerMargin = readInt(result.getVertex(6));
    }

    private static int readPositiveInt(
        final LayoutVertex vertex) {
        // The int cast drops the fraction before the comparison, so 2.9 gives 2 and anything below
        // 2 gives 1.
        int value = (int)NodeUtils.readValue(vertex);
        if (value > 1)
            return value;
        return 1;
    }

    private static int readInt(
        final LayoutVertex vertex) {
        // No lower bound is applied, unlike readPositiveInt.
        return CollectionUtil.toInteger(NodeUtils.readValue(vertex));
    }

    private boolean fieldsEqual(
        final PageMargins obj) {
        return leftMargin == obj.leftMargin
                   && topMargin == obj.topMargin
                   && rightMargin == obj.rightMargin
                   && bottomMargin == obj.bottomMargin
                   && headerMargin == obj.headerMargin
                   && footerMargin == obj.footerMargin;
    }

    @Override
    public final boolean equals(
        final Object obj) {
        if (CollectionUtil.referenceEquals(null, obj))
            return false;
        if (CollectionUtil.referenceEquals(this, obj))
            return true;
        if (obj.getClass() != getClass())
            return false;
        return fieldsEqual((PageMargins)obj);
    }

    @Override
    public final int hashCode() {
        // Multiplication binds tighter than ^, so each step is (result * 397) ^ field. With left 1
        // and top 1 the second line gives 397 ^ 1 = 396. Overflow simply wraps.
        var result = leftMargin;
        result = result * 397 ^ topMargin;
        result = result * 397 ^ rightMargin;
        result = result * 397 ^ bottomMargin;
        result = result * 397 ^ headerMargin;
        result = result * 397 ^ footerMargin;
        return result;
    }

    public final int getLeftMargin() {
        return leftMargin;
    }

    public final int getTopMargin() {
        return topMargin;
    }

    public final int getRightMargin() {
        return rightMargin;
    }

    public final int getBottomMargin() {
        return bottomMargin;
    }

    public final int getHeaderMargin() {
        return headerMargin;
    }

    public final int getFooterMargin() {
        return footerMargin;
    }

    private int leftMargin;

    private int topMargin;

    private int rightMargin;

    private int bottomMargin;

    private int headerMargin;

    private int footerMargin;
}
