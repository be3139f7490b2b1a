package com.drarorel.tika.asp.words;

/**
 * Row of kind 8 holding Container cells between firstCell and lastCell.
 */
final class RowBox extends NodeChain {
    @Override
    final int getKind() { return 8; }

    @Override
    final DocumentNode getFirstChild() { return this.firstCell; }
    @Override
    final void setFirstChild(DocumentNode start) { this.firstCell = start; }
    @Override
    final DocumentNode getLastChild() { return this.lastCell; }
    @Override
    final void setLastChild(DocumentNode end) { this.lastCell = end; }
    @Override
    final BlockPart insertChild(DocumentNode object) throws Exception {
        BlockPart frag = null;

        object.getOwnerNode();

        if (8 == object.getType()) {
            return ((Binding)this.getOwnerNode()).insertChild(object);
        }
        if (null == this.firstCell) {
            this.insertCellBetween(null, null, new BoxLayout(), true);
            frag = (BlockPart) this.firstCell;
        }
        else if (this.firstCell == this.lastCell) {
            frag = (BlockPart) this.firstCell;
        }
        else {
            DocumentNode part = object.getOwnerNode().findPrevWithContent(object);
            if (null != object.previousInChain() && null != part) {
                return part.getContainer();
            }
            object.getOwnerNode().getOwnerNode();
            frag = (BlockPart) this.firstCell;
        }
        return frag;
    }
    /**
     * The copy shares the same properties object but holds no cells.
     */
    @Override
    final LayoutNode3 copy() throws Exception {
        RowBox clone = new RowBox();
        clone.setOwner2(this.getOwner2());
        return clone;
    }

    final BoxLayout getFirstCell() { return (BoxLayout) this.firstCell; }
    final BoxLayout getLastCell() { return (BoxLayout) this.lastCell; }
    final RowProperties3 getRowProperties() { return (RowProperties3) super.getOwner2(); }
    /**
     * The flag is set to 1 before recursing into the next row. Rows that cannot split stay true.
     * Others need a mergeable next row and every cell at position type 2 or 3. The cache is never
     * reset here.
     */
    final boolean isMergeableRow() {
        if (0 == this.tagFlags) {
            this.tagFlags = 1;
            if (!this.getRowProperties().isCantSplit()) {
                if (!this.isLastNode() && ((RowBox)this.getNextNode()).isMergeableRow()) {
                    for (TableCellBox cell = (TableCellBox)this.getHead(); !cell.isFirstNode(); cell = (TableCellBox)cell.getPrevNode()) {
                        if (3 != cell.getMergeType() && 2 != cell.getMergeType()) {
                            this.tagFlags = -1;
                            break;
                        }
                    }
                }
                else this.tagFlags = -1;
            }
        }
        return this.tagFlags == 1 ? true : false;
    }
    /**
     * Example: top margin 1, point 4, two cells of 2 columns: 3 becomes 1, then -1, so the second
     * cell is returned. A negative position or one past the end gives null. The cell with no
     * previous node is never returned.
     */
    final TableCellBox findCellAt(int point) {
        int position = point - this.getRowProperties().getTopMargin();
        if (position < 0) return null;
        for (TableCellBox cell = (TableCellBox)this.getHead(); cell != null && cell.getPrevNode() != null; cell = (TableCellBox)cell.getPrevNode()) {
            if ((position -= ((IndentProps)cell.getOwner2()).getColumnsCount()) < 0) return cell;
        }
        return null;
    }
    final boolean hasFixedLayout()   {
        return ((Binding)this.getOwnerNode()).getFlags().isSpecial();
    }

    final int sumColumnSizes() throws Exception {
        int inches = 0;
        // Sums getHeight over the chained cells; an empty row gives 0.
        for (DocumentNode frag = this.firstCell; null != frag; frag = frag.nextInChain()) {
            inches += frag.getHeight();
        }
        return inches;
    }

    final boolean isMarked()   { return this.marked; }
    final void setMarked(boolean marked)   { this.marked = true; }
    final CharCursor getFirstMarker()   {
        this.getTail();

        return ((TableCellBox) this.getTail()).getCellFormat();
    }

    final int getWidthFromProperties()   {
        // Fixed-layout tables read the top margin, others the bottom margin.
        return ((Binding)this.getOwnerNode()).getFlags().isSpecial() ? this.getRowProperties().getTopMargin() : this.getRowProperties().getBottomMargin();
    }


    private short tagFlags;  // cached isMergeableRow: 0 not computed, 1 true, -1 false
    private boolean marked;

    private DocumentNode firstCell;
    private DocumentNode lastCell;
}
