/*
 * A table row in the layout tree. TableCellBox cells are reached from getHead by following
 * getPrev. A separate child chain from firstChild to lastChild holds BoxLayout containers, which
 * getHandler hands out to document parts. Row formatting is the frame properties read as
 * LayoutRowFormat, and the end-of-row marker comes from the tail cell. The owner is cast to Column
 * for table-wide answers. isMergeableRow caches its answer per row and asks each following row in
 * turn.
 */
package com.drarorel.tika.asp.words;

/**
 * Row node of type 8. Its cells (TableCellBox) are chained between head and tail; its layout
 * content runs from firstChild to lastChild, which are BoxLayout entities.
 */
final class RowBox extends LinkedNodeList {
    @Override
    final int getType() {
        return 8;
    }

    @Override
    final DocumentPart getFirstChild() {
        return this.firstChild;
    }

    @Override
    final void setFirstChild(DocumentPart value) {
        this.firstChild = value;
    }

    @Override
    final DocumentPart getLastChild() {
        return this.lastChild;
    }

    @Override
    final void setLastChild(DocumentPart value) {
        this.lastChild = value;
    }

    @Override
    final ContainerNode getHandler(DocumentPart master) throws Exception {
        master.getContainer();
        // A part of the row's own type is resolved by the table that holds this row.
        if (8 == master.getPartType()) {
            // The owner must be a Column; any other owner makes this cast throw
            // ClassCastException.
            return ((Column) getOwner()).getHandler(master);
        }
        if (null == this.firstChild) {
            // An empty row gets a new BoxLayout as its only child, so a container is always
            // returned.
            insertNode(null, null, new BoxLayout(), true);
            return (ContainerNode) this.firstChild;
        }
        // With a single child there is nothing to choose, so the backward walk is skipped.
        if (this.firstChild == this.lastChild) {
            return (ContainerNode) this.firstChild;
        }
        // Walk back to the nearest preceding node inside this row that already has a container;
        // with none found, the first child is used.
        DocumentPart prev = master;
        // The walk stops at the first node that TableCellBox.containsNode places outside this row,
        // or at the start of the chain. Nodes without a container are passed over.
        while ((prev = ((ElementNode) prev).getPreviousNode()) != null && TableCellBox.containsNode(this, prev)) {
            if (null == prev.getContainer()) {
                continue;
            }
            return prev.getContainer();
        }
        return (ContainerNode) this.firstChild;
    }

    /**
     * The copy shares the same properties object but holds no cells.
     */
    @Override
    final LayoutTreeNode copy() throws Exception {
        RowBox clone = new RowBox();
        clone.setFrameProps(getFrameProps());
        return clone;
    }

    final BoxLayout getFirstCell() {
        // These return layout children, not cells. The cast requires every layout child to be a
        // BoxLayout.
        return (BoxLayout) this.firstChild;
    }

    final BoxLayout getLastCell() {
        return (BoxLayout) this.lastChild;
    }

    final LayoutRowFormat getProperties() {
        return (LayoutRowFormat) getFrameProps();
    }

    /**
     * The flag is set to 1 before recursing into the next row. Rows that cannot split stay true.
     * Others need a mergeable next row and every cell at edge state 2 or 3. The cache is never
     * reset here.
     */
    final boolean isMergeableRow() {
        // Example: rows A and B, with B last. If B is kept together, B is true, and A is true when
        // A's checked cells all have edge state 2 or 3. If B can split, B is false as the last
        // row, and A becomes false too.
        if (0 == this.mergeState) {
            this.mergeState = 1;
            if (!getProperties().isKeepTogether()) {
                if (!isLast() && ((RowBox) getNext()).isMergeableRow()) {
                    // The loop starts at the head and stops before the cell for which isFirst is
                    // true, so that cell's edge state is never checked.
                    for (TableCellBox cell = (TableCellBox) getHead(); !cell.isFirst(); cell = (TableCellBox) cell.getPrev()) {
                        if (3 != cell.getEdgeState() && 2 != cell.getEdgeState()) {
                            this.mergeState = -1;
                            break;
                        }
                    }
                } else {
                    this.mergeState = -1;
                }
            }
        }
        return this.mergeState == 1;
    }

    /**
     * Example: left indent 1, point 4, two cells of 2 columns: 3 becomes 1, then -1, so the second
     * cell is returned. A negative position or one past the end gives null. The cell with no
     * previous node is never returned.
     */
    final TableCellBox findItemAt(int point) {
        int position = point - getProperties().getLeftIndent();
        if (position < 0) {
            return null;
        }
        for (TableCellBox cell = (TableCellBox) getHead(); cell != null && cell.getPrev() != null; cell = (TableCellBox) cell.getPrev()) {
            if ((position -= ((LayoutCellFormat) cell.getFrameProps()).getColumnsCount()) < 0) {
                return cell;
            }
        }
        return null;
    }

    /**
     * A row kept together (it cannot split) is not splittable; isMergeableRow treats it the same.
     */
    final boolean isSplittable() {
        return !getProperties().isKeepTogether();
    }

    final boolean hasFixedLayout() {
        return ((Column) getOwner()).hasFixedLayout();
    }

    /**
     * Sums the heights of the layout children; an empty row gives 0.
     */
    final int getTotalWidth() throws Exception {
        int total = 0;
        for (DocumentPart part = this.firstChild; null != part; part = part.getNext()) {
            total += part.getHeight();
        }
        return total;
    }

    final boolean isMarked() {
        return this.marked;
    }

    final void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * The row formatting the row's end marker carries (floating position frame, grid).
     */
    final LayoutTableFormat getRunProps() {
        return getFirstMarker().getRunProps();
    }

    final BreakMarker getFirstMarker() {
        // The tail is cast to TableCellBox; the row's marker comes from that cell.
        return ((TableCellBox) getTail()).getCellProperties();
    }

    /**
     * Fixed-layout tables read the left indent, others the right indent.
     */
    final int getWidthFromProperties() {
        return hasFixedLayout() ? getProperties().getLeftIndent() : getProperties().getRightIndent();
    }

    /** Cached isMergeableRow: 0 not computed, 1 true, -1 false. */
    private short mergeState;
    /**
     * Changed only through setMarked; nothing in this class sets it on its own.
     */
    private boolean marked;

    /**
     * Head of the layout child chain. It stays null until a child is inserted, as getHandler does
     * for an empty row.
     */
    private DocumentPart firstChild;
    private DocumentPart lastChild;
}
