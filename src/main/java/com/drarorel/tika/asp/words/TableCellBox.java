/*
 * A table cell node in a layout tree. It keeps its own first and last child links and a
 * prevSibling/nextSibling chain of other cells, and it caches a measured width and a ColumnSize of
 * base, minimum and maximum content widths. Its owner is expected to be a RowBox inside a Column,
 * which supplies the grid mode and layout tactic. Property changes, insertions and removals call
 * invalidateLayout, which drops the metrics so the next getMetrics call recomputes them.
 */
package com.drarorel.tika.asp.words;

class TableCellBox extends LinkedNodeList {
	@Override
	final int getType() {
		return 16;
	}

	@Override
	final DocumentPart getFirstChild() {
		return firstChild;
	}

	@Override
	final void setFirstChild(DocumentPart value) {
		firstChild = value;
	}

	@Override
	final DocumentPart getLastChild() {
		return lastChild;
	}

	@Override
	final void setLastChild(DocumentPart value) {
		lastChild = value;
	}

	@Override
	final void setFrameProps(PropertiesBase value) throws Exception {
		// Only a cell already attached to a row invalidates its layout before it stores the new
		// properties.
		RowBox rowBox = (RowBox) getOwner();
		if (null != rowBox) {
			invalidateLayout();
		}
		super.setFrameProps(value);
	}

	final void resetStyle2() throws Exception {
		// Stores a copy of the current format through the superclass setter, so no layout
		// invalidation happens.
		super.setFrameProps(LayoutCellFormat.copy((LayoutCellFormat) getFrameProps()));
	}

	@Override
	final ContainerNode getHandler(DocumentPart master) throws Exception {
		master.getContainer();
		RowBox owner = (RowBox) getOwner();
		// A master part of type 16 is resolved by the owning row instead.
		if (16 == master.getPartType()) {
			return ((RowBox) getOwner()).getHandler(master);
		}
		// An empty cell gets a fresh ResizableEntity, so there is a container to return.
		if (null == this.firstChild) {
			insertNode(null, null, new ResizableEntity(), true);
			if (null != firstChild) {
				DocumentPart last = lastChild;
			}
			return (ContainerNode) firstChild;
		}
		if (this.firstChild == this.lastChild) {
			return (ContainerNode) firstChild;
		}
		// Walk back to the nearest preceding node inside this cell that already has a container.
		DocumentPart prev = master;
		while ((prev = ((ElementNode) prev).getPreviousNode()) != null && containsNode(this, prev)) {
			if (null == prev.getContainer()) {
				continue;
			}
			return prev.getContainer();
		}
		// Reached when the walk leaves this cell or runs out of nodes without finding a container.
		return (ContainerNode) firstChild;
	}

	@Override
	final void remove() throws Exception {
		// Each child is detached from its container and from this cell's list; the loop ends once
		// removeChild leaves firstChild null.
		while (null != firstChild) {
			getFirstCell().getFirstChild();
			ContainerNode owner = firstChild.getContainer();
			owner.removeChild(firstChild, true);
			removeChild(firstChild);
		}
		super.remove();
	}

	@Override
	final LayoutTreeNode copy() throws Exception {
		// The copy gets this cell's frame properties but no children, siblings or cached metrics.
		TableCellBox tablecellbox = new TableCellBox();
		tablecellbox.setFrameProps(getFrameProps());
		return tablecellbox;
	}

	@Override
	final void onInserted(LayoutTreeNode rev, LayoutTreeNode self, LayoutTreeNode target) throws Exception {
		invalidateLayout();
		super.onInserted(rev, self, target);
	}

	@Override
	final void onRemoved(LayoutTreeNode data) throws Exception {
		invalidateLayout();
		super.onRemoved(data);
	}

	final ResizableEntity getFirstCell() {
		return (ResizableEntity) firstChild;
	}

	final ResizableEntity getLastCell() {
		return (ResizableEntity) lastChild;
	}

	/**
	 * The column's grid is refreshed first, because its grid mode decides whether the grid span or
	 * the column count is returned.
	 */
	final int getColumnSpan() {
		RowBox row = (RowBox) getOwner();
		Column col = (Column) row.getOwner();
		col.updateGrid();
		if (GridAttr.usesGridSpan(col.getGridMode())) {
			return ((LayoutCellFormat) getFrameProps()).getGridSpan();
		} else {
			return ((LayoutCellFormat) getFrameProps()).getColumnsCount();
		}
	}

	final TableCellBox getPrevSibling() {
		return prevSibling;
	}

	final void setPrevSibling(TableCellBox owner) {
		if (null != owner && owner.getColumnSpan() == getColumnSpan()) {
			owner.getColumnIndex();
			getColumnIndex();
		}
		prevSibling = owner;
	}

	final TableCellBox getNextSibling() {
		return nextSibling;
	}

	final void setNextSibling(TableCellBox tablebox) {
		if (null != tablebox && tablebox.getColumnSpan() == getColumnSpan()) {
			tablebox.getColumnIndex();
			getColumnIndex();
		}
		nextSibling = tablebox;
	}

	/**
	 * 0 means a lone cell, 1 only a next sibling, 2 both siblings, 3 only a previous sibling.
	 */
	final int getEdgeState() {
		if (null == prevSibling)
			return null == nextSibling ? 0 : 1;
		if (null == nextSibling) {
			return 3;
		} else {
			return 2;
		}
	}

	final TableCellBox getFirstSibling() {
		TableCellBox tablecellbox;
		for (tablecellbox = this; null != tablecellbox.prevSibling; tablecellbox = tablecellbox.prevSibling) {
			;
		}
		return tablecellbox;
	}

	final TableCellBox getLastSibling() {
		TableCellBox tablecellbox;
		for (tablecellbox = this; null != tablecellbox.nextSibling; tablecellbox = tablecellbox.nextSibling) {
			;
		}
		return tablecellbox;
	}

	final int getCachedValue() throws Exception {
		// Integer.MIN_VALUE marks an unmeasured width, so measureWidth runs at most once between
		// invalidateCache calls.
		if (Integer.MIN_VALUE == cachedValue)
			cachedValue = NodeUtils.measureWidth(this);
		return cachedValue;
	}

	/**
	 * The argument is ignored.
	 */
	final void invalidateCache(int i) {
		cachedValue = Integer.MIN_VALUE;
	}

	final int getCombinedSize() throws Exception {
		int i = NodeUtils.measureOffset(this);
		return i + getCachedValue();
	}

	/**
	 * Starts from the row's left indent, which a last cell returns as is. Otherwise it adds the
	 * spans of the cells from the row's head, stepping by getPrev, until this cell. Example:
	 * indent 1 plus spans 2 and 1 gives 4.
	 */
	final int getColumnIndex() {
		RowBox nodewriter = (RowBox) getOwner();
		int i = ((RowBox) getOwner()).getProperties().getLeftIndent();
		if (isLast()) {
			return i;
		}
		LayoutTreeNode tablecellbox = (TableCellBox) ((RowBox) getOwner()).getHead();
		while (null != tablecellbox && this != tablecellbox) {
			i += ((TableCellBox) tablecellbox).getColumnSpan();
			tablecellbox = tablecellbox.getPrev();
		}
		return i;
	}

	final TableCellBox getCellAbove() {
		RowBox nodewriter = (RowBox) getOwner();
		// Finds the cell at this column index in the owner's next row, or null when there is no
		// next row. getCellBelow does the same with the previous row.
		if (null == (RowBox) ((RowBox) getOwner()).getNext()) {
			return null;
		} else {
			return ((RowBox) ((RowBox) getOwner()).getNext()).findItemAt(getColumnIndex());
		}
	}

	final TableCellBox getCellBelow() {
		RowBox nodewriter = (RowBox) getOwner();
		if (null == (RowBox) ((RowBox) getOwner()).getPrev()) {
			return null;
		} else {
			return ((RowBox) ((RowBox) getOwner()).getPrev()).findItemAt(getColumnIndex());
		}
	}

	final ColumnSize getMetrics() throws Exception {
		if (null == metrics)
			computeMetrics();
		return metrics;
	}

	final int getMaxWidth() throws Exception {
		return getMetrics().getMaxContentWidth();
	}

	final int getMinWidth() throws Exception {
		return getMetrics().getMinContentWidth();
	}

	final void resetMetrics() {
		metrics = null;
	}

	/**
	 * A negative width counts as zero before the margin is added. Example: margin 4 and i = 96
	 * raise a maximum of 80 to 100, and the minimum is then lifted to at least that maximum.
	 */
	final void updateWidths(int i) throws Exception {
		getMetrics();
		int marg = getCellMargin();
		i = Math.max(0, i) + marg;
		getMetrics().setMaxContentWidth(Math.max(getMetrics().getMaxContentWidth(), i));
		getMetrics().setMinContentWidth(Math.max(getMetrics().getMinContentWidth(), getMetrics().getMaxContentWidth()));
	}

	final boolean isHorizontal() {
		// When isFirst holds, or the orientation is 0 or 4, the result is false; any other
		// orientation gives true.
		if (isFirst()) {
			return false;
		}
		switch (((LayoutCellFormat) getFrameProps()).getOrientation()) {
		case 0:
		case 4:
			return false;

		default:
			return true;
		}
	}

	final void invalidateLayout() {
		// A cell without both a row and a column keeps its metrics, and nothing is notified.
		if (null == getOwner() || null == getOwner().getOwner())
			return;
		metrics = null;
		Column vm = (Column) ((RowBox) getOwner()).getOwner();
		vm.invalidateCell(this);
	}

	/**
	 * A hidden cell continues content laid out by another cell: it reports no height and paints
	 * nothing.
	 */
	final boolean isContinuation() {
		return ((LayoutCellFormat) getFrameProps()).isHidden();
	}

	final boolean isAutoFit() {
		RowBox vm = (RowBox) getOwner();
		Column column = (Column) vm.getOwner();
		return column.getLayoutTactic().isReversed();
	}

	final BreakMarker getCellProperties() {
		getTail();
		return (BreakMarker) ((LineBoxNode) getTail()).getLastCell();
	}

	/**
	 * A reversed layout tactic swaps border sides 1 and 2 between the start and end borders.
	 */
	final int getStartBorder() {
		return NodeUtils.getBorderWidth(this, isAutoFit() ? 2 : 1);
	}

	final int getEndBorder() {
		return NodeUtils.getBorderWidth(this, isAutoFit() ? 1 : 2);
	}

	/**
	 * After the children are measured, floors are applied: base width at least margin plus 6,
	 * maximum at least the preferred width, and minimum at least the maximum.
	 */
	private void computeMetrics() throws Exception {
		metrics = new ColumnSize();
		computeChildWidths();
		int i = getCellMargin();
		metrics.setBaseWidth(Math.max(i + 6, getMetrics().getBaseWidth()));
		metrics.setMaxContentWidth(Math.max(getMetrics().getMaxContentWidth(), getMetrics().getPreferredContentWidth()));
		metrics.setMinContentWidth(Math.max(getMetrics().getMinContentWidth(), getMetrics().getMaxContentWidth()));
		getMetrics().normalize();
	}

	private void computeChildWidths() throws Exception {
		RowBox vm = (RowBox) getOwner();
		boolean flag = ((Column) vm.getOwner()).getLayoutTactic().isMeasured();
		// Children are skipped unless the tactic is measured and the cell is not fit-to-text.
		if (!flag) {
			return;
		}
		if (((LayoutCellFormat) getFrameProps()).getFitText()) {
			return;
		}
		int i = getCellMargin();
		metrics.setBaseWidth(i);
		LayoutTreeNode nodewriter = getHead();
		// Walks the children from the head by getPrev, ignoring every type except 4 and 32.
		do {
			if (null == nodewriter)
				break;
			switch (nodewriter.getType()) {
			case 4:
				Column elem = (Column) nodewriter;
				// In a horizontal cell, the head table's first-row height sets the maximum, and
				// each later table adds its first-row total width to the minimum.
				if (isHorizontal()) {
					if (nodewriter == getHead()) {
						metrics.setMaxContentWidth(((RowBox) elem.getHead()).getFirstChild().getHeight() + i);
						metrics.setMinContentWidth(nodewriter.getPrev() != null ? ((RowBox) elem.getHead()).getTotalWidth() + i
								: metrics.getMaxContentWidth());
						break;
					}
					metrics.setMinContentWidth(metrics.getMinContentWidth() + ((RowBox) elem.getHead()).getTotalWidth());
					break;
				}
				// Otherwise the nested widths are shifted by the negated tactic offset and merged
				// by maximum.
				int j = -elem.getLayoutTactic().getOffset();
				metrics.setBaseWidth(Math.max(metrics.getBaseWidth(), elem.getBaseWidth() + j));
				metrics.setMaxContentWidth(Math.max(metrics.getMaxContentWidth(), elem.getMaxWidth() + j));
				metrics.setMinContentWidth(Math.max(metrics.getMinContentWidth(), elem.getMinWidth() + j));
				break;

			case 32:
				LineBoxNode LineBoxNode = (LineBoxNode) nodewriter;
				// Horizontal cells add up line spacing into the minimum. Other cells take the
				// largest indent start and indent end, plus the margin.
				if (isHorizontal()) {
					if (nodewriter == getHead()) {
						metrics.setMinContentWidth((i + LineBoxNode.getCachedSpacing()));
						metrics.setMaxContentWidth((metrics.getMinContentWidth()));
					} else {
						metrics.setMinContentWidth((metrics.getMinContentWidth() + LineBoxNode.getCachedSpacing()));
					}
					break;
				}
				metrics.setMaxContentWidth(Math.max(metrics.getMaxContentWidth(), i + LineBoxNode.getCachedIndentStart()));
				metrics.setMinContentWidth(Math.max(metrics.getMinContentWidth(), i + LineBoxNode.getCachedIndentEnd()));
				break;
			}

			nodewriter = nodewriter.getPrev();
		} while (true);
	}

	/**
	 * Takes the larger of top plus right margin and the mean of border widths 1 and 2, then
	 * divides by 50 with truncation. Example: margins 100 and 100 with borders 50 and 70 give
	 * max(200, 60) / 50 = 4.
	 */
	private int getCellMargin() {
		int i = ((LayoutCellFormat) getFrameProps()).getTopMargin();
		i += ((LayoutCellFormat) getFrameProps()).getRightMargin();
		i = Math.max(i, (int) ((((LayoutCellFormat) getFrameProps()).getBorders().getBorder(1).getWidth()
				+ ((LayoutCellFormat) getFrameProps()).getBorders().getBorder(2).getWidth()) / 2));
		return i / 50;
	}

	/**
	 * Walks the part's owners upward from its direct owner, so the part itself is never compared.
	 */
	static boolean containsNode(LayoutTreeNode nodewriter, DocumentPart i) {
		for (LayoutTreeNode nodewriter1 = i.getOwner(); null != nodewriter1;
			nodewriter1 = nodewriter1.getOwner())
			if (nodewriter1 == nodewriter)
				return true;

		return false;
	}

	private DocumentPart firstChild;
	private DocumentPart lastChild;
	private int cachedValue;
	private ColumnSize metrics;
	private TableCellBox prevSibling;
	private TableCellBox nextSibling;

	/**
	 * 0x80000000 is Integer.MIN_VALUE, so a new cell starts with an unmeasured width.
	 */
	TableCellBox() {
		cachedValue = 0x80000000;
	}
}
