/*
 * Models one table cell in a layout tree. It keeps its first and last layout child cursors, links
 * to sibling cells, a lazily measured width, and ColumnSize metrics computed lazily from its
 * nested rows and TableRow children. Edits through update, insertBetween and removeNode drop the
 * metrics and report the cell to the owning table, so the next getMetrics call recomputes them.
 * Grid offsets, summed from the earlier cells in the parent row, let getPreviousRowCell and
 * getNextRowCell find the cell at the same offset in a neighbouring row.
 */
package tika.words;

class TableCellNode extends NodeChain
{
    @Override
    final int getLayoutType()
    {
        return 16;
    }

    @Override
    final Cursor getFirstChild()
    {
        return startChild;
    }

    @Override
    final void setFirstChild(Cursor value)
    {
        startChild = value;
    }

    @Override
    final Cursor getLastChild()
    {
        return endChild;
    }

    @Override
    final void setLastChild(Cursor value)
    {
        endChild = value;
    }

    @Override
    final void update(HashedValue value) throws Exception {
        // Metrics are invalidated only once the cell has a parent; a detached cell just takes the
        // new value.
        if (null != (ElementHolder) getParent())
        {
            invalidateMargins();
        }

        super.update(value);
    }

    final void resetProperties() throws Exception {
        // This calls super.update directly, so resetting to a copy of the owner's properties does
        // not invalidate metrics the way update does.
        super.update(IndentProps.copyOf((IndentProps) getOwner()));
    }

    @Override
    final CompositeLayoutEntity getLayout(Cursor node) throws Exception {
        node.getParent();
        ElementHolder ownerTable = (ElementHolder) getParent();

        // Nodes of part type 16, the same value this class returns as its layout type, are
        // resolved by the parent instead.
        if (16 == node.getPartType())
        {
            return ((ElementHolder) getParent()).getLayout(node);
        }

        // When there is no layout child yet, one ResizableEntity is inserted and returned.
        if (null == startChild)
        {
            LayoutNode2 refNode = null;
            insertNew(refNode, null, new ResizableEntity(), true);

            if (null != startChild)
            {
                Cursor lastChild = endChild;
            }

            return (CompositeLayoutEntity) startChild;
        }

        if (startChild == endChild)
        {
            return (CompositeLayoutEntity) startChild;
        }

        // Walks backward from the node while it stays inside this cell and returns the first
        // container found; if none is found, the first child is used.
        while ((node = ((LayoutNode2) node).getPrevious()) != null
                && isDescendantOf(this, node))
        {
            if (null == node.getContainer())
            {
                continue;
            }

            return node.getContainer();
        }

        return (CompositeLayoutEntity) startChild;
    }

    @Override
    final void remove() throws Exception {
        // Each pass depends on detachChild moving startChild on or clearing it, because the loop
        // ends only when startChild is null.
        while (null != startChild)
        {
            ((ResizableEntity) startChild).getFirstChild();

            CompositeLayoutEntity srcCell = startChild.getContainer();
            srcCell.removeChild(startChild, true);

            detachChild(startChild);
        }

        super.remove();
    }

    @Override
    final NodeWriter copy()
            throws Exception
    {
        // The copy shares the owner's properties but starts with no children, no siblings and no
        // cached sizes.
        TableCellNode cell = new TableCellNode();
        cell.setOwner(getOwner());
        return cell;
    }

    @Override
    final void insertBetween(NodeWriter refNode, NodeWriter refParent, NodeWriter rootTarget) throws Exception
    {
        invalidateMargins();
        super.insertBetween(refNode, refParent, rootTarget);
    }

    @Override
    final void removeNode(NodeWriter node) throws Exception {
        invalidateMargins();
        super.removeNode(node);
    }

    final ResizableEntity getStartChild()
    {
        return (ResizableEntity) startChild;
    }

    final ResizableEntity getEndChild()
    {
        return (ResizableEntity) endChild;
    }

    final int getGridColumn()
    {
        ElementHolder parentTable = (ElementHolder) getParent();
        Binding document = (Binding) parentTable.getParent();
        document.load();

        int columnWidth = 0;

        // Whether the fixed column count or the plain column count serves as this cell's grid span
        // depends on whether the table grid attribute is of type five.
        if (TableGridAttr.isTypeFive(document.getTableGridAttr()))
        {
            columnWidth = ((IndentProps) getOwner()).getFixedColumnCount();
        }
        else
        {
            columnWidth = ((IndentProps) getOwner()).getColumnsCount();
        }

        return columnWidth;
    }

    private TableCellNode prevSibling;

    final TableCellNode getPrevSibling()
    {
        return prevSibling;
    }

    final void setPrevSibling(TableCellNode value)
    {
        if (value != null && value.getGridColumn() == getGridColumn())
        {
            value.getOffset();
            getOffset();
        }

        // The link is stored whether or not the two cells report the same grid column.
        prevSibling = value;
    }

    private TableCellNode nextSibling;

    final TableCellNode getNextSibling()
    {
        return nextSibling;
    }

    final void setNextSibling(TableCellNode value)
    {
        if (value != null && value.getGridColumn() == getGridColumn())
        {
            value.getOffset();
            getOffset();
        }

        nextSibling = value;
    }

    /**
     * Returns 0 for a lone cell, 1 for the first cell of a chain, 2 for a middle cell and 3 for
     * the last cell.
     */
    final int getPositionType()
    {
        if (null == prevSibling)
        {
            if (null == nextSibling)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        else if (null == nextSibling)
        {
            return 3;
        }
        else
        {
            return 2;
        }
    }

    /**
     * Follows prevSibling links to the start of the chain; getLastSibling does the same going
     * forward.
     */
    final TableCellNode getFirstSibling()
    {
        TableCellNode node = this;
        while (null != node.prevSibling)
        {
            node = node.prevSibling;
        }
        return node;
    }

    final TableCellNode getLastSibling()
    {
        TableCellNode node = this;
        while (null != node.nextSibling)
        {
            node = node.nextSibling;
        }
        return node;
    }

    /**
     * Integer.MIN_VALUE marks the width as not yet measured.
     */
    private int cachedWidth = Integer.MIN_VALUE;

    final int getCachedWidth() throws Exception {
        if (Integer.MIN_VALUE == cachedWidth)
        {
            cachedWidth = NodeUtils.measureWidth(this);
        }

        return cachedWidth;
    }

    /**
     * Resets to the sentinel, so the next getCachedWidth call measures again through
     * NodeUtils.measureWidth.
     */
    final void invalidateCache(int totalWidth)
    {
        cachedWidth = Integer.MIN_VALUE;
    }

    final int getTotalWidth() throws Exception {
        // Adds NodeUtils.leadingWidth to the cached width, measuring the width first if it is not
        // cached.
        return NodeUtils.leadingWidth(this) + getCachedWidth();
    }

    /**
     * Returns the table's left offset plus the grid columns of every cell before this one in the
     * row. For example, offset 2 with earlier cells of 3 and 1 columns gives 6. A node alone in its
     * row gets only the left offset.
     */
    final int getOffset()
    {
        ElementHolder node = (ElementHolder) getParent();
        int offsetSize = ((ElementHolder) getParent()).getTableAttrs().getLeftOffset();

        if (isLastNode() && isFirstNode())
        {
            return offsetSize;
        }

        for (NodeWriter currNode = ((ElementHolder) getParent()).getHead(); null != currNode; currNode = currNode.getNextNode())
        {
            if (this != currNode)
            {
                offsetSize += ((TableCellNode) currNode).getGridColumn();
            }
            else
            {
                break;
            }
        }

        return offsetSize;
    }

    final TableCellNode getPreviousRowCell()
    {
        ElementHolder currRow = (ElementHolder) getParent();

        // With no previous node under the parent's level, there is nothing above, so the result is
        // null.
        if (null == ((ElementHolder) getParent()).getPrevNode())
        {
            return null;
        }
        else
        {
            ElementHolder prevRow = (ElementHolder) getParent();
            ElementHolder prevTable = (ElementHolder) prevRow.getPrevNode();
            // The cell above is the one that the previous row places at this cell's grid offset.
            TableCellNode cell = prevTable.getCellAt(getOffset());
            return cell;
        }
    }

    final TableCellNode getNextRowCell()
    {
        ElementHolder currRow = (ElementHolder) getParent();

        if (null == ((ElementHolder) getParent()).getNextNode())
        {
            return null;
        }
        else
        {
            ElementHolder nextRow = (ElementHolder) getParent();
            ElementHolder nextTable = (ElementHolder) nextRow.getNextNode();
            TableCellNode cell = nextTable.getCellAt(getOffset());
            return cell;
        }
    }

    private ColumnSize metrics;

    /**
     * Takes the larger of the summed left and right indents and the mean spacing of settings
     * sections 1 and 2, then divides by 50 using integer division. For example, indents of 100 and
     * 200 against spacings of 400 and 200 give max(300, 300) / 50 = 6.
     */
    private int getPadding()
    {
        return (Math.max(((IndentProps) getOwner()).getLeftIndent() + ((IndentProps) getOwner()).getRightIndent(),
                (((IndentProps) getOwner()).getSettings().getSectionAt(1).getSpacing()
                        + ((IndentProps) getOwner()).getSettings().getSectionAt(2).getSpacing()) / 2))
                / 50;
    }

    final ColumnSize getMetrics()
            throws Exception
    {
        // Computed on first use and kept until clearMetrics or invalidateMargins sets it back to
        // null.
        if (metrics == null)
            computeMetrics();
        return metrics;
    }

    final int getMinWidth()
            throws Exception
    {
        return getMetrics().getMinWidth();
    }

    final int getMaxWidth()
            throws Exception
    {
        return getMetrics().getMaxWidth();
    }

    final boolean isVertical()
    {
        // The first cell is never vertical; for the others, only orientations 0 and 4 count as
        // horizontal.
        if (isFirstNode())
            return false;

        switch (((IndentProps) getOwner()).getOrientation())
        {
            case 4:
            case 0:
                return false;

            default:
                return true;
        }
    }

    /**
     * Drops the cached metrics and tells the owning table about the change.
     */
    final void invalidateMargins()
    {
        // Without both a parent and a grandparent there is no table to notify, so the metrics are
        // left in place.
        if (null != getParent() && null != getParent().getParent())
        {
            metrics = null;
            ((Binding) ((ElementHolder) getParent()).getParent()).invalidateCell(this);
        }
    }

    final void clearMetrics()
    {
        metrics = null;
    }

    final void updateMetrics(int minHeight) throws Exception {
        getMetrics();
        // Negative input counts as 0, and then padding is added: -5 with padding 6 raises the
        // minimum width to at least 6.
        minHeight = Math.max(0, minHeight);

        minHeight += getPadding();
        getMetrics()
                .setMinWidth(Math.max(getMetrics().getMinWidth(), minHeight));

        // Keeps the maximum width no smaller than the possibly raised minimum width.
        getMetrics().setMaxWidth(
                Math.max(getMetrics().getMaxWidth(), getMetrics().getMinWidth()));
    }

    /**
     * Computes min & max height and min & max width of the cell
     */
    private void computeMetrics() throws Exception {
        // metrics must be assigned before layoutChildren runs, so that its getMetrics calls see a
        // non-null value instead of re-entering computeMetrics.
        metrics = new ColumnSize();
        layoutChildren();

        final int DEFAULT_PAD_LIKE_SIZE = 6;
        // Minimum height is at least 6 plus padding, so 12 when the padding is 6.
        int defaultHeight = DEFAULT_PAD_LIKE_SIZE + this.getPadding();

        getMetrics().setMinHeight(Math.max(defaultHeight, getMetrics().getMinHeightAvail()));

        // Raising min width to the available maximum and then max width to at least min width
        // keeps min from exceeding max.
        getMetrics().setMinWidth(Math.max(getMetrics().getMinWidth(), getMetrics().getMaxWidthAvail()));
        getMetrics().setMaxWidth(Math.max(getMetrics().getMaxWidth(), getMetrics().getMinWidth()));

        getMetrics().finalizeMetrics();
    }

    /**
     * Retrieves metrics from cell children
     */
    private void layoutChildren() throws Exception {
        Binding ownerRow = (Binding) ((ElementHolder) getParent()).getParent();
        // Disabled row properties or fit-text cells leave the children unmeasured, and
        // computeMetrics then applies only its defaults.
        if (!ownerRow.getProps().isEnabled())
        {
            return;
        }

        if (((IndentProps) getOwner()).getFitText())
        {
            return;
        }

        int padding = getPadding();
        getMetrics().setHeight(padding);

        for (NodeWriter currNode = getHead(); null != currNode; currNode = currNode.getNextNode())
        {
            // Only nested rows (type 4) and TableRow children (type 32) contribute; all other
            // child types are skipped.
            switch (currNode.getLayoutType())
            {
                case 4:
                {
                    Binding nestedRow = (Binding) currNode;

                    // In vertical cells the children stack along the width: the first child sets
                    // the minimum, and each later child adds its trailing width to the maximum.
                    if (isVertical())
                    {
                        if (currNode == getHead())
                        {
                            getMetrics().setMinWidth(padding + ((ElementHolder) nestedRow.getHead()).getFirstChild().getHeight());
                            getMetrics().setMaxWidth((currNode.getNextNode() != null) ? padding + ((ElementHolder) nestedRow.getHead()).getTrailingWidth() : getMetrics().getMinWidth());
                        }
                        else
                        {
                            getMetrics().setMaxWidth(getMetrics().getMaxWidth() + ((ElementHolder) nestedRow.getHead()).getTrailingWidth());
                        }
                    }
                    else
                    {
                        // Negating the indent means a row indented by 10 contributes 10 less to
                        // each of its sizes.
                        int indent = -nestedRow.getProps().getIndent();
                        getMetrics().setHeight(Math.max(getMetrics().getMinHeightAvail(), nestedRow.getMinHeight() + indent));
                        getMetrics().setMinWidth(Math.max(getMetrics().getMinWidth(), nestedRow.getMinWidth() + indent));
                        getMetrics().setMaxWidth(Math.max(getMetrics().getMaxWidth(), nestedRow.getMaxWidth() + indent));
                    }
                }
                break;

                case 32:
                {
                    TableRow row = (TableRow) currNode;
                    if (isVertical())
                    {
                        // The first child's top margin plus padding sets both widths; each later
                        // child adds only its top margin to the maximum.
                        if (currNode == getHead())
                        {
                            getMetrics().setMaxWidth(padding + row.getMarginTop());
                            getMetrics().setMinWidth(getMetrics().getMaxWidth());
                        }
                        else
                        {
                            getMetrics().setMaxWidth(getMetrics().getMaxWidth() + row.getMarginTop());
                        }
                    }
                    else
                    {
                        // Horizontal cells take the widest left margin and the widest right
                        // margin, each plus padding, as the minimum and maximum widths.
                        getMetrics().setMinWidth(
                                Math.max(getMetrics().getMinWidth(), padding + row.getMarginLeft()));

                        getMetrics().setMaxWidth(
                                Math.max(getMetrics().getMaxWidth(), padding + row.getMarginRight()));
                    }
                }
                break;
            }
        }
    }

    /**
     * Walks up the parent chain starting from positionNode's parent, so positionNode itself is
     * never compared with cellNode.
     */
    private static boolean isDescendantOf(NodeWriter cellNode, Cursor positionNode)
    {
        NodeWriter parent = positionNode.getParent();

        while (null != parent)
        {
            if (parent == cellNode)
            {
                return true;
            }

            parent = parent.getParent();
        }

        return false;
    }

    private Cursor startChild;
    private Cursor endChild;

    /**
     * A table whose properties are empty counts as aligned, which swaps the values that
     * getStartIndex and getEndIndex pass to NodeUtils.indexAt.
     */
    final boolean isAligned()
    {
        ElementHolder parentRow = (ElementHolder) getParent();
        Binding parentTable = (Binding) parentRow.getParent();
        return parentTable.getProps().isEmpty();
    }

    final BoundaryEntity getCellFormat()
    {
        this.getTail();
        // The format is the last child of the cell's last node, which must be a TableRow.
        return (BoundaryEntity) ((TableRow) getTail()).getLastChild2();
    }

    final int getStartIndex()
    {
        // Passes 2 to NodeUtils.indexAt for aligned cells and 1 otherwise; getEndIndex uses the
        // opposite value.
        return NodeUtils.indexAt(this, isAligned() ? 2 : 1);
    }

    final int getEndIndex()
    {
        return NodeUtils.indexAt(this, !isAligned() ? 2 : 1);
    }
}
