/*
 * Row layout node (type 32) whose spans sit in a sibling chain shared with other rows. firstChild
 * and lastChild bound this row's slice of that chain, and leftEdge and rightEdge bound its layout
 * boxes. Spans are placed into boxes through getLayout, which either joins a neighbour's box or
 * inserts a new one. Margins, the hidden-content flag and the text shaper are computed lazily and
 * cached, and update and invalidateMargins reset the first two. tryMerge checks adjacent rows for
 * compatibility, and mergeWithPrevious joins them.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.CollectionUtil;

class TableRow extends NodeWriter {
	/**
	 * Integer.MIN_VALUE marks a margin as not yet computed; computeMargins fills all three at
	 * once.
	 */
	private int marginLeft = Integer.MIN_VALUE;
	private int marginRight = Integer.MIN_VALUE;

	private int marginTop = Integer.MIN_VALUE;

	private BorderBox leftEdge;
	private BorderBox rightEdge;

	/**
	 * These bound this row's spans in the shared chain, and neighbours past them belong to other
	 * rows.
	 */
	private SpanEntity firstChild;
	private SpanEntity lastChild;

	@Override
	final int getLayoutType() {

		return 32;
	}

	@Override
	final Cursor getFirstChild() {

		return leftEdge;
	}

	@Override
	final void setLeftEdge(Cursor child) {
		leftEdge = (BorderBox) child;
	}

	@Override
	final Cursor getLastChild() {

		return rightEdge;
	}

	@Override
	final void setRightEdge(Cursor child) {
		rightEdge = (BorderBox) child;
	}

	@Override
	final void removeChildNode(Cursor child) throws Exception {
		switch (child.getPartType()) {
		case 32:
			super.removeChildNode(child);
			break;
		case 64:

			SpanEntity node = (SpanEntity) child;
			SpanEntity medium = (SpanEntity) node;
			BorderBox cell = (BorderBox) node.getContainer();
			// A bound only moves to a neighbour that still belongs to this row; otherwise it
			// becomes null, and a row left with no first span removes itself below.
			if (medium == firstChild) {
				SpanEntity newFirst = null;
				if (null != firstChild.getNextSibling())
					if (this == ((SpanEntity) firstChild.getNextSibling()).getParagraph())
						newFirst = (SpanEntity) firstChild.getNextSibling();
				firstChild = newFirst;
			}
			if (medium == lastChild) {
				SpanEntity newLast = null;
				if (null != lastChild.getPrevSibling())
					if (this == lastChild.getPrevSibling().getOwner())
						newLast = (SpanEntity) lastChild.getPrevSibling();
				lastChild = newLast;
			}
			// Unlinking comes after the bounds are fixed, because the bound update reads the old
			// neighbours.
			if (null != medium.getPrevSibling())
				medium.getPrevSibling().setNextSibling(medium.getNextSibling());

			if (null != medium.getNextSibling())
				medium.getNextSibling().setPrevSibling(medium.getPrevSibling());

			medium.setOwner((NodeWriter) null);
			if (null == firstChild) {
				remove();

				return;
			}
			break;
		}

	}

	@Override
	final NodeWriter copy() throws Exception {
		TableRow copy = new TableRow();
		copy.update((CellProperties) getFormatting());

		return copy;
	}

	@Override
	final boolean canRemoveChildren() {

		return (null == firstChild && null == leftEdge);
	}

	@Override
	final void mergeWithPrevious() throws Exception {
		getOwner();
		// Merging needs a previous node that is a row (layout type 32), and is refused when this
		// row's last span is of a story kind.
		if (null == getPrevNode())
			return;
		getPrevNode().getOwner();
		getOwner();
		int overlapLeft = getPrevNode().getLayoutType();
		if (overlapLeft != 32)
			return;
		if (null != lastChild)
			if (CharKindTable.isStoryKind(lastChild.getTypeCode()))
				return;
		TableRow prevRow = (TableRow) getPrevNode();
		// prevRow.leftEdge is never assigned in this loop, so it depends on remove() advancing it
		// until the previous row has no boxes.
		while (null != prevRow.leftEdge)
			prevRow.leftEdge.remove();

		// Walks back from the previous row's last span to the span right after this row's last
		// span, taking ownership and clearing containers so the spans can be boxed again.
		SpanEntity spanEntity = prevRow.lastChild;
		for (;;) {
			spanEntity.setOwner(this);

			spanEntity.setContainer((CompositeLayoutEntity) null);

			if (spanEntity.getPrevSibling() == lastChild)
				break;
			spanEntity = (SpanEntity) spanEntity.getPrevSibling();
		}
		lastChild = prevRow.lastChild;


		// spanEntity is now the first span taken over, and the forward walk boxes each span this
		// row owns in chain order.
		while (spanEntity != null && this == spanEntity.getOwner()) {
			BorderBox edge = (BorderBox) getLayout(spanEntity);
			edge.appendChild((SpanEntity) spanEntity);
			spanEntity = (SpanEntity) spanEntity.getNextSibling();
		}
		// The previous row's formatting is read before that row is removed, then applied here
		// through update, which also resets cached margins.
		TableRow row = (TableRow) getPrevNode();
		CellProperties props = (CellProperties) row.getFormatting();
		getPrevNode().remove();
		update(props);
	}

	@Override
	final void clearEdges() throws Exception {
		// Each pass empties the leftmost box; leftEdge is not assigned here, so progress depends
		// on removeChild moving it on.
		while (null != leftEdge) {
			BorderBox edge = leftEdge;
			while (null != (SpanEntity) edge.getFirstChild())
				edge.removeChild((SpanEntity) edge.getFirstChild(), true);
		}
		// Tail spans that lost their box are reboxed from the end backwards, stopping at the first
		// span still in a box.
		for (SpanEntity spanEntity = lastChild; spanEntity != null; spanEntity = (SpanEntity) spanEntity
				.getPrevSibling()) {
			if (null != (BorderBox) spanEntity.getContainer())
				break;
			getLayout(spanEntity).appendChild(spanEntity);
		}
	}

	@Override
	final void update(HashedValue props) throws Exception {
		super.update(props);

		invalidateMargins();
	}

	@Override
	final CompositeLayoutEntity getLayout(Cursor span) throws Exception {

		// Spans (part type 64) are placed by createMergedCell and boxes (part type 32) by
		// resolveCell; any other part type is rejected.
		if (span.getPartType() == 64)
			return createMergedCell((SpanEntity) span);
		if (span.getPartType() == 32)
			return resolveCell((BorderBox) span);

		throw new IllegalArgumentException();
	}

	final BorderBox getLeftEdgeCell() {

		return leftEdge;
	}

	final void setLeftEdgeCell(BorderBox cell) {
		leftEdge = cell;
	}

	final BorderBox getRightEdgeCell() {

		return rightEdge;
	}

	final void setRightEdgeCell(BorderBox cell) {
		rightEdge = cell;
	}

	final SpanEntity getFirstSpan() {

		return firstChild;
	}

	final void setFirstChild(SpanEntity child) {
		firstChild = child;
	}

	final SpanEntity getLastSpan() {

		return lastChild;
	}

	final void setLastChild(SpanEntity child) {
		lastChild = child;
	}

	final TableRow getSecondColumnCell() {
		// Returns the row of the span just before this row's first span, or null at the start of
		// the chain; firstChild must not be null.
		if (null != firstChild.getPrevSibling())
			return ((SpanEntity) firstChild.getPrevSibling()).getParagraph();

		return null;
	}

	final int getMarginLeft() throws Exception {
		if (Integer.MIN_VALUE == marginLeft)
			computeMargins();

		return marginLeft;
	}

	final int getMarginTop() throws Exception {
		if (marginTop == Integer.MIN_VALUE)
			computeMargins();

		return marginTop;
	}

	final int getMarginRight() throws Exception {
		if (Integer.MIN_VALUE == marginRight)
			computeMargins();

		return marginRight;
	}

	private ArrayList<Integer> tabPositions = new ArrayList<>();

	final ArrayList<Integer> getTabPositions()
			throws Exception {
		// The root is asked to ensure layout before the list is handed out, and the field itself
		// is returned rather than a copy.
		getRoot().ensureLayout();

		return tabPositions;
	}

	/**
	 * Cache for hasOnlyHiddenContent: 0 means not yet known, 1 means only hidden or special spans,
	 * and -1 means some visible span.
	 */
	private int layoutState;

	final void invalidateMargins() {

		// Caches are reset only for a row whose owner has layout type 16, inside a table that has
		// an owner whose layout is not frozen; in any other case nothing is reset.
		if (null == getOwner() || 16 != getOwner().getLayoutType())
			return;
		TableNode table = (TableNode) ((TableCellNode) getOwner()).getOwner();

		if (table == null || table.getOwner() == null)
			return;
		if (((TableParentNode) table.getOwner()).isLayoutFrozen())
			return;
		marginLeft = Integer.MIN_VALUE;
		marginRight = Integer.MIN_VALUE;
		marginTop = Integer.MIN_VALUE;
		layoutState = 0;
		((TableCellNode) getOwner()).detachFromRow();
	}

	final boolean tryMerge(boolean lowerFirst) throws Exception {
		// Either way, last is the earlier of the two rows and medium the later. The pair qualifies
		// when the earlier row has no flagged leading span and the borders match, but nothing is
		// merged here.
		NodeWriter other = lowerFirst ? getPrevNode() : getNextNode();

		if (other == null || other.getLayoutType() != 32)
			return false;
		TableRow medium = lowerFirst ? this : (TableRow) other;
		TableRow last = lowerFirst ? (TableRow) other : this;

		if (hasLeadingSpan(last))
			return false;
		if (!hasSameBorders(medium, last))
			return false;

		return true;
	}

	static TableRow cellOf(NodeWriter node) {
		while (node != null && 32 != node.getLayoutType())
			node = ((NodeChain) node).getHead();

		return (TableRow) node;
	}

	final int getLeftOffset() {
		int offset = ((CellProperties) getFormatting()).getLeftIndent()
				+ ((CellProperties) getFormatting()).getLeftPadding();

		// A negative first-line indent pulls the offset left unless it is ignored or given in
		// characters: left indent 720, padding 0 and first-line -360 give 360.
		if (!((CellProperties) getFormatting()).isHangingIndentIgnored()
				&& !((CellProperties) getFormatting()).isFirstLineIndentInChars()
				&& ((CellProperties) getFormatting()).getFirstLineIndent() < 0)
			offset += ((CellProperties) getFormatting()).getFirstLineIndent();

		return offset;
	}

	/**
	 * Returns the first-line indent, scaled when it is in hundredths of a character: 150 with a
	 * font height of 240 gives 360, and integer division drops any fraction.
	 */
	final int getWidthValue() throws Exception {
		// Indents given in hundredths of a character are scaled by the font height.
		if (((CellProperties) getFormatting()).isFirstLineIndentInChars())
			return ((CellProperties) getFormatting()).getFirstLineIndent() * getFontHeight() / 100;

		return ((CellProperties) getFormatting()).getFirstLineIndent();
	}

	final int getRightOffset() {
		return ((CellProperties) getFormatting()).getRightIndent()
				+ ((CellProperties) getFormatting()).getRightPadding();
	}

	final boolean hasOnlyHiddenContent() throws Exception {
		// The scan runs once and is cached until invalidateMargins resets layoutState. It covers
		// firstChild through lastChild inclusive and stops at the first span that is neither
		// special nor hidden.
		if (layoutState == 0) {
			layoutState = 1;
			SpanEntity spanEntity = firstChild;
			while (spanEntity != lastChild.getNextSibling()
							&& layoutState == 1) {
				if (!spanEntity.isSpecialRun() && !spanEntity.isHidden())
					layoutState = -1;
				spanEntity = (SpanEntity) spanEntity.getNextSibling();
			}
		}
		if (layoutState > 0)
			return true;

		return false;
	}

	final int getLineBreakType() {

		// In compatibility layout, alignments 3 and 9 give type 1 and all others give 0.
		if (getProperties().usesCompatLayout())
			return (((CellProperties) getFormatting()).getAlignment() != 3 && ((CellProperties) getFormatting())
					.getAlignment() != 9) ? 0 : 1;
		int justify = getProperties().getCharacterSpacing();
		// Otherwise, type 2 needs East Asian line breaking, with either the older break rules or
		// single/double-byte width balancing turned off, and character spacing 1 or 2.
		if (getProperties().isEastAsianLineBreaking() && (
				!getProperties().getUseWord97LineBreakRules() || !getProperties()
						.getBalanceSingleByteDoubleByteWidth()))
			if (0x1 == justify || 0x2 == justify)
				return 2;

		return 0;
	}

	private SegmentAccessor textShaper;

	public final SegmentAccessor getTextShaper() {
		// Created on first use; the shaper factory is passed only while text shaping is active,
		// and null otherwise.
		if (textShaper == null)
			textShaper = TextShapingUtil.createShaper(getRoot().getSettings().
					isTextShapingActive() ? getRoot().getSettings().
							getTextShaperFactory() : null);

		return textShaper;
	}

	private int getFontHeight() throws Exception {

		// Uses the first span owned by this row whose type code is nonzero and whose text code is
		// not 5121; if there is none, it falls back to 12 points in layout units.
		for (SpanEntity elem = firstChild; elem != null && elem.getOwner() == this; elem = (SpanEntity) elem
				.getNextSibling())
			if (elem.getTypeCode() != 0 && elem.getTextCode() != 5121) {
				CharacterProperties fontCache = elem.getContext();

				return NodeUtils.computeFontHeight(fontCache.getSize(), 1,
						fontCache.getBaseLevel(), fontCache.getMergedWidth());
			}

		return CollectionUtil.pointsToUnits(12);
	}


	private void computeMargins() throws Exception {

		// One measuring pass supplies all three margins: minimum width goes to left, maximum width
		// to right and maximum child width to top.
		LineExtentCalculator helper = new LineExtentCalculator(this);
		helper.measureLines();

		marginLeft = CollectionUtil.convertExtent(helper.getMinWidth());
		marginRight = CollectionUtil.convertExtent(helper.getMaxWidth());
		marginTop = CollectionUtil.convertExtent(helper.getMaxChildWidth());
	}

	private CompositeLayoutEntity createMergedCell(SpanEntity child) throws Exception {
		child.getParagraph();

		Cursor prevWithContent = findPrevWithContent(child);
		Cursor nextWithContent = findNextWithContent(child);

		// Boxes are chosen in this order: a non-text previous neighbour's box, then the next
		// neighbour's box if this span binds forward, else a new box inserted between the
		// neighbours' boxes (either may be null).
		if (prevWithContent != null && !CharKindTable.isTextKind(
				((SpanEntity) prevWithContent).getTypeCode()))
			return prevWithContent.getContainer();
		if (nextWithContent != null && CharKindTable.bindsToNext(child
				.getTypeCode()))
			return nextWithContent.getContainer();
		if (prevWithContent != null)
			prevWithContent = prevWithContent.getContainer();
		if (nextWithContent != null)
			nextWithContent = nextWithContent.getContainer();
		BorderBox parent = new BorderBox();
		insertBetween(prevWithContent,
				nextWithContent, parent, true);
		parent.getContainer();

		return parent;
	}

	private CompositeLayoutEntity resolveCell(BorderBox cell) throws Exception {
		getOwner();


		TableRow prevRow = (TableRow) cell.getOwner();

		if (null != cell.getPrevSibling()) {

			prevRow = (TableRow) cell.getPrevSibling().getOwner();
		}
		if (null != cell.getNextSibling()) {

			prevRow = (TableRow) cell.getNextSibling().getOwner();
		}
		// A box joins the container of the nearest previous span with content, else that of the
		// next one, else whatever the owner's getLayout returns.
		Cursor prevWithContent = findPrevWithContent(cell);
		if (prevWithContent != null) {

			return (CompositeLayoutEntity) prevWithContent.getContainer();
		}
		Cursor nextWithContent = findNextWithContent(cell);
		if (nextWithContent != null) {

			return (CompositeLayoutEntity) nextWithContent.getContainer();
		}

			return getOwner().getLayout(cell);
	}

	private static boolean hasLeadingSpan(TableRow row) throws Exception {
		SpanEntity spanEntity = row.firstChild;
		while (spanEntity != null) {
			// Marker spans are skipped, so the answer comes from flag 256 of the first other span,
			// and it is false when only markers remain.
			if (spanEntity instanceof MarkerEntity) {
				spanEntity = (SpanEntity) spanEntity.getNextSibling();

				continue;
			}

			return CharKindTable.hasFlag256(spanEntity.getTypeCode());
		}

		return false;
	}

	private static boolean hasSameBorders(TableRow firstRow, TableRow secondRow) {
		CellProperties props1 = (CellProperties) firstRow.getFormatting();
		CellProperties props2 = (CellProperties) secondRow.getFormatting();

		// Rows differ when their left or right offsets differ or when any of borders 0 to 3
		// differ.
		if (secondRow.getLeftOffset() != firstRow.getLeftOffset()
				|| secondRow.getRightOffset() != firstRow.getRightOffset())
			return false;
		boolean isVertBorderHidden = true;
		for (int i = 0; i <= 3; i++) {
			isVertBorderHidden &= !props2.getBorders().getBorder(i).isVisible() ? true : false;
			if (!props1.getBorders().getBorder(i).equals(props2.getBorders().getBorder(i)))
				return false;
		}
		// The rows also differ when border 4 shows on the first row, but the second row hides it,
		// shows none of borders 0 to 3 and has empty shading.
		if (props1.getBorders().getBorder(4).isVisible() && !props2.getBorders()
				.getBorder(4).isVisible() && isVertBorderHidden && props2.getShading()
						.isEmpty())
			return false;
		if (props1.getFrame().getHorizontalAlignment() != props2.getFrame()
				.getHorizontalAlignment()
				|| props1.getFrame().getHorizontalAnchor() != props2.getFrame().getHorizontalAnchor()
				|| props1.getFrame().getHorizontalPosition() != props2.getFrame().getHorizontalPosition()
				|| props1.getFrame().getVerticalPosition() != props2.getFrame().getVerticalPosition()
				|| props1.getFrame().getVerticalAlignment() != props2.getFrame()
						.getVerticalAlignment()
				|| props1.getFrame().getVerticalAnchor() != props2.getFrame().getVerticalAnchor())
			return false;

		return true;
	}
}
