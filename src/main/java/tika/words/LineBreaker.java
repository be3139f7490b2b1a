/*
 * Decides whether the context's current table cell can break within an available size, and moves
 * footnotes to the next sibling cell. breakLine gathers the cell's footnotes as candidates. It
 * then loops: it places the cell through the context, queues candidates in the pending list and
 * shrinks the border block to drain that list. resolveBreak then runs container, word and box
 * scans to decide whether to place. Both lists are rebuilt on each breakLine call.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

final class LineBreaker {
	/**
	 * Returns true only when the context accepts a placement. Offset plus border size is compared
	 * with availableSize: offset 60 and border 30 against 100 give 90, which fits. A fit ends with
	 * false when there is no next sibling and goes to resolveBreak otherwise. A pass is unmatched
	 * when the offset is not positive or when placement left the position no lower than before.
	 */
	final boolean breakLine(LayoutContext2 context, NodeRangeUpdater section, int availableSize) throws Exception {
		int prevLen, lineBreak;
		boolean noMatches, hasBreaks;

		initialize(section, context, availableSize);
		// With no footnotes and a pending section, the cell's first child moves to the next
		// sibling and no break is reported.
		if (this.candidates.size() == 0 && section.isPending()) {
			getCurrent().getFirstChild().moveToContainer((TableCell) getCurrent().getNextSibling());
			return false;
		}

		lineBreak = RunOffsetCalculator.computeOffset(getCurrent());
		while (true) {
			int nodeSize = NodeUtils.getNodeSize(getCurrent().getBorder(), true);
			if (lineBreak + nodeSize <= availableSize) {
				if (getCurrent().getNextSibling() == null) {
					return false;
				}
				break;
			}

			noMatches = lineBreak <= 0;
			if (!noMatches) {
				prevLen = context.getPosition();
				if (tryPlaceRemaining()) {
					return true;
				}

				noMatches = prevLen <= context.getPosition();
			}

			if (noMatches) {
				prevLen = this.pending.size();
				for (int i = 0; i < this.candidates.size(); i++) {
					CollectionUtil.addItem(this.pending, this.candidates.get(i));
				}
				getCurrent().isEmpty();
			} else if (this.pending.size() <= 0) {
				lineBreak = context.getPosition();
			}

			hasBreaks = drainPending(lineBreak);
			if (!hasBreaks) {
				if (noMatches) {
					return false;
				}

				// Draining failed on a matched pass, so the offset is recomputed from the changed
				// layout before the next pass.
				lineBreak = RunOffsetCalculator.computeOffset(getCurrent());
			} else {
				break;
			}
		}

		return resolveBreak(lineBreak);
	}

	/**
	 * A flagged cell tries placement only when it has a border and isSameSection is false.
	 * Otherwise the context is suppressed and breakOnContainer decides; at content end, a fallback
	 * placement at the context position is tried.
	 */
	private boolean resolveBreak(int baseOffset) throws Exception {
		if (getCurrent().getProperties().hasFlag()) {
			this.context.resetPosition();
			if (getCurrent().getBorder() != null && !isSameSection()) {
				return tryPlace(baseOffset);
			}

			return false;
		}

		this.context.setSuppressed(true);
		if (!breakOnContainer(baseOffset)) {
			if (isAtContentEnd()) {
				return tryPlace(this.context.getPosition());
			}

			if (this.pending.size() > 0) {
				flushPending();
			}

			return false;
		}

		return tryPlace(baseOffset);
	}

	/**
	 * After a failed placement, footnotes outside the cell return to pending and are flushed into
	 * the next sibling before false is returned.
	 */
	private boolean tryPlace(int limit) throws Exception {
		this.context.resetPosition();
		if (this.context.placeNode(getCurrent(), limit, true, false)) {
			return true;
		}

		restorePending();
		if (this.pending.size() > 0) {
			flushPending();
		}

		return false;
	}

	private boolean isAtContentEnd() {
		getCurrent().getProperties().hasFlag();
		if (getCurrent().getBorder() == null) {
			return true;
		} else {
			return isSameSection() ? true : false;
		}
	}

	/**
	 * Returns false when there is no border. Returns true without scanning when the owner
	 * properties hold more than one entry and isSameSection is false. Otherwise the next sibling's
	 * first child decides: type 8 scans a container, 32 a box, and a missing child clears pending.
	 */
	private boolean breakOnContainer(int limit) throws Exception {
		getCurrent().getProperties().hasFlag();
		if (getCurrent().getBorder() == null) {
			return false;
		}

		NodeProperties props2 = (NodeProperties) ((SegmentNode) getCurrent().getOwner()).getOwner2();
		if (props2.getEntries().length <= 1 || isSameSection()) {
			LayoutNode2 part4 = (LayoutNode2) ((TableCell) getCurrent().getNextSibling()).getFirstChild();
			if (part4 == null) {
				this.pending.clear();
				return false;
			}

			switch (part4.getPartType()) {
			case 8:
				return scanContainer((Container) part4, limit);
			case 32:
				return scanBox((BorderBox) part4, limit);
			default:
				throw new IllegalStateException("Unexpected part type.");
			}
		}

		return true;
	}

	/**
	 * True at the first non-empty, visible child whose word scan succeeds; a terminal container is
	 * never scanned.
	 */
	private boolean scanContainer(Container container, int limit) throws Exception {
		getCurrent().getProperties().hasFlag();
		if (ConnectedPartRule.isTerminal(container)) {
			return false;
		}

		for (WordNode child = (WordNode) container.getFirstChild(); child != null; child = (WordNode) child.getNextPart()) {
			if (!child.isEmpty() && !child.isHidden()) {
				if (!scanWord(child, limit)) {
					continue;
				}

				return true;
			}
		}

		return false;
	}

	private boolean scanWord(WordNode node, int limit) throws Exception {
		getCurrent().getProperties().hasFlag();

		LayoutNode2 child = (LayoutNode2) node.getFirstChild();
		switch (child.getPartType()) {
		case 8:
			return false;
		case 32:
			TableRow row = CollectionUtil.castTo(child.getOwner(), TableRow.class);
			if (containsText(row)) {
				return scanBox((BorderBox) child, limit);
			}
			return false;
		default:
			throw new IllegalStateException("Unexpected part type.");
		}
	}

	/**
	 * Rows failing containsText allow the break. When isSameSection is false, a row end or an
	 * unbordered row also allows it. Within one section a row end must fit: offset 40, border 30
	 * and wrap height 20 give 90, which passes against maxWidth 100. Other bordered rows go to the
	 * leading, spanning or parent tests; a type 16 container refuses.
	 */
	private boolean scanBox(BorderBox box, int limit) throws Exception {
		getCurrent().getProperties().hasFlag();

		TableRow row = (TableRow) box.getOwner();
		if (!containsText(row)) {
			return true;
		}

		boolean isRowEnd = box.isRowStart() && row.getRightEdgeCell() == box;
		if (!isSameSection()) {
			if (!((CellProperties) row.getOwner2()).hasBorders() || isRowEnd) {
				return true;
			}
		}

		if (isRowEnd) {
			return RunOffsetCalculator.computeOffset(getCurrent()) + NodeUtils.getNodeSize(getCurrent().getBorder(),
					true) + box.getWrapHeight() <= this.maxWidth;
		}

		CellProperties props3 = (CellProperties) row.getOwner2();
		if (!props3.hasBorders()) {
			return false;
		}

		if (box.getContainer().getPartType() == 16) {
			return false;
		}

		if (props3.isLeading()) {
			return sharesEdge(row);
		}

		if (props3.isSpanning()) {
			return fitsRow(row, limit);
		}

		props3.isCollapsed();
		return isSameParent();
	}

	/**
	 * Context is set before getCurrent and collectNodes run, since both read the current node
	 * through it.
	 */
	private void initialize(NodeRangeUpdater section, LayoutContext2 context, int maxWidth) throws Exception {
		this.section = section;
		this.context = context;
		this.maxWidth = maxWidth;
		if (getCurrent().isEmpty() == false) {
			getCurrent().getBorder();
		}

		this.pending = new ArrayList<FootnoteNode>();
		this.candidates = collectNodes();
	}

	private int getAvailableWidth() throws Exception {
		return getCurrent().getBorder() == null ? 0 : this.section.getLength();
	}

	private TableCell getCurrent() {
		return (TableCell) this.context.getCurrentNode();
	}

	/**
	 * Shrinks the border block while the target plus the section length exceeds maxWidth, as 40
	 * plus 70 does against 100. It flushes and stops once the last field is not a pending footnote
	 * or the cell is flagged. Returns false on empty pending, otherwise whether the recomputed
	 * offset plus section length fits.
	 */
	private boolean drainPending(int availableWidth) throws Exception {
		int reservedHeight;
		FieldPart view;
		FootnoteNode ref;

		if (this.pending.size() <= 0) {
			return false;
		}

		while (this.maxWidth < availableWidth + getAvailableWidth()) {
			view = (FieldPart) getCurrent().getBorder().getLastChild().getOwner().getPageLayout();
			ref = CollectionUtil.castTo(view.getFieldResult(), FootnoteNode.class);
			if (ref == null || !this.pending.contains(ref)) {
				flushPending();
				break;
			}

			if (!advancePending()) {
				continue;
			}

			if (getCurrent().getBorder() == null || this.pending.size() == 0) {
				break;
			}

			if (getCurrent().getProperties().hasFlag()) {
				flushPending();
				break;
			}
		}

		reservedHeight = RunOffsetCalculator.computeOffset(getCurrent());
		return this.maxWidth >= reservedHeight + getAvailableWidth() ? true : false;
	}

	/**
	 * Offers the context every item but the last. If that fails after the position fell below the
	 * item count, footnotes outside the cell return to pending.
	 */
	private boolean tryPlaceRemaining() throws Exception {
		updateFlags();
		int itemCount = NodeUtils.getNodeSize(getCurrent(), false);
		if (this.context.placeNode(getCurrent(), itemCount - 1, getCurrent().isAtTableEnd(), true)) {
			return true;
		}

		if (itemCount > this.context.getPosition()) {
			restorePending();
		}

		return false;
	}

	private ArrayList<FootnoteNode> collectNodes() throws Exception {
		ArrayList<FootnoteNode> nodes = new ArrayList<FootnoteNode>();
		FieldResolver2 iter = new FieldResolver2(getCurrent(), 2, true, null);

		FootnoteNode view;
		while ((view = iter.nextField()) != null) {
			CollectionUtil.addItem(nodes, view);
		}

		return nodes;
	}

	/**
	 * Shrinks the border block by one. It reports progress when the block vanishes, which empties
	 * pending, or when its last field part changes, which drops the footnote that ended it. False
	 * means the same field still ends the block.
	 */
	private boolean advancePending() throws Exception {
		getCurrent().getBorder();
		FieldPart view1 = (FieldPart) getCurrent().getBorder().getLastChild().getOwner().getPageLayout();
		FootnoteNode ref = CollectionUtil.castTo(view1.getFieldResult(), FootnoteNode.class);
		this.section.updateBlock(getCurrent().getBorder(), getAvailableWidth() - 1, false, true);
		if (getCurrent().getBorder() == null) {
			this.pending.clear();
			return true;
		}

		FieldPart view2 = (FieldPart) getCurrent().getBorder().getLastChild().getOwner().getPageLayout();
		if (view1 != view2) {
			boolean found = this.pending.contains(ref);
			this.pending.remove(ref);
			return true;
		}

		return false;
	}

	/**
	 * Moves the built nodes of each pending footnote that lie in the current cell into the next
	 * sibling's border block, or into a story found for it, while they share the footnote's field
	 * part. The successor is read before each node is attached. The moved wrap heights then shrink
	 * the border: length 50 with heights 8 and 12 becomes 30.
	 */
	private void flushPending() throws Exception {
		FieldResultLocator view;
		FootnoteNode ref;
		int offset = this.pending.size();
		int deltaHeight = 0;
		int usedWidth = getAvailableWidth();

		for (int i = 0; i <= this.pending.size() - 1; i++) {
			ref = this.pending.get(i);
			view = (FieldResultLocator) ref.getLocator();
			FieldPart view1 = view;
			DocumentNode node = view.buildView();
			if (node.findAncestorOfType(2) != getCurrent()) {
				continue;
			}

			TableCell part5 = (TableCell) getCurrent().getNextSibling();
			BlockNode block = part5.getBorder() != null ? part5.getBorder()
					: ((StoryPartBase) view1.getOwner()).findStory(part5, true);

			while (node != null && node.getOwner().getPageLayout() == view1) {
				deltaHeight += node.getWrapHeight();
				DocumentNode next1 = node.getNextPart();
				node.attachToContainer(block);
				node = next1;
			}
		}

		this.pending.clear();
		if (deltaHeight != 0 && getCurrent().getBorder() != null) {
			getCurrent().getBorder().applyAction(4);
			this.section.updateBlock(getCurrent().getBorder(), usedWidth - deltaHeight, false, true);
		}
	}

	/**
	 * Suppresses the context unless the cell's last or second-last part is terminal; a flagged
	 * root skips this.
	 */
	private void updateFlags() throws Exception {
		if (getCurrent().getRoot().getProperties().hasFlag()) {
			return;
		}

		LayoutNode2 part1 = (LayoutNode2) getCurrent().getLastChild();
		LayoutNode2 part2 = (LayoutNode2) part1.getPrevPart();
		boolean visible2 = ConnectedPartRule.isTerminal(part1) || part2 != null && ConnectedPartRule.isTerminal(part2);

		this.context.setSuppressed(!visible2);
	}

	/**
	 * Walks candidates backwards so each removal leaves unvisited indices intact; footnotes
	 * outside the current cell move to pending in reverse order.
	 */
	private void restorePending() {
		this.pending.clear();
		for (int i = this.candidates.size() - 1; i >= 0; i--) {
			FootnoteNode ref = this.candidates.get(i);
			if (ref.findAncestorOfType(2) != getCurrent()) {
				CollectionUtil.addItem(this.pending, ref);
				this.candidates.remove(i);
			}
		}
	}

	/**
	 * False when the sibling lacks a border; true when its first field part is the cell's last
	 * one, or when both field results share a box.
	 */
	private boolean isSameParent() {
		TableCell node = getCurrent();
		TableCell node2 = (TableCell) node.getNextSibling();
		if (node2.getBorder() == null) {
			return false;
		}

		FieldPart view1 = (FieldPart) getCurrent().getBorder().getLastChild().getOwner().getPageLayout();
		FieldPart view2 = (FieldPart) ((TableCell) getCurrent().getNextSibling()).getBorder().getFirstChild().getOwner()
				.getPageLayout();
		if (view1 == view2) {
			return true;
		}

		Span field = view2.getFieldResult();
		BorderBox box1 = (BorderBox) field.getContainer();
		Span field2 = view1.getFieldResult();
		BorderBox box2 = (BorderBox) field2.getContainer();
		return box1 == box2 ? true : false;
	}

	/**
	 * Needs a border block; compares the type-2 ancestors of the last field's result and of its
	 * built view.
	 */
	private boolean isSameSection() {
		FieldPart view = (FieldPart) getCurrent().getBorder().getLastChild().getOwner().getPageLayout();
		Span node1 = view.getFieldResult();
		DocumentNode node2 = view.buildView();
		return node1.findAncestorOfType(2) == node2.findAncestorOfType(2) ? true : false;
	}

	private static boolean containsText(TableRow row) {
		ArrayList<DocumentNode> cols = row.collectChildren((DocumentNode) null, (DocumentNode) null);

		for (DocumentNode part : cols) {
			if (BorderBox.castTo((BorderBox) part, FootnoteNode.class)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collapsed rows always share the edge; otherwise the field parts on both sides of the cell
	 * boundary must match.
	 */
	private boolean sharesEdge(TableRow row) {
		CellProperties props = (CellProperties) row.getOwner2();
		props.isLeading();
		if (props.isCollapsed()) {
			return true;
		} else {
			return (FieldPart) getCurrent().getBorder().getLastChild().getOwner().getPageLayout() == (FieldPart) ((TableCell) getCurrent()
					.getNextSibling()).getBorder().getFirstChild().getOwner().getPageLayout() ? true : false;
		}
	}

	/**
	 * Within one section, rows of four or more children are skipped when the edge cells share a
	 * container, or when the third- and second-last children do not. Otherwise a fit needs
	 * maxWidth strictly above limit plus section length, so 100 against 40 plus 60 fails.
	 */
	private boolean fitsRow(TableRow row, int limit) throws Exception {
		boolean skip, straddled, fits;
		ArrayList<DocumentNode> cols = row.collectChildren((DocumentNode) null, (DocumentNode) null);
		if (cols.size() < 4 || !isSameSection()) {
			skip = false;
		} else if (row.getLeftEdgeCell().getContainer() == row.getRightEdgeCell().getContainer()) {
			skip = true;
		} else {
			straddled = cols.get(cols.size() - 3).getContainer() == cols.get(cols.size() - 2).getContainer();
			skip = !straddled;
		}

		fits = this.maxWidth > limit + getAvailableWidth();
		if (!skip && fits) {
			return true;
		}

		return false;
	}

	private ArrayList<FootnoteNode> candidates;

	private LayoutContext2 context;

	private int maxWidth;

	private NodeRangeUpdater section;

	private ArrayList<FootnoteNode> pending;
}
