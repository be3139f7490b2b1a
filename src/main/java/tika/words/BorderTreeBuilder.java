/*
 * Builds a linked grid of border junctions from table cells and then draws the border segments it
 * describes. addCell and addCellDetailed shrink each cell for shadowed borders, find or create
 * junctions for its corners, and merge borders with Border.selectDominant where a junction already
 * exists. The fields cursor, lookahead, right and last carry the current position from one call to
 * the next, so each insertion starts where the previous one stopped. drawTo, appendOperation and
 * buildPath compute joins, then emit vertical, horizontal and joint segments through the shared
 * SegmentJoiner, and finally reset the builder so it can be reused.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class BorderTreeBuilder {

	/**
	 * A value of 2 turns on equalizeColumns, and the test mode == 0 is passed as a flag to every
	 * SegmentJoiner.configure call.
	 */
	private int mode;

	private SegmentJoiner segmentJoiner;

	/**
	 * The first junction created, and the start of every traversal; it stays null until a cell is
	 * added, so hasSegments uses it as the emptiness test.
	 */
	private BorderJunction head;

	private BorderJunction cursor;

	private BorderJunction lookahead;

	private BorderJunction right;

	private BorderJunction last;

	BorderTreeBuilder(int mode) {
		this.mode = mode;
		this.segmentJoiner = new SegmentJoiner();
	}
	/**
	 * Moves the cursor to the newest junction on the left edge and takes its right neighbour as
	 * lookahead, so the next cell starts from the left of the new row; it does nothing before the
	 * first cell.
	 */
	final void advanceCursor() {
		if (this.cursor == null) {
			return;
		}

		this.cursor = this.last;
		this.lookahead = this.cursor.getRight();
		this.right = null;
	}
	/**
	 * The cell's corners are inserted first, then the bottom-right corner is linked and the
	 * position moves one cell to the right.
	 */
	final void addCell(Rect cellBounds, Border topBorder, Border bottomBorder, Border leftBorder, Border rightBorder) {
		insertCell(cellBounds, topBorder, bottomBorder, leftBorder, rightBorder);
		insertEdgeBetween(bottomBorder, rightBorder);
	}

	/**
	 * After this runs, cursor is the top-left junction, lookahead the top-right and right the
	 * bottom-left, which is what addCellDetailed and insertEdgeBetween rely on.
	 */
	private void insertCell(Rect cellBounds, Border topBorder, Border bottomBorder, Border leftBorder, Border rightBorder) {
		cellBounds = shrinkBounds(cellBounds, topBorder, bottomBorder, leftBorder, rightBorder);

		long topLeft = PackedPoint.packFloats(cellBounds.getX(), cellBounds.getY());
		ensureHead(topLeft);
		appendSegment(topLeft);

		cellBounds.getY();
		this.cursor.getPoint();

		// The cell's leftBorder is passed where startRow and applyBorderUpTo expect a top border,
		// and its topBorder is passed into the tail, so each argument lands on the slot named by
		// these calls.
		startRow(cellBounds.getRight(), leftBorder);
		advanceTo(cellBounds.getX());
		applyBorderUpTo(cellBounds.getRight(), leftBorder);
		extendTail(cellBounds.getHeight(), topBorder);
	}

	/**
	 * The new corner is placed below lookahead and to the right of right; afterwards the old
	 * top-right becomes the cursor, so the next cell in the row shares this cell's right edge.
	 */
	private void insertEdgeBetween(Border bottomBorder, Border rightBorder) {
		BorderJunction f = createSegmentBetween(rightBorder, bottomBorder);
		this.cursor = this.lookahead;
		this.lookahead = this.cursor.getRight();
		this.right = f;
	}
	/**
	 * Runs the same steps as addCell but also stores the two extra borders and the type on the
	 * top-left and bottom-left junctions before they are shifted away.
	 */
	final void addCellDetailed(Rect cellBounds, Border topBorder, Border bottomBorder, Border leftBorder, Border rightBorder,
			Border topLeftBorder, Border topRightBorder, int originalType) {
		insertCell(cellBounds, topBorder, bottomBorder, leftBorder, rightBorder);

		this.cursor.setBottomBorder(topLeftBorder);
		this.cursor.setType(originalType);
		this.right.setRightBorder(topRightBorder);

		insertEdgeBetween(bottomBorder, rightBorder);
	}

	/**
	 * The x, y, width and height of cellBounds are adjusted and passed to a new Rect in that
	 * order. A shadowed topBorder moves x right and reduces width by its extent, and a shadowed
	 * bottomBorder also reduces width. leftBorder and rightBorder do the same to y and height. For
	 * example, x=10 and width=100 with a shadowed topBorder of extent 2 give x=12 and width=98.
	 */
	private static Rect shrinkBounds(Rect cellBounds, Border topBorder, Border bottomBorder, Border leftBorder, Border rightBorder) {
		float left = cellBounds.getX();
		float top = cellBounds.getY();
		float right = cellBounds.getWidth();
		float bottom = cellBounds.getHeight();

		if (topBorder.getShadow()) {
			left += topBorder.getLineExtent();
			right -= topBorder.getLineExtent();
		}

		if (bottomBorder.getShadow()) {
			right -= bottomBorder.getLineExtent();
		}

		if (leftBorder.getShadow()) {
			top += leftBorder.getLineExtent();
			bottom -= leftBorder.getLineExtent();
		}

		if (rightBorder.getShadow()) {
			bottom -= rightBorder.getLineExtent();
		}

		return new Rect(left, top, right, bottom);
	}

	private void ensureHead(long topLeft) {
		if (this.cursor == null) {
			this.cursor = new BorderJunction();
			this.cursor.setPoint(topLeft);
			this.head = this.cursor;
		}
	}

	private void appendSegment(long topLeft) {
		// A cell whose top is more than 0.005 below the cursor opens a new row; smaller
		// differences count as the same row.
		boolean newRow = PackedPoint.unpackY(topLeft)
		- PackedPoint.unpackY(this.cursor.getPoint()) > 0.005F;
		if (newRow) {
			this.last = new BorderJunction();
			this.last.setPoint(topLeft);
			this.cursor.setBottom(this.last);
			this.last.setTop(this.cursor);
			this.last.setLeftBorder(Border.defaultBorder);
			advanceCursor();
		}
	}

	/**
	 * A top-right junction is only created when none is pending. It is placed at the cell's right
	 * edge, at the cursor's y.
	 */
	private void startRow(float right, Border topBorder) {
		if (this.lookahead == null) {
			this.lookahead = new BorderJunction();
			this.lookahead.setPoint(PackedPoint.packFloats(right, PackedPoint.unpackY(this.cursor.getPoint())));
			this.lookahead.setTopBorder(topBorder);
			this.cursor.setRight(this.lookahead);
			this.lookahead.setLeft(this.cursor);
		}
	}

	/**
	 * Walks right from the cursor to the first junction that is not left of the target x, or to
	 * the end of the row. It then reuses an exact match (within 0.005), appends after the last
	 * junction, or inserts before the found one. The junction after the new cursor becomes
	 * lookahead, which is null when the cursor was appended at the end.
	 */
	private void advanceTo(float left) {
		// the x coordinate is kept in the low 32 bits of a packed point
		BorderJunction node;
		for (node = this.cursor; left - Float.intBitsToFloat((int) node.getPoint()) > 0.005F && !node.lacksRight(); node = node
		.getRight()) {
		}

		if (Math.abs(left - Float.intBitsToFloat((int) node.getPoint())) < 0.005F) {
			this.cursor = node;
			node = node.getRight();
		} else if (left > Float.intBitsToFloat((int) node.getPoint())) {
			this.cursor = node.insertRightAt(left);
			this.cursor.setTopBorder(Border.defaultBorder);
			node = null;
		} else if (node.lacksTop()) {
			this.cursor = node.insertLeftAt(left);
			node.setTopBorder(Border.defaultBorder);
		} else {
			this.cursor = node.insertLeftAt(left);
			this.cursor.setTopBorder(node.getTopBorder());
		}

		this.lookahead = node;
	}

	/**
	 * Every junction strictly between the cursor and the right edge gets the given border merged
	 * into its top border. The right edge reuses a junction within 0.005 or gets a new one
	 * inserted after the last one visited.
	 */
	private void applyBorderUpTo(float right, Border topBorder) {
		BorderJunction anchor = this.lookahead;
		BorderJunction parent = this.cursor;

		while (anchor != null && right - Float.intBitsToFloat((int) anchor.getPoint()) > 0.005F) {
			anchor.setTopBorder(Border.selectDominant(anchor.getTopBorder(), topBorder));
			parent = anchor;
			anchor = anchor.getRight();
		}

		if (anchor == null) {
			this.lookahead = parent.insertRightAt(right);
			this.lookahead.setTopBorder(topBorder);
		} else {
			if (Math.abs(right - Float.intBitsToFloat((int) anchor.getPoint())) < 0.005F) {
				this.lookahead = anchor;
				this.lookahead.setTopBorder(Border.selectDominant(anchor.getTopBorder(), topBorder));
			} else {
				this.lookahead = parent.insertRightAt(right);
				this.lookahead.setTopBorder(Border.selectDominant(anchor.getTopBorder(), topBorder));
			}
		}
	}

	/**
	 * The first cell in a row creates the bottom-left junction below the cursor at y + height and
	 * records it as last. Later cells merge into the bottom-left corner that insertEdgeBetween
	 * already made.
	 */
	private void extendTail(float bottom, Border rightBorder) {
		if (this.right == null) {
			this.right = new BorderJunction();
			this.right.setPoint(PackedPoint.packFloats(Float.intBitsToFloat((int) this.cursor.getPoint()),
					PackedPoint.unpackY(this.cursor.getPoint()) + bottom));
			this.right.setLeftBorder(rightBorder);
			this.cursor.setBottom(this.right);
			this.right.setTop(this.cursor);
			this.last = this.right;
		} else {
			this.right.setLeftBorder(Border.selectDominant(this.right.getLeftBorder(), rightBorder));
		}
	}

	/**
	 * The corner takes its x from the top-right junction and its y from the bottom-left, so its
	 * position follows from the two corners inserted before it.
	 */
	private BorderJunction createSegmentBetween(Border topBorder, Border rightBorder) {
		BorderJunction f = new BorderJunction();
		f.setPoint(PackedPoint.packFloats(Float.intBitsToFloat((int) this.lookahead.getPoint()),
				PackedPoint.unpackY(this.right.getPoint())));
		f.setTopBorder(topBorder);
		f.setLeftBorder(rightBorder);
		this.lookahead.setBottom(f);
		f.setTop(this.lookahead);
		this.right.setRight(f);
		f.setLeft(this.right);
		return f;
	}

	/**
	 * Draws onto the caller's canvas through a new RenderStateStack; like the other two drawing
	 * entry points, it consumes the grid by resetting it afterwards.
	 */
	final void drawTo(Canvas2 canvas) {
		if (!hasSegments()) {
			return;
		}

		RenderStateStack renderStack = new RenderStateStack(canvas, new SaveLayoutState());
		finalizeSegments();
		drawVerticalBorders(renderStack);
		drawHorizontalBorders(renderStack);
		drawJoints(renderStack);
		reset();
	}

	/**
	 * Draws through the caller's RenderStateStack instead of creating one.
	 */
	final void appendOperation(RenderStateStack renderStack) {
		if (!hasSegments()) {
			return;
		}

		finalizeSegments();
		drawVerticalBorders(renderStack);
		drawHorizontalBorders(renderStack);
		drawJoints(renderStack);
		reset();
	}

	/**
	 * Returns null when no cell has been added; otherwise it returns a new canvas holding the
	 * drawn borders.
	 */
	final Canvas2 buildPath() {
		Canvas2 canvas = null;
		if (!hasSegments()) {
			return canvas;
		}
		canvas = new Canvas2();

		RenderStateStack renderStack = new RenderStateStack(canvas, new SaveLayoutState());
		finalizeSegments();
		drawVerticalBorders(renderStack);
		drawHorizontalBorders(renderStack);
		drawJoints(renderStack);
		reset();

		return canvas;
	}

	/**
	 * Shifts every junction in every row by the same amount.
	 */
	final void offsetSegments(float dx, float dy) {
		for (BorderJunction node = this.head; node != null; node = nextRunStart(node)) {
			for (BorderJunction run = node; run != null; run = run.getRight()) {
				run.offset(dx, dy);
			}
		}
	}

	/**
	 * Scans the row left to right, starting with the given junction, for the first one that has a
	 * bottom link, and returns getTopmost of that link. It returns null when no junction in the
	 * row has a bottom link, which ends the row loops.
	 */
	private static BorderJunction nextRunStart(BorderJunction current) {
		current.lacksTop();

		BorderJunction bottom = current;
		do {
			bottom = current.getBottom();
			current = current.getRight();
		} while (bottom == null && current != null);

		if (bottom == null) {
			return null;
		} else {
			return bottom.getTopmost();
		}
	}

	/**
	 * Columns are equalized before joins are computed, so computeJoin sees the final positions.
	 */
	private void finalizeSegments() {
		equalizeColumns();
		for (BorderJunction node = this.head; node != null; node = nextRunStart(node)) {
			for (BorderJunction run = node; run != null; run = run.getRight()) {
				run.computeJoin();
			}
		}
	}

	/**
	 * In mode 2 this aligns the first column. The first pass finds the smallest x down the left
	 * column and the largest distance from that x to each junction's right neighbour. For example,
	 * rows at x 10 and 12 with right neighbours at 50 and 60 give left=10 and width=max(40,
	 * 50)=50, so every row becomes 10 to 60. It relies on each junction in that column having a
	 * right neighbour.
	 */
	private void equalizeColumns() {
		if (this.mode != 2) {
			return;
		}

		float left = (float) Integer.MAX_VALUE;
		float firstCellWidth = (float) Integer.MIN_VALUE;
		BorderJunction run;

		for (run = this.head; run != null; run = run.getBottom()) {
			left = Math.min(left, Float.intBitsToFloat((int) run.getPoint()));
			firstCellWidth = Math.max(firstCellWidth, Float.intBitsToFloat((int) run.getRight().getPoint()) - left);
			run.getRight().getRight();
		}

		for (run = this.head; run != null; run = run.getBottom()) {
			run.setPoint(PackedPoint.packFloats(left, PackedPoint.unpackY(run.getPoint())));
			run.getRight().setPoint(PackedPoint.packFloats(left + firstCellWidth, PackedPoint.unpackY(run.getPoint())));
		}
	}

	private void reset() {
		this.head = null;
		this.cursor = null;
		this.lookahead = null;
		this.right = null;
		this.last = null;
	}

	/**
	 * Only junctions for which lacksLeft() returns true start a downward walk. An invisible
	 * bottom-left border moves the anchor down without drawing. A parent for which isKindFour() is
	 * true keeps the anchor in place, so a single segment can span across it.
	 */
	private void drawVerticalBorders(RenderStateStack renderStack) {
		for (BorderJunction node = this.head; node != null; node = nextRunStart(node)) {
			for (BorderJunction run = node; run != null; run = run.getRight()) {
				boolean addSpacing;
				addSpacing = !run.lacksLeft();

				if (addSpacing) {
					continue;
				}

				BorderJunction anchor = run;

				for (BorderJunction parent = run.getBottom(); parent != null; parent = parent.getBottom()) {
					if (!anchor.getBottomLeftBorder().isVisible()) {
						anchor = parent;
					} else if (!parent.isKindFour()) {
						segmentJoiner.configure(anchor, parent, mode == 0, renderStack);
						anchor = parent;
					}
				}
			}

		}
	}

	/**
	 * Works like drawVerticalBorders but along each row, using the right-top border and
	 * isKindThree() to skip or span junctions.
	 */
	private void drawHorizontalBorders(RenderStateStack renderStack) {
		BorderJunction run;
		BorderJunction anchor;
		for (run = this.head; run != null; run = nextRunStart(run)) {
			anchor = run;

			for (BorderJunction current = run.getRight(); current != null; current = current.getRight()) {
				if (!anchor.getRightTopBorder().isVisible()) {
					anchor = current;
				} else if (!current.isKindThree()) {
					segmentJoiner.configure(anchor, current, mode == 0, renderStack);
					anchor = current;
				}
			}
		}
	}

	/**
	 * Emits a joint segment for each visible right or bottom border on a junction, but only where
	 * findLeftEdge or findBottomEdge returns a partner.
	 */
	private void drawJoints(RenderStateStack renderStack) {
		BorderJunction run;
		BorderJunction current;
		for (run = this.head; run != null; run = nextRunStart(run)) {
			for (current = run; current != null; current = current.getRight()) {
				if (current.getRightBorder() != null && current.getRightBorder().isVisible()
						&& current.findLeftEdge() != null) {
					segmentJoiner.configure(current, current.findLeftEdge(), mode == 0, renderStack);
				}

				if (current.getBottomBorder() != null && current.getBottomBorder().isVisible()
						&& current.findBottomEdge() != null) {
					segmentJoiner.configure(current, current.findBottomEdge(), mode == 0, renderStack);
				}
			}
		}
	}

	final boolean hasSegments() {
		if (this.head != null) {
			return true;
		} else {
			return false;
		}
	}
}
