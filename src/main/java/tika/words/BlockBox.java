/*
 * Holds the layout state of one element's box as BoxContext stacks it: four edges that feed the
 * accumulated sums, top and bottom modes that child boxes copy into their own edge kinds,
 * whitespace, wrapping and cell-layout flags, and a pending-break flag that closeElement checks.
 * Only the two modes and the pending-break flag change after construction.
 */
package tika.words;

final class BlockBox {
    private boolean pendingBreak;
    /**
     * Shared fallback edge with zero length, kind 1 and auto set; the default constructor uses it
     * for all four sides, and getEdge returns it for any index outside 0 to 3.
     */
    private static BoxEdge defaultEdge = new BoxEdge(
            LengthValue.ZERO, 1, true);
    /**
     * Both modes start at 1; BoxContext reads them when building a child and passes them in as
     * that child's top or bottom edge kind.
     */
    private int topMode;
    private int bottomMode;
    private boolean leadingSpace;
    private boolean trailingSpace;
    private boolean collapsible;
    private BoxEdge leftEdge;
    private BoxEdge rightEdge;
    private BoxEdge topEdge;
    private BoxEdge bottomEdge;
    private boolean wrapping;
    private boolean cellLayout;

    /**
     * Base box settings: no leading or trailing space, collapsible, not wrapping, cell layout on.
     */
    BlockBox() {
        this(defaultEdge, defaultEdge, defaultEdge, defaultEdge, false, false,
                true, false, true);
    }

    BlockBox(BoxEdge leftEdge,
            BoxEdge rightEdge, BoxEdge topEdge,
            BoxEdge bottomEdge, boolean leadingSpace, boolean trailingSpace,
            boolean collapsible, boolean wrapping, boolean cellLayout) {
        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;
        this.topEdge = topEdge;
        this.bottomEdge = bottomEdge;
        topMode = 1;
        bottomMode = 1;
        this.leadingSpace = leadingSpace;
        this.trailingSpace = trailingSpace;
        this.collapsible = collapsible;
        this.wrapping = wrapping;
        this.cellLayout = cellLayout;
    }

    final int getTopMode() {
        return topMode;
    }

    final void setTopMode(int mode) {
        topMode = mode;
    }

    final int getBottomMode() {
        return bottomMode;
    }

    final void setBottomMode(int mode) {
        bottomMode = mode;
    }

    final boolean isCollapsible() {
        return collapsible;
    }

    final boolean isLeadingSpace() {
        return leadingSpace;
    }

    final boolean isTrailingSpace() {
        return trailingSpace;
    }

    final boolean isWrapping() {
        return wrapping;
    }

    final boolean isCellLayout() {
        return cellLayout;
    }

    final boolean isPendingBreak() {
        return pendingBreak;
    }

    final void setPendingBreak(boolean flag) {
        pendingBreak = flag;
    }

    /**
     * Index order is left 0, right 1, top 2, bottom 3, the same edgeIndex values
     * BoxContext.accumulate passes.
     */
    final BoxEdge getEdge(int index) {
        switch (index) {
        case 0:
            return leftEdge;
        case 1:
            return rightEdge;
        case 2:
            return topEdge;
        case 3:
            return bottomEdge;
        default:
            return defaultEdge;
        }
    }
}
