/*
 * Narrows a table row until its cells fit a limit taken from the row's first content. layoutNode
 * measures that limit, then trims the row with trimNode and re-measures with measureRun. Finally
 * it applies a row width capped by the row height and by the container's right edge. canSplitNode
 * runs separate checks and also applies a row width along the way. The node field holds the row
 * start only while layoutNode runs.
 */
package tika.words;

final class LineWrapper {

	/**
	 * Each pass trims to one below the last width and continues while the new last width is a new
	 * minimum and either width shrank; otherwise it trims to the preferred width and stops. For
	 * example, with limit 50 and widths 80 and 70, the row trims to 69; remeasured widths of 75
	 * and 65 set the minimum to 65 and loop again.
	 */
	final void layoutNode(TableCell node) throws Exception {
		node.getRowStart();
		this.node = node.getRowStart();
		int limit = measureNodeWidth(this.node);
		int minWidth = 2147483647;

		while (true) {
			int preferred = measureRun(this.node, true);
			int last = measureRun(this.node, false);
			if (preferred <= limit || last <= limit) {
				break;
			}

			trimNode(this.node, last - 1);
			SegmentNode segment = (SegmentNode) this.node.getOwner();
			this.node.isRowHead();
			int w1 = measureRun(this.node, true);
			int w2 = measureRun(this.node, false);
			if (w2 <= minWidth) {
				minWidth = w2;
				if (preferred > w1 || last > w2) {
					continue;
				}
			}

			trimNode(this.node, preferred);
			break;
		}

		this.node.applyRowWidth(Math.min(measureRun(this.node, true), this.node.getHeight()));
		ParagraphNode paragraph;
		int remaining;
		// When the room from the row top to the container's right edge is below the row height,
		// that room becomes the width.
		if ((remaining = (paragraph = this.node.getContainer()).getRight(false) - this.node.getTop()) < this.node
				.getHeight()) {
			this.node.applyRowWidth(remaining);
		}

		this.node.isRowHead();
		this.node = null;
	}

	final TableCell getNode() {
		return this.node;
	}

	/**
	 * Rejects cells in a section and simple cells. It then needs a same-row successor and a
	 * splittable previous segment whose section start is 0 or whose row ends with an empty cell.
	 * The row width is applied before the merged, validity, last-in-row and bordered checks, so it
	 * stays applied when false is returned.
	 */
	static boolean canSplitNode(TableCell node) throws Exception {
		if (node.isInSection()) {
			return false;
		}

		if (node.isSimpleCell()) {
			return false;
		}

		SegmentNode segment = (SegmentNode) node.getOwner();
		SegmentNode previous2 = (SegmentNode) segment.getPrevNode();
		boolean collapsed = node.hasSameRowNext() && previous2 != null && previous2.isSplittable();
		if (collapsed) {
			collapsed = ((NodeProperties) previous2.getOwner2()).getSectionStart() == 0
					|| node.getLastInRow().isEmpty();
		}

		if (!collapsed) {
			return false;
		}

		ParagraphNode paragraph;
		node.applyRowWidth(Math.min((paragraph = node.getContainer()).getRight(false) - node.getTop(),
				measureRun(node, true)));

		if (node.isMerged()) {
			return false;
		}

		SegmentNode segment1 = (SegmentNode) node.getOwner();
		if (segment1.getProperties().isValid() == false) {
			return false;
		}

		if (node.getLastInRow() == node) {
			return false;
		}

		if (node.hasBorderedContent() == false) {
			return false;
		}

		return true;
	}

	private static void trimNode(TableCell node, int targetWidth) throws Exception {
		node.isRowHead();
		NodeUtils.resetNode(node);
		node.applyRowWidth(targetWidth);
		node.getLastInRow().setHeight(1073741823);
		EndnoteProcessor endnote = new EndnoteProcessor();
		TableCell current = node;

		// A processed cell restarts the walk at the row start; the walk ends once a cell belongs
		// to another row.
		while (current != null && current.getRowStart() == node) {
			boolean processed = endnote.process(current, current.getHeight());

			if (!processed && current.hasStory()) {
				current.isFlagged();
			}

			if (processed) {
				current = node;
			} else {
				TableCell next = (TableCell) current.getNextSibling();
				current = next;
			}
		}

		node.isRowHead();
	}

	/**
	 * Largest computed width over all cells that share the row start, or 0 when there are none.
	 */
	private static int measureRun(TableCell node, boolean preferHeight) throws Exception {
		int maxWidth = 0;
		TableCell iterator = node.getRowStart();

		while (iterator != null && iterator.getRowStart() == node.getRowStart()) {
			int width;
			if ((width = NodeUtils.computeWidth(iterator, preferHeight)) > maxWidth) {
				maxWidth = width;
			}

			TableCell next = (TableCell) iterator.getNextSibling();
			iterator = next;
		}

		return maxWidth;
	}

	/**
	 * Returns the width of the first content found along the row; nested border content and
	 * shading add their parts length, while plain cell content does not. Returns 0 when no cell
	 * has content.
	 */
	private static int measureNodeWidth(TableCell node) throws Exception {
		int minWidth = 0;
		TableCell iterator = node;

		while (iterator != null && iterator.getRowStart() == node.getRowStart()) {
			boolean nested;
			if (nested = hasNestedContent(iterator)) {
				iterator.getBorder();
				int baseWidth = measureElement(iterator.getBorder().getFirstChild());
				int partsLen = iterator.getBorder().getPartsLength();
				minWidth = baseWidth + partsLen;
				return minWidth;
			}

			boolean isEmpty;
			if (!(isEmpty = iterator.isEmpty())) {
				return measureElement(iterator.getFirstChild());
			}

			boolean hasBorder;
			if (hasBorder = iterator.getBorder() != null) {
				iterator.getBorder().isEmpty();
			}

			boolean hasShading;
			if (hasShading = iterator.getShading() != null) {
				if (!iterator.getShading().isEmpty()) {
					return measureElement(iterator.getShading().getFirstChild()) + iterator.getShading().getPartsLength();
				}
			}

			TableCell next = (TableCell) iterator.getNextSibling();
			iterator = next;
		}

		return minWidth;
	}

	/**
	 * True for a non-empty border block when the cell itself is empty, or when the border's first
	 * field ends under a different type-2 ancestor.
	 */
	static boolean hasNestedContent(TableCell node) {
		if (node.getBorder() != null && node.getBorder().isEmpty() == false) {
			if (node.isEmpty()) {
				return true;
			} else {
				DocumentNode ancestor = FieldPart.findFieldEnd(node.getBorder().getFirstChild()).findAncestorOfType(2);
				return ancestor != node ? true : false;
			}
		} else {
			return false;
		}
	}

	private static int measureElement(DocumentNode child) throws Exception {
		switch (child.getPartType()) {
		case 8:
			return ((Container) child).getTwipWidth();
		case 32:
			return NodeUtils.computeWidth((LayoutNode2) child, false);
		default:
			throw new IllegalStateException("Unexpected part type.");
		}
	}

	private TableCell node;
}
