/*
 * Decides joining for type-2 branches and for type-256 and type-512 branches inside a
 * single-column table. checkPair finds the first BorderBox from the given node, resolves the cell
 * that starts its chain with findEnclosing, and passes it with the next sibling cell to
 * checkFollowing; checkBlock delegates to checkPair.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class ContainerPartRule extends LayoutRule {
	
	@Override
	final boolean accepts(BranchNode owner) {
		switch (owner.getPartType()) {
			case 2: {
				return true;
			}
			case 256:
			case 512: {
				TableCell container = (TableCell) owner.findAncestorOfType(2);
				ChainRoot section = (ChainRoot) container.getHolder();
				TableProperties properties = (TableProperties) section.getOwner2();
				// One column span means a single-column table, the only case accepted for these
				// two types.
				if (properties.getColumnSpans().length == 1) {
					return true;
				}
				return false;
			}
			default: {
				return false;
			}
		}
	}
	
	@Override
	final boolean checkPair(LayoutNode2 container, boolean onComposite) throws Exception {
		BorderBox part = CollectionUtil.findOfType(container,
				BorderBox.class);
		if (part == null) {
			return false;
		}

		BorderBox box = ContainerPartRule.findEnclosing(part);
		if (box == null) {
			return false;
		}
		LayoutNode2 next = (BorderBox) part.getNextSibling();
		
		// When the box heads its container during a composite check and the next cell sits in a
		// type-16 node, that node's container becomes the next part.
		if (box.isContainerHead() && onComposite && next.getContainer().getPartType() == 16) {
			WordNode owner = (WordNode) next.getContainer();
			next = (Container) owner.getContainer();
		}
		return checkFollowing(box, next, onComposite);
	}

	@Override
	final boolean checkBlock(WordNode container, LayoutNode2 owner, boolean onComposite) throws Exception {
		return checkPair(owner, onComposite);
	}
	
	/**
	 * Null for a first node, a horizontally merged cell or a row without leading-cell properties;
	 * otherwise the row's left-edge cell when it shares the container, else the first BorderBox in
	 * the cell's container.
	 */
	private static BorderBox findEnclosing(BorderBox cell) throws Exception {
		if (cell.isFirstNode()) {
			return null;
		}
		if (isHorizontallyMerged(cell)) {
			return null;
		}
		TableRow row = (TableRow) cell.getHolder();
		CellProperties properties = (CellProperties) row.getOwner2();
		if (!properties.isLeadingCell()) {
			return null;
		}
		BorderBox row_start = row.getLeftEdgeCell();
		if (row_start.getContainer() == cell.getContainer()) {
			return row_start;
		}
		
		// Use the first cell in the container.
		BlockPart container = cell.getContainer();
		cell = CollectionUtil.findOfType(container.getFirstChild(), BorderBox.class);
		row = (TableRow) cell.getHolder();
		return cell;
	}
}
