/*
 * Snapshots six integer insets and bevel sizes from fixed indices of a solved constraint graph at
 * construction; nothing assigns them afterwards, and equality and hashing cover all six.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class InsetValues {

    public InsetValues(ConstraintGraph graph) {
        insetLeft = readAtLeastOne(graph.getIndexed(22));
        insetTop = readAtLeastOne(graph.getIndexed(27));
        insetRight = readInt(graph.getIndexed(20));
        insetBottom = readInt(graph.getIndexed(25));
        bevelWidth = readInt(graph.getIndexed(33));
        bevelHeight = readInt(graph.getIndexed(6));
    }

    private static int readAtLeastOne(SolverVariable variable) {
        double v = variable.getValue();
        // Truncates values above 1 and floors everything else at 1, so 7.9 gives 7 while 0.4,
        // negatives and exactly 1 give 1.
        return v > 1 ? (int) v : 1;
    }

    private static int readInt(SolverVariable variable) {
        // Unlike the left and top insets, these values get no lower bound here.
        return com.drarorel.tika.asp.words.internal.NodeUtils.toInt(variable.getValue());
    }

    private boolean matches(InsetValues insetValues) {
        return insetLeft == insetValues.insetLeft
                && insetTop == insetValues.insetTop
                && insetRight == insetValues.insetRight
                && insetBottom == insetValues.insetBottom
                && bevelWidth == insetValues.bevelWidth
                && bevelHeight == insetValues.bevelHeight;
    }

    @Override
    public final boolean equals(Object other) {
        if (com.drarorel.tika.asp.words.internal.NodeUtils.refEquals(null, other))
            return false;
        if (NodeUtils.refEquals(this, other))
            return true;
        // The class is final, so this rejects only objects of other types before the cast.
        if (other.getClass() != getClass())
            return false;
        return matches((InsetValues) other);
    }

    @Override
    public final int hashCode() {
        int v = insetLeft;
        // Multiplication binds tighter than XOR, so each step is (v * 397) ^ next; insetLeft 1 and
        // insetTop 2 give 397 ^ 2 = 399, and larger values wrap silently on int overflow.
        v = v * 397 ^ insetTop;
        v = v * 397 ^ insetRight;
        v = v * 397 ^ insetBottom;
        v = v * 397 ^ bevelWidth;
        v = v * 397 ^ bevelHeight;
        return v;
    }

    private int insetLeft,
            insetTop,
            insetRight,
            insetBottom,
            bevelWidth,
            bevelHeight;

    public final int getInsetLeft() {
        return insetLeft;
    }

    public final int getInsetTop() {
        return insetTop;
    }

    public final int getInsetRight() {
        return insetRight;
    }

    public final int getInsetBottom() {
        return insetBottom;
    }

    public final int getBevelWidth() {
        return bevelWidth;
    }

    public final int getBevelHeight() {
        return bevelHeight;
    }

}
