/*
 * Lays out one story block's dirty table rows and then connects each row to the following one.
 * layoutBlock resets the per-block state, registers this processor on the block's DocumentLayout
 * until it finishes, and lets prepareLayout collapse a continuation before any row is scanned.
 * layoutRows sends dirty rows through tryAbort and abortSegment, which lay out the row's cells and
 * may start a line wrap. abortSegment then calls joinRows, which continues a section, splits cells
 * into this container, appends, or joins cells.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class LayoutProcessor {
	/**
	 * block must be non-null, since isComplete is called on it unconditionally; a complete block
	 * returns before any processor state changes.
	 */
	final void layoutBlock(StoryBlock block) throws Exception {
		if (block != null)
			block.getChainRoot();
		if (block.isComplete())
			return;
		Object[] arrayOfObject;
		(arrayOfObject = new Object[1])[0] = block;
		Cursor.reformatNode(block);
		// Integer.MIN_VALUE is the unset level tested by hasLevel; clearing flags makes
		// computeFlag read the chain root properties again.
		this.level = Integer.MIN_VALUE;
		this.flags = 0;
		this.currentNode = block;
		this.currentNode.resetState();
		this.currentNode.getRoot().getCurrentSection();
		DocumentLayout layout;
		(layout = this.currentNode.getRoot()).setProcessor(this);
		// False only for a collapsible continuation, which prepareLayout has already emptied and
		// flagged, so no rows are laid out.
		if (prepareLayout()) {
			StorySection.processStory(this.currentNode);
			layoutRows();
			// A linked block with enabled settings gets a second scan that starts again from the
			// first cell.
			if (this.currentNode.getLinkedBlock(false) != null && this.currentNode.getSettings().isEnabled()) {
				(arrayOfObject = new Object[1])[0] = this.currentNode;
				layoutRows();
			}
			if (this.currentNode.isDirty()) {
				NodeUtils.commitBlock(this.currentNode);
				this.currentNode.setFlagged(true);
			} else {
				(arrayOfObject = new Object[1])[0] = this.currentNode;
			}
		}
		layout.setProcessor((LayoutProcessor) null);
		(arrayOfObject = new Object[1])[0] = this.currentNode.getIndex();
		Cursor.invalidateNode(block);
	}

	/**
	 * Rows that are already clean are skipped. After an aborted row, or one that becomes clean, the
	 * scan restarts from the first cell. It stops at the end of the rows, at a cell owned by another
	 * container, or once the block is no longer dirty.
	 */
	private void layoutRows() throws Exception {
		TableCell cell = null;
		while (true) {
			// A null cell, on the first pass and after each restart, starts the scan at the
			// block's first cell.
			cell = (cell == null) ? this.currentNode.getFirstCell() : cell.findNextRowCell(true);
			if (cell == null)
				break;
			if (cell.getContainer() != this.currentNode)
				break;
			if (!cell.isDirty())
				continue;
			// tryAbort does the row layout; a row left dirty without an abort lets the scan move
			// on to the next row.
			if (tryAbort(cell) || !cell.isDirty()) {
				Object[] arrayOfObject;
				if (cell.isDirty()) {
					(arrayOfObject = new Object[1])[0] = this.currentNode;
				} else {
					arrayOfObject = new Object[] { this.currentNode, cell };
				}
				cell = null;
			}
			if (!this.currentNode.isDirty())
				break;
		}
	}

	final TableCell getCurrentElement() {
		return this.pending.getNode();
	}

	final int getLevel() {
		return this.level;
	}

	final void setLevel(int level) {
		this.level = level;
	}

	final boolean hasLevel() {
		return (this.level != Integer.MIN_VALUE);
	}

	final boolean isCurrent(StoryBlock block) {
		return (this.currentNode != null && CollectionUtil.isSame(block, this.currentNode));
	}

	/**
	 * Header extents go to slot 0 and all others to slot 1, each replacing the earlier value in
	 * its slot.
	 */
	final void storeExtent(TextRange2 extent) throws Exception {
		this.offsets[extent.isHeader() ? 0 : 1] = CollectionUtil.pack(extent.getHeight(), extent.getTop());
	}

	final int getEndOffset(boolean isLeft) {
		return (int) (this.offsets[1] >> 32L);
	}

	/**
	 * Sums the upper and lower 32-bit halves of slot 0; halves 20 and 100 give 120.
	 */
	final int getStartOffset(boolean isLeft) {
		long value;
		return (int) ((value = this.offsets[0]) >> 32L) + (int) value;
	}

	/**
	 * Given each unmerged row cell and the row height by abortSegment; a true result aborts the
	 * segment.
	 */
	private EndnoteProcessor cache = new EndnoteProcessor();

	/**
	 * Holds the node being wrapped; abortSegment starts a new wrap only while it holds none.
	 */
	private LineWrapper pending = new LineWrapper();

	private int level = Integer.MIN_VALUE;

	/**
	 * Bits 1 and 2 record checkSide(true) and checkSide(false) of the chain root properties;
	 * layoutBlock clears them for each block.
	 */
	private int flags;

	private long[] offsets = new long[2];

	private StoryBlock currentNode;

	final boolean isLeftAligned() {
		return (checkFlag(true) && checkFlag(false));
	}

	final boolean checkFlag(boolean leftSide) {
		return computeFlag(leftSide);
	}

	/**
	 * While bit 0 is clear, it ORs in bit 1 when checkSide(true) holds and bit 2 when
	 * checkSide(false) holds, then tests bit 1 for the left side and bit 2 otherwise. Example:
	 * only checkSide(true) true gives 0b010, so checkFlag(true) is true and checkFlag(false)
	 * false.
	 */
	private boolean computeFlag(boolean leftSide) {
		if (!CollectionUtil.hasFlag(this.flags, 1 << 0)) {
			if (((NodeProperties) ((ChainRoot) this.currentNode.getChainRoot()).getProperties()).checkSide(true))
				this.flags = setBits(this.flags, new int[] { 1 });
			if (((NodeProperties) ((ChainRoot) this.currentNode.getChainRoot()).getProperties()).checkSide(false))
				this.flags = setBits(this.flags, new int[] { 2 });
		}
		int bit;
		return CollectionUtil.hasFlag(this.flags, 1 << (bit = leftSide ? 1 : 2));
	}

	private static int setBits(int bits, int... positions) {
		int result = bits;
		for (int i = 0; i <= 0; i++) {
			result |= 1 << positions[i];
		}
		return result;
	}

	/**
	 * cell must be non-null; a cell that needs no relayout returns false without any work.
	 */
	private boolean tryAbort(TableCell cell) throws Exception {
		if (cell != null && cell.isDirty())
			cell.isRowHead();
		if (!cell.needsRelayout())
			return false;
		Object[] arrayOfObject;
		(arrayOfObject = new Object[1])[0] = cell;
		boolean aborted;
		(arrayOfObject = new Object[2])[0] = cell;
		arrayOfObject[1] = ((aborted = abortSegment(cell)) ? " with abort" : "");
		return aborted;
	}

	/**
	 * The head cell's height, read once after layoutRowCells, is used for every cell of the row.
	 * Merged cells and spanned empty cells are only flagged; the others go to the cache, where
	 * true aborts, and a cell left clean returns false before the wrap and joinRows steps.
	 */
	private boolean abortSegment(TableCell cell) throws Exception {
		cell.layoutRowCells();
		int height = cell.getHeight();
		for (TableCell current = cell; current != null && current.getRowStart() == cell; current = (TableCell) current.getNextSibling()) {
			if (current.isMerged() || (current.isSpanned() && current.isEmpty())) {
				current.isEmpty();
				current.setFlagged(true);
			} else {
				if (this.cache.process(current, height))
					return true;
				if (!current.isDirty())
					return false;
				current.getContainer().isDirty();
				current.isComplete();
			}
		}
		if (cell.isDirty())
			cell.isRowHead();
		if (this.pending.getNode() == null && LineWrapper.canSplitNode(cell)) {
			this.pending.layoutNode(cell);
			if (cell.isDirty()) {
				StoryBlock container = (StoryBlock) cell.getContainer();
			}
		}
		joinRows(cell, height);
		return false;
	}

	/**
	 * A collapsible continuation detaches its first cell from its parent part when it has
	 * children, drops its header and footer, is flagged, and returns false.
	 */
	private boolean prepareLayout() throws Exception {
		if (!this.currentNode.isContinuation())
			return true;
		if (!this.currentNode.canCollapse())
			return true;
		if (!this.currentNode.isEmpty())
			((TableCell) this.currentNode.getFirstChild()).setParentPart((BlockPart) null);
		this.currentNode.setHeader(null);
		this.currentNode.setFooter(null);
		this.currentNode.isEmpty();
		this.currentNode.setFlagged(true);
		return false;
	}

	/**
	 * cell must be non-null. In order: no next row ends; a next row in the same chain root is left
	 * alone; a handled section continuation ends; a mergeable next row in another container gets
	 * split cells here, with its cursor attached when found; an unmergeable one in the same
	 * container gets cell appended; anything else goes to NodeUtils.joinCells with the row height.
	 */
	private static void joinRows(TableCell cell, int height) throws Exception {
		if (cell != null)
			cell.isRowHead();
		TableCell next;
		if ((next = cell.findNextRowCell(true)) == null)
			return;
		if (next.getChainRoot() == cell.getChainRoot()) {
			next.getContainer();
			cell.getContainer();
			return;
		}
		if (continueSection(cell, next))
			return;
		boolean merge;
		if ((merge = canMerge(cell, next)) && next.getContainer() != cell.getContainer()) {
			TableCell split = splitCell(cell);
			Cursor cursor;
			if ((cursor = NodeUtils.findCursor(next)) != null)
				cursor.attachToContainer(split);
			return;
		}
		if (!merge && next.getContainer() == cell.getContainer()) {
			((StoryBlock) next.getContainer()).appendCell(cell);
			return;
		}
		NodeUtils.joinCells(cell, next, height);
	}

	/**
	 * Moves the row after the last filled cell into the next chain root when
	 * that root starts a new section.
	 */
	private static boolean continueSection(TableCell cell, TableCell next) throws Exception {
		if (next != null)
			next.isRowHead();
		ChainRoot root = (ChainRoot) cell.getChainRoot();
		ChainRoot nextRoot = (ChainRoot) next.getChainRoot();
		// Only a root that directly follows this cell's root can continue the section.
		if ((ChainRoot) root.getNextRoot() != nextRoot)
			return false;
		if (nextRoot != null && ((NodeProperties) nextRoot.getProperties()).getSectionStart() == 1 && nextRoot.isContinuous()) {
			TableCell last = null;
			// Finds the last sibling that is neither merged nor empty; the sibling after it starts
			// the moved row, so filled A, filled B, empty C moves from C.
			for (TableCell current = cell; current != null; current = (TableCell) current.getNextSibling()) {
				if (!current.isMerged() && !current.isEmpty())
					last = current;
			}
			if (last == null)
				return false;
			TableCell following;
			if ((following = (TableCell) last.getNextSibling()) == null)
				return false;
			mergeRows(following, nextRoot.getHeadCell());
			return true;
		}
		return false;
	}

	private static void mergeRows(TableCell from, TableCell to) throws Exception {
		if (from != null)
			from.isEmpty();
		if (from == null)
			return;
		TableCell aligned;
		fixCellOrder(aligned = alignCells(from, to));
	}

	/**
	 * 第一个参数表示当前单元格，第二个参数表示下一个单元格
	 *
	 * @param from
	 *            当前单元格
	 * @param to
	 *            next cell
	 * @return the cell at the column index of {@code from}
	 */
	private static TableCell alignCells(TableCell from, TableCell to) {

		TableCell nextFirstCell, nextLastCell;

		StoryBlock currentBlock = (StoryBlock) from.getContainer();
		// Shared containers reuse the next root's cells; otherwise splitCell creates them in
		// from's container.
		nextFirstCell = currentBlock == (StoryBlock) to.getContainer() ? to : splitCell(from);

		int currentColumnCount = ((NodeProperties) ((ChainRoot) from.getChainRoot()).getProperties()).getColumnsCount();
		((NodeProperties) ((ChainRoot) nextFirstCell.getChainRoot()).getProperties()).getColumnsCount();

		int currentColumnIndex = from.getIndexInRow();

		nextLastCell = null;

		// Merges the cells before from's column and unmerges the rest; with 3 columns and index 1,
		// cell 0 is merged and cell 1 returned, while an index at or past the count returns null.
		for (int i = 0; i < currentColumnCount; i++) {
			nextFirstCell.setMerged(i < currentColumnIndex);

			if (i == currentColumnIndex) {
				nextLastCell = nextFirstCell;
			}
			nextFirstCell = (TableCell) nextFirstCell.getNextSibling();
		}
		return nextLastCell;
	}

	private static void fixCellOrder(TableCell cell) throws Exception {
		for (TableCell previous = (TableCell) cell.getPrevSibling(); previous != null; previous = (TableCell) previous.getPrevSibling()) {
			swapLinks(previous, cell);
		}
		cell.applyAction(5);
	}

	/**
	 * Moves the child parts of {@code from} into {@code to}.
	 */
	private static void swapLinks(BlockPart from, BlockPart to) {
		if (from == null || to == null || from == to) {
			return;
		}
		Cursor first = from.getFirstChild();
		Cursor last = from.getLastChild();
		Cursor targetFirst;
		if ((targetFirst = to.getFirstChild()) != null && last != null) {
			((LayoutNode2) last).getNext();
		}
		Cursor following;
		for (Cursor part = first; part != null; part = following) {
			following = part.getNextPart();
			part.setContainer(to);
		}
		// to keeps an existing last child; from's last part becomes it only when to had none.
		if (to.getLastChild() == null)
			to.setLastChild(last);
		if (from.getFirstChild() != null)
			to.setFirstChild(first);
		if (targetFirst != null && last != null) {
			((LayoutNode2) last).getNext();
		}
		from.setFirstChild((Cursor) null);
		from.setLastChild((Cursor) null);
	}

	/**
	 * Refuses for a non-continuous next root, a simple cell, or a row cell ending in a border
	 * pair, and when the container's available height minus cell's bottom is negative. A missing
	 * vertical, or one in an incomplete container, allows the merge; otherwise its wrap height
	 * (part type 32) or content height must fit, so the 80 left from 500 minus 420 takes a 60-high
	 * vertical.
	 */
	private static boolean canMerge(TableCell cell, TableCell next) throws Exception {
		if (!((ChainRoot) next.getChainRoot()).isContinuous())
			return false;
		if (cell.isSimpleCell())
			return false;
		for (TableCell current = cell; current != null && current.getRowStart() == cell; current = (TableCell) current.getNextSibling()) {
			if (hasBorderPair(current))
				return false;
		}

		StoryBlock block;
		int available;
		if ((available = (block = (StoryBlock) cell.getContainer()).getAvailableHeight(false) - cell.getBottom()) < 0)
			return false;

		LayoutNode2 vertical;
		if ((vertical = next.getFirstVertical()) == null)
			return true;

		if (!((BranchNode) vertical.getContainer()).isComplete())
			return true;

		vertical.isComplete();
		return (32 == vertical.getPartType() ? vertical.getWrapHeight() : ((MeasuredNode) vertical).getContentHeight()) <= available;
	}

	/**
	 * The cell must end in a BorderBox whose last span is of primary kind; looking back past
	 * bookmarks, the span before it must have type code 10528, or be of secondary kind with a span
	 * of type code 10528 before that.
	 */
	private static boolean hasBorderPair(TableCell cell) throws Exception {
		if (!(cell.getLastChild() instanceof BorderBox))
			return false;
		BorderBox box = (BorderBox) cell.getLastChild();
		Span span;
		if (!CharKindTable.isPrimaryKind((span = box.getLastSpan(true, true)).getTypeCode()))
			return false;
		Span previous;
		if ((previous = skipWrappers(span)) == null)
			return false;
		if (previous.getTypeCode() == 10528) {
			previous.getChainRoot();
			span.getChainRoot();
			return true;
		}
		if (!CharKindTable.isSecondaryKind(previous.getTypeCode()))
			return false;
		previous.getChainRoot();
		span.getChainRoot();
		Span beforePrevious;
		if ((beforePrevious = skipWrappers(previous)) == null)
			return false;
		return beforePrevious.getTypeCode() == 10528;
	}

	/**
	 * Returns the nearest previous span that is not a {@link BookmarkEntity}.
	 */
	private static Span skipWrappers(Span span) {
		Span previous;
		for (previous = (Span) span.getPrevSibling(); previous != null
				&& previous instanceof BookmarkEntity; previous = (Span) previous.getPrevSibling())
			;
		return previous;
	}

	/**
	 * Creates cells for the next chain root in the container of {@code cell}
	 * and links them in front of that root's head cell.
	 */
	private static TableCell splitCell(TableCell cell) {
		cell.getChainRoot();
		((ChainRoot) cell.getChainRoot()).getNextRoot();
		((ChainRoot) ((ChainRoot) cell.getChainRoot()).getNextRoot()).getHeadCell();
		cell.hasSameRowNext();
		cell.isRowLast();
		ChainRoot nextRoot = (ChainRoot) ((ChainRoot) cell.getChainRoot()).getNextRoot();
		TableCell[] cells = nextRoot.getHeadCell().createCells();
		TableCell headCell = nextRoot.getHeadCell();
		for (int i = 0; i < cells.length; i++) {
			cells[i].setChainRoot(nextRoot);
			cells[i].setOwnerBlock((StoryBlock) cell.getContainer());
			if (i > 0)
				cells[i].setPrevSibling(cells[i - 1]);
			if (i < cells.length - 1)
				cells[i].setNextSibling(cells[i + 1]);
			headCell = (TableCell) headCell.getNextSibling();
		}
		// Links the last new cell in front of the old head and makes it the container's last
		// child; the first new cell becomes the root's head.
		cells[cells.length - 1].setNextSibling(nextRoot.getHeadCell());
		nextRoot.getHeadCell().setPrevSibling(cells[cells.length - 1]);
		((StoryBlock) cell.getContainer()).setLastChild((Cursor) cells[cells.length - 1]);
		nextRoot.setHeadCell(cells[0]);
		nextRoot.setFirstBlock((StoryBlock) cells[0].getContainer());
		return cells[0];
	}
}
