/*
 * Decides whether a terminal layout part of a type-2 branch may stay joined to the part after it.
 * checkPair and checkBlock first test the pair with canMerge, then use findAncestor to pick the
 * box where the chain of terminal parts in the enclosing container ends, and pass that box with
 * the next part to checkFollowing in the base rule. isTerminal handles part type 8 through
 * isOpenEnd and type 32 through isBoundaryPart and throws for any other type, so every part
 * reaching it must be one of these two. nextSibling steps across holders to the last child of the
 * following paragraph, container or row.
 */
package tika.words;

final class ConnectedPartRule extends LayoutRule {

	@Override
	final boolean accepts(BranchNode owner) {
		return owner.getPartType() == 2;
	}

	@Override
	final boolean checkPart(LayoutNode2 owner, boolean onComposite) throws Exception {
		// For a terminal part, the pair check replaces the base check.
		if (isTerminal(owner)) {
			return checkPair(owner, onComposite);
		}
		return super.checkPart(owner, onComposite);
	}
	
	@Override
	final boolean checkPair(LayoutNode2 owner, boolean onComposite) throws Exception {
		LayoutNode2 next = owner.getNext();
		// Check if the parts can be layout connected.
		if (!canMerge(owner, next)) {
			return false;
		}
		// The enclosing type-2 cell bounds the forward walk in findAncestor.
		TableCell container = (TableCell) owner.findAncestorOfType(2);
		LayoutNode2 box = findAncestor(owner, container);
		if (!isBlocked(box, next, owner)) {
			return false;
		}
		return checkFollowing(box, next, onComposite);
	}
	
	@Override
	final boolean checkField(Container field, boolean onComposite) throws Exception {
		if (field.isFirstNode()) {
			return false;
		}
		return super.checkField(field, onComposite);
	}

	@Override
	final boolean checkBlock(WordNode container, LayoutNode2 owner, boolean onComposite) throws Exception {
		LayoutNode2 next = owner.getNext();
		if (!canMerge(owner, next)) {
			return false;
		}
		// Check if the block is a note part.
		boolean is_note = CharKindTable.isNoteKind(((BorderBox) owner).getStyle(true, true).getKind());
		// Note-kind blocks are never joined.
		if (is_note) {
			return false;
		}
		LayoutNode2 box = findAncestor(owner, container);
		// A type-8 box is replaced by its top container before the check.
		if (box.getPartType() == 8) {
			Container top = ((Container) box).getTopContainer();
			box = top;
		}
		// When the box heads its container during a composite check, the next part becomes the
		// container of the sibling block after this one.
		if (box.isContainerHead() && onComposite) {
			WordNode owner2 = ((WordNode) container);
			// Use the container of the next block.
			WordNode next2 = (WordNode) owner2.getNextSibling();
			next = (Container) next2.getContainer();
		}
		return checkFollowing(box, next, onComposite);
	}
	
	/**
	 * Starting from the part, a type-32 cell jumps to its row's left-edge cell, or to the
	 * container's first child when that cell lies elsewhere; the walk then advances through
	 * terminal siblings in the same container and returns the last one reached.
	 */
	private LayoutNode2 findAncestor(final LayoutNode2 owner, final BranchNode container) throws Exception {
		LayoutNode2 box = owner;
		do {
			// A simple-layout cell whose row has a nearby run ends the walk at once.
			if (box.getPartType() == 32) {
				BorderBox cell = (BorderBox) box;
				if (cell.getProperties().isSimpleLayout()) {
					if (hasNearbyRun((TableRow) cell.getHolder())) {
						return cell;
					}
				}
				TableRow row = (TableRow) cell.getHolder();
				// Get the row's first cell, or the first part of the container.
				LayoutNode2 row_part = row.getLeftEdgeCell();
				box = row_part.getContainer() == container ? row_part : (LayoutNode2) container.getFirstChild();
			}
			LayoutNode2 next = nextSibling(box);
			if (next == null || next.getContainer() != container) {
				break;
			}
			if (!isTerminal(next)) {
				break;
			}
			box = next;
		} while (true);
		return box;
	}
	
	/**
	 * Checks run in order: simple layout gives true; a cell box gives true unless the next part is
	 * a merged cell; two type-8 parts under holders other than the box's give true only when
	 * isSideClear fails; any other type-8 next part gives true.
	 */
	private boolean isBlocked(final LayoutNode2 owner, 
			final LayoutNode2 next, final LayoutNode2 next2)
					throws Exception {
		if (owner.getProperties().isSimpleLayout()) {
			return true;
		}
		if (owner.getPartType() == 32) {
			boolean is_merged = next.getPartType() == 32 && ((BorderBox) next).isMerged();
			if (!is_merged) {
				return true;
			}
			return false;
		}
		if (next.getPartType() == 8 
				&& next2.getPartType() == 8 
				&& owner.getHolder().getHolder() != next.getHolder().getHolder() 
				&& owner.getHolder().getHolder() != next2.getHolder().getHolder()) {
			boolean blocked = !isSideClear((Container) owner);
			if (!blocked) {
				return false;
			}
			return true;
		}
		if (next.getPartType() == 8) {
			return true;
		}
		Container run = (Container) owner;
		Container run_top = run;
		ElementHolder field = (ElementHolder) run.getHolder();
		Binding paragraph = (Binding) field.getHolder();
		
		NodeWriter block_btm = run_top.getContainer().getFirstChild().getHolder().getHolder();
		TableCell cell = (TableCell) run_top.findAncestorOfType(2);
		// For a Container box, false results only when its paragraph holds its container's first
		// child, that paragraph ends in a container tail, and the cell is first in its row.
		if (paragraph == block_btm) {
			ElementHolder last_field = (ElementHolder) paragraph.getChildList();
			if (((Container) last_field.getLastChild()).isContainerTail() && cell.isRowFirst()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * False for a row with one edge cell, with edges in different containers, or with leading-cell
	 * properties; repeating header rows need more than three cells; any other row gives true.
	 */
	private static boolean hasNearbyRun(TableRow owner) {
		owner.getProperties().isSimpleLayout();
		if (owner.getLeftEdgeCell() == owner.getRightEdgeCell()) {
			return false;
		}
		if (owner.getLeftEdgeCell().getContainer() != owner.getRightEdgeCell().getContainer()) {
			return false;
		}
		CellProperties properties = (CellProperties) owner.getOwner2();
		if (properties.isLeadingCell()) {
			return false;
		}
		CellProperties properties2 = (CellProperties) owner.getOwner2();
		if (properties2.isRepeatingHeader()) {
			int run_count = 0;
			for (BorderBox run = owner.getLeftEdgeCell(); run != null && run.getHolder() == owner;
					run = (BorderBox) run.getNextSibling()) {
				// The row has more than three cells.
				if (++run_count > 3) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * False when the container's first child is not terminal; after that, non-terminal siblings
	 * that are cells, or containers whose holder is a first node, make it false.
	 */
	private boolean isSideClear(Container owner3) throws Exception {
		owner3.getContainer();
		TableCell cell = (TableCell) owner3.getContainer();
		TableCell row = cell;
		
		if (!isTerminal((LayoutNode2) cell.getFirstChild())) {
			return false;
		}
		for (LayoutNode2 next = nextSibling(owner3); next != null 
				&& next.getContainer() == row; next = 
						nextSibling(next)) {
			if (isTerminal(next)) {
				continue;
			}
			switch (next.getPartType()) {
				case 8: {
					if (next.getHolder().isFirstNode()) {
						return false;
					}
					break;
				}
				case 32: {
					return false;
				}
				default: {
					break;
				}
			}
		}
		return true;
	}

	private static LayoutNode2 nextSibling(LayoutNode2 part) {
		// A Container with no next holder falls back to the next node after its paragraph.
		NodeWriter holder = part.getHolder().getNextNode();
		if (holder == null && part.getPartType() == 8) {
			Container run = (Container) part;
			ElementHolder run2 = (ElementHolder) run.getHolder();
			holder = ((Binding) run2.getHolder()).getNextNode();
		}
		if (holder == null) {
			return null;
		}
		switch (holder.getLayoutType()) {
			case 4: {
				Binding paragraph = (Binding) holder;
				return (LayoutNode2) ((ElementHolder) paragraph.getChildList()).getLastChild();
			}
			case 8:
			case 32: {
				return (LayoutNode2) holder.getLastChild();
			}
			default: {
				throw new IllegalStateException(
						"Unexpected layout type.");
			}
		}
	}
	
	/**
	 * Only a non-terminal cell in a row where isVisible5 is true counts as hidden.
	 */
	private static boolean isNotHidden(final LayoutNode2 part) throws Exception {
		if (part.getPartType() != 32) {
			return true;
		}
		TableRow row = (TableRow) part.getHolder();
		boolean visible = row.isVisible5();
		if (!isTerminal(part) && visible) {
			return false;
		}
		return true;
	}
	
	/**
	 * Requires a terminal owner, a cell owner that is a first node, a non-null visible next part,
	 * and no break allowed before that next part.
	 */
	private boolean canMerge(final LayoutNode2 owner,
			final LayoutNode2 next) throws Exception {
		if (!isTerminal(owner)) {
			return false;
		}
		if (owner.getPartType() == 32 
				&& !owner.isFirstNode()) {
			return false;
		}
		if (next == null) {
			return false;
		}
		if (!isNotHidden(next)) {
			return false;
		}
		if (next.canBreakBefore((BlockPart) null)) {
			return false;
		}
		return true;
	}

	static boolean isTerminal(LayoutNode2 owner) throws Exception {
		boolean connected = true;
		switch (owner.getPartType()) {
			case 8: {
				Container block = (Container) owner;
				connected = isOpenEnd(block);
				break;
			}
			case 32: {
				BorderBox cell_part = (BorderBox) owner;
				connected = isBoundaryPart(cell_part);
				break;
			}
			default: {
				throw new IllegalStateException(
						"Unexpected part type.");
			}
		}
		return connected;
	}

	/**
	 * A cell continues only when its row is floating and the cell is not horizontally merged.
	 */
	private static boolean isBoundaryPart(BorderBox part) throws Exception {
		TableRow row = (TableRow) part.getHolder();
		CellProperties properties = (CellProperties) row.getOwner2();
		boolean continual = properties.isFloating() 
				&& !isHorizontallyMerged(part);
		return continual;
	}
	
	/**
	 * False for a part with a continuation. Otherwise the first container of its holder, moved
	 * forward to the part's section when the holder is not a first node, is searched for its first
	 * non-empty line, and the answer recurses on that line's first child; false when every line is
	 * empty.
	 */
	private static boolean isOpenEnd(Container part) throws Exception {
		if (part.getContinuation() != null) {
			return false;
		}
		ElementHolder field = (ElementHolder) part.getHolder();
		Container prev2 = (Container) field.getFirstChild();
		
		if (!((ElementHolder) part.getHolder()).isFirstNode()) {
			// Move to the first part that belongs to the same section.
			ParagraphEntity section = part.findSection();
			for (; prev2.findSection() != section; prev2 = (Container) prev2.getNextSibling()) {
				ElementHolder holder = (ElementHolder) prev2.getHolder();
				ElementHolder next_holder = (ElementHolder) ((Container) prev2.getNextSibling()).getHolder();
			}
		}
		
		// Skip the empty lines.
		WordNode part2 = (WordNode) prev2.getFirstChild();
		while (part2 != null && part2.isEmpty()) {
			part2 = (WordNode) part2.getNextPart();
		}
		if (part2 == null) {
			return false;
		}
		
		return isTerminal((LayoutNode2) 
				part2.getFirstChild());
	}
}
