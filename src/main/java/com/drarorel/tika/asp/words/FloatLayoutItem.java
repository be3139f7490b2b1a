/*
 * Lays out a floating frame over a run of document parts and gives it a bounding polygon and a
 * wrap shape. fromNode finds the paragraph line box behind a node and builds the item from the
 * parts around it. performLayout then lays the parts out at the frame width, sizes the frame,
 * measures border allowances, grows the end part and places each line part. The sizes it stores in
 * _extentX, _extentY, _offsetX and _offsetY are read afterwards by computeBounds,
 * computeLayoutShape and adjustBounds, so performLayout must run first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Rect;


final class FloatLayoutItem extends ColumnSource {
	/**
	 * Resolves the line box either through the owning row box for a BoxLayout or as the direct
	 * owner for a LineNode; the casts assume those owners are a RowBox and a LineBoxNode.
	 */
	static FloatLayoutItem fromNode(DocumentPart node) throws Exception {
		LineBoxNode lineBoxNode;
		// Returns null when the node has no children, is neither a BoxLayout nor a LineNode, or
		// yields no line box.
		if (NodeUtils.getChildCount(node) <= 0) {
			return null;
		}
		BoxLayout boxLayout;
		if ((boxLayout = com.drarorel.tika.asp.words.internal.NodeUtils.asType(node, BoxLayout.class)) != null) {
			RowBox rowBox = (RowBox) boxLayout.getOwner();
			lineBoxNode = NodeUtils.lineBoxOf(rowBox);
		} else {
			LineNode node2;
			if ((node2 = com.drarorel.tika.asp.words.internal.NodeUtils.asType(node, LineNode.class)) != null) {
				lineBoxNode = (LineBoxNode) node2.getOwner();
			} else {
				lineBoxNode = null;
			}
		}
		if (lineBoxNode == null) {
			return null;
		}
		// The part NodeUtils.getAfter returns becomes the frame's start and the part getBefore
		// returns becomes its end, since the constructor takes them in that order.
		DocumentPart item1 = NodeUtils.getBefore(lineBoxNode);
		DocumentPart item2 = NodeUtils.getAfter(lineBoxNode);
		// When the start is a BoxLayout, the line box (and so the frame format read in the
		// constructor) comes instead from the row box owning its findAncestor(8) result.
		if (item2 instanceof BoxLayout) {
			lineBoxNode =
				NodeUtils.lineBoxOf((RowBox) item2.findAncestor(8).getOwner());
		}
		return new FloatLayoutItem(lineBoxNode, item2, item1);
	}

	/**
	 * The frame format comes from the line box's paragraph properties through
	 * getFrameFormat(true), and initialize is called only after the superclass constructor has
	 * received the line box, format, start and end.
	 */
	private FloatLayoutItem(LineBoxNode lineBox, DocumentPart start,
		DocumentPart end) throws Exception {
		super(lineBox, ((LayoutParagraphFormat) lineBox.getFrameProps()).getFrameFormat(true), start, end);
		this.initialize();
	}

	/**
	 * The width is the format width when positive, else the start container's width.
	 * computeAnchorOffset lays the parts out at that width and may return a narrower one, in which
	 * case they are laid out again at it. For example, with no fixed width, a container 5000 wide
	 * and an offset of 3200, _extentX becomes 3200. For a rotated frame the shrunk width becomes
	 * the height and the content height becomes the width; without a shrunk width the parts are
	 * laid out again at _extentY. Every later step reads the extents, so this order is required.
	 */
	@Override
	final void performLayout() throws Exception {
		int y = (this.getFormat().getWidth() > 0) ? this.getFormat().getWidth()
			: this.getStart().getContainer().getWidth();
		int y2;
		if ((y2 = this.computeAnchorOffset(y)) >= 0) {
			this.clearDirty();
			this.layoutChildren(y2);
			_extentX = y2;
		} else {
			_extentX = y;
		}
		_extentY = this.computeExtent();
		if (this.getDirection() != 0) {
			if (y2 >= 0) {
				_extentY = _extentX;
				_extentX = this.getEnd().getBottom() - this.getStart().getTop();
			} else {
				this.clearDirty();
				this.layoutChildren(_extentY);
			}
		}
		this.measureOffsets();
		this.reattachAnchors();
		this.adjustForSpacing();
		this.placeChildren();
	}

	@Override
	final int getShapeType() {
		return 21537;
	}

	/**
	 * The first-line indent of the frame's paragraph when it indents the first line (0 for a
	 * hanging or a relative indent). A rotated frame widens its text area by it on the left.
	 */
	final int getFirstLineIndent() {
		LayoutParagraphFormat format = (LayoutParagraphFormat) ((LineBoxNode) this.getHostNode()).getFrameProps();
		return format.isFirstLineIndentRelative() ? 0 : Math.max(0, format.getFirstLineIndent());
	}

	/**
	 * The hanging indent of the frame's paragraph: a negative first-line indent as a positive
	 * width, else 0.
	 */
	final int getHangingIndent() {
		LayoutParagraphFormat format = (LayoutParagraphFormat) ((LineBoxNode) this.getHostNode()).getFrameProps();
		return format.isFirstLineIndentRelative() ? 0 : Math.max(0, -format.getFirstLineIndent());
	}

	final int getOffsetX() {
		return _offsetX;
	}

	final int getOffsetY() {
		return _offsetY;
	}

	@Override
	final int getDefaultMargin() {
		return _defaultMargin;
	}

	@Override
	protected final int computeEndPosition() throws Exception {
		DocumentPart part;
		// Walks backward from the part before the start, skipping non-visible parts; the first
		// visible one fixes the position at its bottom.
		part = this.getStart().getPrevSibling();
		while (part != null) {
			if (!NodeUtils.isNonVisible(part)) {
				// the upper 32 bits of the packed length are added as an offset
				return part.getBottom() + (int) (this.getStart().getContainer().getLength_Long() >> 32);
			}
			part = part.getPrevSibling();
		}
		// With no visible earlier sibling, the container's top stands in for that bottom.
		return this.getStart().getContainer().getTop()
			+ (int) (this.getStart().getContainer().getLength_Long() >> 32);
	}

	@Override
	final void adjustBounds() throws Exception {
		Polygon translatedPoly;
		if (this.isDeleted()) {
			return;
		}
		if (!this.hasShape()) {
			return;
		}
		Polygon oldPoly = this.computeBounds();
		Polygon newPoly = this.getShape();
		translatedPoly = oldPoly.translate(0, newPoly.getY() - oldPoly.getY());
		if (!newPoly.sameShape(translatedPoly)) {
			this.addShape(translatedPoly);
		}
	}

	@Override
	protected final Polygon computeBounds() throws Exception {
		int x = this.computeStartX(_extentX);
		if (this.getFormat().getFlowMode() == 1) {
			this.getFormat().getDistanceLeft();
			this.getFormat().getDistanceRight();
			if (this.getFormat().getHorizontalAlignment() == 1) {
				x = Math.max(0, x - this.getFormat().getDistanceLeft());
			} else if (this.getFormat().getHorizontalAlignment() == 3) {
				x = Math.min(x + this.getFormat().getDistanceRight(), this.getClientArea().getWidth() - _extentX);
			}
		}
		int y = this.computeLeft();
		Polygon bounds = new Polygon(x, y, _extentX, _extentY);
		return this.toLocal(bounds);
	}

	@Override
	protected final Polygon computeLayoutShape(Polygon geometry) {
		geometry = geometry.intersect(this.getFormat().getWrapType(), 2);
		geometry = geometry.inflate(
			this.getFormat().getDistanceLeft() + _offsetX,
			this.getFormat().getDistanceTop(),
			this.getFormat().getDistanceRight() + _offsetY,
			this.getFormat().getDistanceBottom());
		geometry.normalize();
		return geometry;
	}

	@Override
	protected final boolean isFloating() {
		return true;
	}

	/**
	 * Runs only when the frame covers more than one part; it walks forward from the start and
	 * stops at the end or when the siblings run out.
	 */
	private void reattachAnchors() throws Exception {
		DocumentPart node;
		BoxLayout boxLayout;
		if (!this.shouldRelink()) {
			return;
		}
		node = this.getStart();
		while (node != null) {
			if ((boxLayout = com.drarorel.tika.asp.words.internal.NodeUtils.asType(node, BoxLayout.class)) != null) {
				// A BoxLayout is jumped to its last sibling, so the parts in between are not
				// visited one by one.
				node = boxLayout.getLastSibling();
			}
			if (node == this.getEnd()) {
				break;
			}
			node = node.getNextSibling();
		}
	}

	/**
	 * Only an end part of type 32 is grown. The delta is the frame's extent along the flow
	 * (_extentX when rotated, else _extentY) minus the height from the start's top to the end's
	 * bottom. For example, an extent of 2000 over parts spanning 1600 adds 400 to the end part's
	 * height. A zero or negative delta changes nothing.
	 */
	private void adjustForSpacing() throws Exception {
		int delta;
		if (this.getEnd().getPartType() != 32) {
			return;
		}
		delta =
			((this.getDirection() != 0) ? _extentX : _extentY) - (this.getEnd().getBottom()
				- this.getStart().getTop());
		if (delta > 0) {
			this.getEnd().setHeight(this.getEnd().getHeight() + delta);
		}
	}

	/**
	 * Orientations 1 and 5 give 1, orientation 3 gives -1 and all others give 0. Callers only test
	 * for non-zero, which swaps the roles of _extentX and _extentY.
	 */
	private int getDirection() {
		switch (this.getFormat().getOrientation()) {
			case 1:
			case 5:
				return 1;

			case 3:
				return -1;

			default:
				return 0;
		}
	}

	/**
	 * Walks up the wrap-owner chain from the start's owner and stops at the owner of the node
	 * after the end, or at the top of the chain when there is no such node. Row boxes (type 8) and
	 * line boxes (type 32) each offer a border-1 and a border-2 allowance, and any other type
	 * throws IllegalStateException.
	 */
	private void measureOffsets() {
		LayoutTreeNode node;
		int offsetX = 0;
		int offsetY = 0;
		int cellOffsetX = 0;
		int cellOffsetY = 0;
		boolean isLegacy;
		DocumentPart endMarker;
		endMarker = ((ElementNode) this.getEnd()).getNextNode();
		isLegacy = this.getStart().getSettings().isLegacy();
		node = this.getStart().getOwner();
		while (node != null && (endMarker == null || node != endMarker.getOwner())) {
			switch (node.getType()) {
				// In legacy mode rows add nothing. Otherwise border 1 of the head cell and border
				// 2 of the cell after the tail each take the larger of the border extent and half
				// of it plus that cell's margin. For example, an extent of 30 with a top margin of
				// 40 gives max(30, 15 + 40) = 55.
				case 8:
					if (!isLegacy) {
						RowBox box;
						TableCellBox cellBox;
						Borders borders;
						int cellTopMargin;
						int cellRightMargin;
						int cellTopOffset;
						int cellRightOffset;
						box = (RowBox) node;
						cellBox = (TableCellBox) box.getHead();
						borders = ((LayoutCellFormat) cellBox.getFrameProps()).getBorders();
						cellTopOffset = borders.getBorder(1).measureExtent();
						cellBox = (TableCellBox) box.getTail();
						cellBox = (TableCellBox) cellBox.getNext();
						borders = ((LayoutCellFormat) cellBox.getFrameProps()).getBorders();
						cellRightOffset = borders.getBorder(2).measureExtent();
						cellBox = (TableCellBox) box.getHead();
						cellTopMargin = cellTopOffset / 2;
						cellTopMargin += ((LayoutCellFormat) cellBox.getFrameProps()).getTopMargin();
						cellBox = (TableCellBox) box.getTail();
						cellBox = (TableCellBox) cellBox.getNext();
						cellRightMargin = cellRightOffset / 2;
						cellRightMargin += ((LayoutCellFormat) cellBox.getFrameProps()).getRightMargin();
						cellOffsetX = Math.max(cellOffsetX, Math.max(cellTopOffset, cellTopMargin));
						cellOffsetY = Math.max(cellOffsetY, Math.max(cellRightOffset, cellRightMargin));
					}
					break;

				// Counts only visible borders, each as its extent plus the default spacing minus
				// the paragraph's edge on that side. A negative result is absorbed because the
				// running maximum starts at 0.
				case 32: {
					LineBoxNode lineBox;
					Borders lineBorders;
					int lineLeftOffset, lineRightOffset;
					lineBox = (LineBoxNode) node;
					lineBorders = ((LayoutParagraphFormat) lineBox.getFrameProps()).getBorders();
					lineLeftOffset = 0;
					lineRightOffset = 0;
					if (lineBorders.getBorder(1).isVisible()) {
						lineLeftOffset = lineBorders.getBorder(1).measureExtent() +
							BorderStyle.getDefaultSpacing();
						lineLeftOffset -= ((LayoutParagraphFormat) lineBox.getFrameProps()).getLeftEdge();
					}
					if (lineBorders.getBorder(2).isVisible()) {
						lineRightOffset = lineBorders.getBorder(2).measureExtent() +
							BorderStyle.getDefaultSpacing();
						lineRightOffset -= ((LayoutParagraphFormat) lineBox.getFrameProps()).getRightEdge();
					}
					offsetX = Math.max(offsetX, lineLeftOffset);
					offsetY = Math.max(offsetY, lineRightOffset);
					break;
				}

				default:
					throw new IllegalStateException("Unexpected layout type.");
			}
			node = node.getWrapOwner();
		}
		// Row and line allowances are kept apart during the walk and merged only here.
		_offsetX = Math.max(cellOffsetX, offsetX);
		_offsetY = Math.max(cellOffsetY, offsetY);
	}

	/**
	 * Always lays the parts out at the given width first. It returns -1, meaning keep that width,
	 * when the format fixes a width, and a start of type 8 defers to computeMaxOffset. Otherwise
	 * the result stays -1 unless the frame counts as empty. In that case it is the start line's
	 * left plus its cell padding plus its line box's right edge, for example 100 + 50 + 200 = 350.
	 */
	private int computeAnchorOffset(int width) throws Exception {
		LineNode sibling;
		int offset;
		boolean isEmpty = false;
		this.layoutChildren(width);
		if (this.getFormat().getWidth() > 0) {
			return -1;
		}
		if (this.getStart().getPartType() == 8) {
			return this.computeMaxOffset();
		}
		this.getStart();
		isEmpty = this.getStart() == this.getEnd();
		// Outside legacy mode, a multi-part frame still counts as empty when its start line's last
		// span is a kind-25604 shape with an image, wrap type 0 and a kind mask other than 5121.
		// The search from the node before that span up to the line's last node must also find
		// nothing or a tab kind.
		if (!isEmpty && !this.getStart().getSettings().isLegacy()) {
			sibling = (LineNode) this.getStart();
			DocumentNode current;
			current = sibling.findLastSpan(true, true);
			if (current.getNodeKind() == 25604 && current.getExtensionSpan().getFrame().getWrapType() == 0
				&& current.getKindMask() != 5121 && ((ShapeEntity) current).getNodeWrapper().hasImage()) {
				DocumentNode graphicNode;
				if ((graphicNode = (DocumentNode) current.getPrevious()) != null) {
					graphicNode = SpanCursor.findNextUntil(graphicNode, (DocumentNode) sibling.getLastNode());
				}
				isEmpty = graphicNode == null || NodeKinds.isTabKind(graphicNode.getNodeKind());
			}
		}
		offset = -1;
		if (isEmpty) {
			sibling = (LineNode) this.getStart();
			offset = sibling.getLeft() + LineNode.getCellPadding(sibling);
			offset += ((LineBoxNode) sibling.getOwner()).getRightEdge();
		}
		return offset;
	}

	/**
	 * Scans the siblings from the start through the end and takes the largest right edge of any
	 * type-8 part, less the width of the cell after its row's tail (nothing in legacy mode). With
	 * no type-8 part it returns Integer.MIN_VALUE, which performLayout treats like -1, keeping the
	 * full width.
	 */
	private int computeMaxOffset() throws Exception {
		this.getStart();
		int maxOffset = Integer.MIN_VALUE;
		DocumentPart node;
		DocumentPart endMarker;
		boolean isLegacy;
		isLegacy = this.getStart().getSettings().isLegacy();
		endMarker = this.getEnd().getNextSibling();
		node = this.getStart();
		while (node != endMarker) {
			if (node.getPartType() == 8) {
				BoxLayout boxNode = (BoxLayout) node;
				int cellRightOffset;
				RowBox box;
				TableCellBox cellNode;
				if (isLegacy) {
					cellRightOffset = 0;
				} else {
					box = (RowBox) boxNode.getOwner();
					cellNode = (TableCellBox) box.getTail();
					cellRightOffset = NodeUtils.getWidthOf((TableCellBox) cellNode.getNext());
				}
				maxOffset = Math.max(maxOffset, boxNode.getRight() - cellRightOffset);
			}
			node = node.getNextSibling();
		}
		return maxOffset;
	}

	/**
	 * Lays out every element from the start through the end by setting the start's container to
	 * the given width and restoring the original width afterwards. Each element is inserted, tied
	 * to this frame and located, and the located element's next node continues the walk, so the
	 * locator must find an element every time.
	 */
	private void layoutChildren(int size) throws Exception {
		int originalSize;
		ElementNode next;
		ElementNode node;
		ElementNode lastNode;
		ElementLocator locator;
		originalSize = this.getStart().getContainer().getWidth();
		this.getStart().getContainer().setWidth(size);
		locator = new ElementLocator();
		node = (ElementNode) this.getStart();
		lastNode = ((ElementNode) this.getEnd()).getNextNode();
		while (node != lastNode) {
			node.insertTo(this.getStart().getContainer());
			node.setFloater(this);
			locator.locate(node, Integer.MAX_VALUE, true);
			if (locator.getElement() != null) {
				locator.getElement().hasStory();
			}
			next = locator.getElement();
			this.addNode(next);
			node = next.getNextNode();
		}
		this.alignChildren();
		this.getStart().getContainer().setWidth(originalSize);
	}

	/**
	 * Resets positions only for line parts (type 32) whose paragraph alignment is not 0; the walk
	 * includes the end part and stops there.
	 */
	private void alignChildren() throws Exception {
		DocumentPart cell = this.getStart();
		while (cell != null) {
			LayoutParagraphFormat paraFormat;
			if (cell.getPartType() == 32) {
				paraFormat = (LayoutParagraphFormat) ((LineBoxNode) ((LineNode) cell).getOwner()).getFrameProps();
				if (paraFormat.getAlignment() != 0) {
					LayoutAdjuster.resetPositions((LineNode) cell);
				}
			}
			cell = cell == this.getEnd() ? null : cell.getNextSibling();
		}
	}

	/**
	 * Each line part is laid out against the frame's line width (_extentY when rotated, else
	 * _extentX), with its own width set by MarginCalculator. Both the line's width and its
	 * container's width are set back after LayoutAdjuster.layout.
	 */
	private void placeChildren() throws Exception {
		DocumentPart docPart = this.getStart();
		LineNode cell;
		int originalWidth, containerOldWidth;
		while (docPart != null) {
			if (docPart.getPartType() == 32) {
				cell = (LineNode) docPart;
				originalWidth = cell.getWidth();
				containerOldWidth = cell.getContainer().getWidth();
				int cellTargetWidth = (this.getDirection() != 0) ? _extentY : _extentX;
				int cellFinalWidth = MarginCalculator.computeMargin(
					cell, cellTargetWidth, MarginCalculator.getMargin(cell));
				cell.setWidth(cellFinalWidth);
				cell.getContainer().setWidth(cellTargetWidth);
				LayoutAdjuster.layout(cell);
				cell.setWidth(originalWidth);
				cell.getContainer().setWidth(containerOldWidth);
			}
			docPart = docPart == this.getEnd() ? null : docPart.getNextSibling();
		}
	}

	/**
	 * A positive format height is used as is, 0 means the measured height of the parts, and a
	 * negative value is a minimum. For example, -1440 with parts spanning 1000 gives 1440, and
	 * with parts spanning 2000 gives 2000. The result is then capped at the container height.
	 */
	private int computeExtent() throws Exception {
		int configHeight, actualEndPos, actualStartPos, measuredHeight;
		configHeight = this.getFormat().getHeight();
		if (configHeight <= 0) {
			actualEndPos = this.getEnd().getBottom();
			actualStartPos = this.getStart().getTop();
			measuredHeight = actualEndPos - actualStartPos;
			configHeight = (configHeight == 0) ?
				measuredHeight : Math.max(-configHeight, measuredHeight);
		}
		configHeight = Math.min(configHeight, this.getContainer().getHeight());
		return configHeight;
	}

	/**
	 * Reads _extentY, so it must follow performLayout; the overflow check also runs every time the
	 * bounds are computed.
	 */
	private int computeLeft() throws Exception {
		int val = this.computeBase(_extentY);
		val = this.clampToPage(val);
		this.checkOverflow();
		return val;
	}

	/**
	 * Applies only to items that affect layout and use anchor mode 2. Overflow is set when the
	 * frame, starting at computeEndPosition, would reach past the paragraph's end offset; the
	 * container is cast to ParagraphEntity.
	 */
	private void checkOverflow() throws Exception {
		if (!this.affectsLayout()) {
			return;
		}
		if (this.getFormat().getAnchorMode() != 2) {
			return;
		}
		ParagraphEntity myPara = (ParagraphEntity) this.getContainer();
		this.setOverflow(
			!((this.computeEndPosition() + _extentY) <= myPara.getEndOffset(false)));
	}

	/**
	 * The area the frame is placed against horizontally: the column the frame starts in when it
	 * is positioned relative to the column, else the whole container (page body or cell).
	 */
	private Rect getClientArea() throws Exception {
		ContainerNode container = this.getContainer();
		if (this.getFormat().isColumnRelative()) {
			SpanNavigator column = this.getNavigator();
			// A column that is the container itself falls back to the whole-container rectangle.
			if (column != null && column != container) {
				return new Rect(column.getLeft(), 0, column.getWidth(), container.getHeight());
			}
		}
		return new Rect(0, 0, container.getWidth(), container.getHeight());
	}

	/**
	 * The left edge of a frame of the given width inside the client area: aligned left (1),
	 * centred (2) or right (3), inside (4) as left and outside (5) as right; otherwise at the
	 * format's horizontal offset.
	 */
	private int computeStartX(int width) throws Exception {
		int areaWidth = this.getClientArea().getWidth();
		switch (this.getFormat().getHorizontalAlignment()) {
			case 1:
			case 4:
				return 0;
			case 2:
				// For example, an area 6000 wide and a frame 2000 wide give a centred left edge of
				// 2000.
				return (areaWidth - width) / 2;
			case 3:
			case 5:
				return areaWidth - width;
			default:
				return this.getFormat().getHorizontalOffset();
		}
	}

	/**
	 * The top edge of a frame of the given height: aligned at the top (1), centred (2) or at the
	 * bottom (3) of the container; otherwise the format's vertical offset, from the top of the
	 * paragraph for anchor mode 2 and from the top of the container for the others.
	 */
	private int computeBase(int height) throws Exception {
		int areaHeight = this.getContainer().getHeight();
		switch (this.getFormat().getVerticalAlignment()) {
			case 1:
			case 4:
				return 0;
			case 2:
				return (areaHeight - height) / 2;
			case 3:
			case 5:
				return areaHeight - height;
			default:
				// computeEndPosition is absolute, so the container's top is subtracted to make the
				// base relative to the container.
				int base = this.getFormat().getAnchorMode() == 2 ? this.computeEndPosition() - this.getContainer().getTop() : 0;
				return base + this.getFormat().getVerticalOffset();
		}
	}

	/**
	 * The bounds computed against the client area, moved into the coordinates of the container.
	 */
	private Polygon toLocal(Polygon bounds) throws Exception {
		int left = this.getClientArea().getLeft();
		return left == 0 ? bounds : bounds.translate(left, 0);
	}

	/**
	 * The parts of a frame that spans more than one part are walked again after layout.
	 */
	private boolean shouldRelink() {
		return this.getStart() != this.getEnd();
	}

	/**
	 * A part laid out inside the frame belongs to it.
	 */
	private void addNode(ElementNode node) {
		if (node != null) {
			node.setFloater(this);
		}
	}

	/**
	 * Pulls the frame up by as much as it overhangs the container's bottom, but never above 0. A
	 * top of 9000 with a height of 2000 in a container 10000 tall becomes 8000, and a frame taller
	 * than the container gets 0.
	 */
	private int clampToPage(int basePos) throws Exception {
		int overflow = (basePos + _extentY) - this.getContainer().getHeight();
		if (overflow > 0) {
			basePos = Math.max(0, basePos - overflow);
		}
		return basePos;
	}

	/**
	 * Frame width and height, which stay Integer.MIN_VALUE until performLayout sets them; for a
	 * rotated frame _extentY holds the line width and _extentX the content height.
	 */
	private int _extentX = Integer.MIN_VALUE;

	private int _extentY = Integer.MIN_VALUE;

	/**
	 * _offsetX and _offsetY are the largest border-1 and border-2 allowances found by
	 * measureOffsets, added by computeLayoutShape to the left and right wrap distances. Both stay
	 * 0 until performLayout runs.
	 */
	private int _offsetX;

	private int _offsetY;

	/**
	 * Computed once for all instances and returned by getDefaultMargin.
	 */
	private static int _defaultMargin = com.drarorel.tika.asp.words.internal.NodeUtils.toInt(72.0);
}
