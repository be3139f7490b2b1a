/*
 * Computes the vertical metrics of one container's piece of a table row, meaning the space above
 * and below the cell content. It derives them from the row's and cells' borders and margins. Two
 * lazy passes fill the cached fields: computeColumnMetrics on the first getPosition call and
 * computeRowMetrics through ensureMetrics. getMinWidth then adds the tallest cell part to
 * getPosition and getCombinedExtent, and getMaxWidth raises the laid-out height to that minimum.
 * getPosition also reads the previous part's getBaseline, so parts of one row chain their offsets.
 * The sibling walks (getLastSibling, getLinkedLine) link parts of the same row or table across
 * containers.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout part of type 8: the piece of a table row (its owner, a RowBox) that lies in one
 * container. Its children are the row's cell parts (ResizableEntity); the row's cells
 * (TableCellBox) run from the owner's head through getPrev(). Row metric fields start at
 * Integer.MIN_VALUE, meaning "not computed", and are filled on first use.
 */
class BoxLayout extends ElementNode {
    @Override
    final int getPartType() { return 8; }

    /**
     * A null owner gives null, which isContinued and isAtEnd treat as false. An owner of another
     * type throws ClassCastException.
     */
    private RowBox getRow() {
        return (RowBox) getOwner();
    }

    /**
     * Stops at the first sibling whose container is not this part, so only this part's leading run
     * of children counts.
     */
    final int getChildCount() {
        int count = 0;
        for (DocumentPart child = getFirstChild(); child != null && child.getContainer() == this; child = child.getNextSibling()) {
            count++;
        }
        return count;
    }

    /**
     * True when none of the cell parts holds anything.
     */
    final boolean hasNoContent() {
        for (DocumentPart child = getFirstChild(); child != null && child.getContainer() == this; child = child.getNextSibling()) {
            if (!((ContainerNode) child).isEmpty()) return false;
        }
        return true;
    }

    /**
     * The last of the consecutive row parts of the same table that follow this one, or this when
     * none follows.
     */
    final BoxLayout getLastSibling() {
        // Example: with parts A, B and C of one table in sequence, followed by D of another table,
        // A returns C.
        BoxLayout last = this;
        for (BoxLayout next = last.findMergeNext(); next != null; next = last.findMergeNext()) {
            last = next;
        }
        return last;
    }

    /**
     * Both owners must be non-null. Parts match when their rows share the same owner.
     */
    private BoxLayout findMergeNext() {
        DocumentPart next = getNextSibling();
        if (!(next instanceof BoxLayout)) return null;
        if (next.getOwner() == null || getOwner() == null) return null;
        if (next.getOwner().getOwner() != getOwner().getOwner()) return null;
        return (BoxLayout) next;
    }

    /**
     * The preceding part of the same row when the row continues from an earlier container, or
     * null.
     */
    final BoxLayout getLinkedLine() {
        if (!isContinued()) return null;
        ElementNode prev = getPreviousNode();
        // The previous node counts only if it is a BoxLayout of the very same row.
        return prev instanceof BoxLayout && prev.getOwner() == getOwner() ? (BoxLayout) prev : null;
    }

    /**
     * True when this is not the first part of its row, so the row was split before it.
     */
    final boolean isContinued() {
        return getRow() != null && getRow().getFirstCell() != this;
    }

    /**
     * True when this is the last part of its row.
     */
    final boolean isAtEnd() {
        return getRow() != null && getRow().getLastCell() == this;
    }

    final boolean isFloating() {
        return getRow().getRunProps().isFloating();
    }

    /**
     * True for the first part of the table's first row.
     */
    final boolean isFirstChildOfTrack() {
        return this == ((RowBox) ((Column) getRow().getOwner()).getHead()).getFirstCell();
    }

    /**
     * True when the part starts its container or starts the table: its top border is drawn as an
     * outer edge.
     */
    final boolean hasVerticalContent() {
        return isContainerHead() || isFirstChildOfTrack();
    }

    /**
     * True when the part ends its container or ends the table: its bottom border is drawn as an
     * outer edge.
     */
    final boolean isSplitAtEnd() {
        return isContainerTail() || getRow().isLast();
    }

    /**
     * True when space is left between this part and the row above: the part starts its container,
     * the table keeps spacing between rows and the row does not merge with the next.
     */
    final boolean isSplitCandidate() {
        return isContainerHead() && !getRow().isLast()
                && getRow().getProperties().getCellSpacing() > 0
                && !getRow().isMergeableRow();
    }

    /**
     * Offset of the cells' content from the part's top: the widest top border and margin among the
     * row's cells, or the bottom of the part above when that reaches lower.
     */
    final int getPosition() {
        // baseExtent and alignment are always set together, so checking one of them covers both.
        if (Integer.MIN_VALUE == this.baseExtent) {
            computeColumnMetrics();
        }
        if (hasVerticalContent()) {
            return this.alignment;
        }
        // Example: baseExtent 130 with the part above reporting a baseline of 150 gives 150, so
        // the content clears the border above.
        DocumentPart prev = getPrevSibling();
        if (prev instanceof BoxLayout) {
            return Math.max(this.baseExtent, ((BoxLayout) prev).getBaseline());
        }
        return this.baseExtent;
    }

    /**
     * Space below the cells' content: the widest bottom border and margin among the row's cells.
     */
    final int getCombinedExtent() {
        ensureMetrics();
        // An outer edge uses the inner-border metrics (trailExtent); an inner edge uses the
        // outer-border ones (descent). getBaseline makes the same choice.
        return isSplitAtEnd() ? this.trailExtent : this.descent;
    }

    private int getBaseline() {
        ensureMetrics();
        return isSplitAtEnd() ? this.headSize : this.ascent;
    }

    /**
     * Smallest height of the part: its tallest cell part plus the space above and below the
     * content.
     */
    final int getMinWidth() throws Exception {
        // A part without children contributes 0 here, so its height is just the space above and
        // below.
        int tallest = 0;
        for (DocumentPart child = getFirstChild(); child != null && child.getContainer() == this; child = child.getNextSibling()) {
            tallest = Math.max(tallest, child.getBoundHeight());
        }
        // Example: tallest child 500, position 130 and extent 100 give 730.
        return tallest + getPosition() + getCombinedExtent();
    }

    /**
     * Height the part takes: its laid out height, never less than its smallest height.
     */
    final int getMaxWidth() throws Exception {
        int height = getHeight();
        int min = getMinWidth();
        // Integer.MIN_VALUE means not laid out yet, so the minimum is used. Height 700 against a
        // minimum of 730 gives 730.
        return height == Integer.MIN_VALUE ? min : Math.max(height, min);
    }

    private void ensureMetrics() {
        // computeRowMetrics sets all four row fields at once, so checking ascent alone is enough.
        if (Integer.MIN_VALUE == this.ascent) {
            computeRowMetrics();
        }
    }

    /**
     * The top border of a cell replaces the row's when the cell sets one. baseExtent uses the
     * row's inside border (4), alignment the row's top border (3). Example: margin 100 with row
     * sides 3 = 20 and 4 = 30 gives baseExtent 130 and alignment 120.
     */
    private void computeColumnMetrics() {
        this.baseExtent = 0;
        this.alignment = 0;
        Borders rowBorders = getRow().getProperties().getBorders();
        int outerDefault = rowBorders.getBorder(3).measureExtent();
        int innerDefault = rowBorders.getBorder(4).measureExtent();
        // Walks from the row's head through getPrev. The walk stops at null or at the cell whose
        // isFirst holds, and that cell is not measured. With no cells, both values stay 0.
        for (TableCellBox cell = (TableCellBox) getRow().getHead(); null != cell && !cell.isFirst(); cell = (TableCellBox) cell.getPrev()) {
            LayoutCellFormat format = (LayoutCellFormat) cell.getFrameProps();
            int inner = innerDefault;
            int outer = outerDefault;
            BorderStyle border = format.getBorders().getBorder(3);
            if (null != border && border.isVisible()) {
                inner = border.measureExtent();
                outer = inner;
            }
            this.baseExtent = Math.max(this.baseExtent, format.getTopMargin() + inner);
            this.alignment = Math.max(this.alignment, format.getTopMargin() + outer);
        }
    }

    /**
     * headSize and ascent take the largest bottom border (inside and outer); trailExtent and
     * descent take the largest margin-plus-border minus those, never below 0. When a cell of the
     * row is vertically merged, the row's outer border stays if it is wider than the cell's.
     */
    private void computeRowMetrics() {
        this.descent = 0;
        this.ascent = 0;
        this.trailExtent = 0;
        this.headSize = 0;
        int top = 0;
        int last = 0;
        Borders rowBorders = getRow().getProperties().getBorders();
        int upper = rowBorders.getBorder(0).measureExtent();
        int bottom = rowBorders.getBorder(4).measureExtent();
        boolean merged = hasSpanningCell();
        // Example: bottom margin 100, row sides 0 = 20 and 4 = 30, and no visible cell border.
        // This gives headSize 20, ascent 30, trailExtent 100 and descent 100. With a visible cell
        // border of 10 in a merged row, outer stays 30 and inner becomes 10.
        for (TableCellBox cell = (TableCellBox) getRow().getHead(); null != cell && !cell.isFirst(); cell = (TableCellBox) cell.getPrev()) {
            LayoutCellFormat format = (LayoutCellFormat) cell.getFrameProps();
            BorderStyle border = format.getBorders().getBorder(0);
            int outer = bottom;
            int inner = upper;
            if (null != border && border.isVisible()) {
                int segment = border.measureExtent();
                outer = merged ? Math.max(segment, outer) : segment;
                inner = segment;
            }
            top = Math.max(top, format.getBottomMargin() + inner);
            last = Math.max(last, format.getBottomMargin() + outer);
            this.headSize = Math.max(this.headSize, inner);
            this.ascent = Math.max(this.ascent, outer);
        }
        this.trailExtent = Math.max(0, top - this.headSize);
        this.descent = Math.max(0, last - this.ascent);
    }

    private boolean hasSpanningCell() {
        for (TableCellBox cell = (TableCellBox) getRow().getHead(); null != cell && !cell.isFirst(); cell = (TableCellBox) cell.getPrev()) {
            // Any non-zero edge state counts as spanning, and the walk stops at the first such
            // cell.
            if (0 != cell.getEdgeState()) return true;
        }
        return false;
    }

    /**
     * Integer.MIN_VALUE marks a field as not computed. Nothing in this class resets the fields
     * once they are filled.
     */
    private int baseExtent = Integer.MIN_VALUE;
    private int alignment = Integer.MIN_VALUE;
    private int descent = Integer.MIN_VALUE;
    private int ascent = Integer.MIN_VALUE;
    private int trailExtent = Integer.MIN_VALUE;
    private int headSize = Integer.MIN_VALUE;
}
