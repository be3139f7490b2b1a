/*
 * Spreads leftover vertical space in a layout span evenly between groups of parts stacked inside
 * its cells. applyLayout picks the cells to balance: each qualifying cell of the first row on its
 * own when the owner's first child is also its end container, or else all runs together.
 * setColumns stores those cells, the single-column flag and their bounds, and must run before
 * balanceSpacing, which reads all three fields. balanceSpacing groups the parts with
 * buildPartGroups, measures the used height with computeSpacing, and shifts each group and each
 * overlapping frame cursor down by a multiple of the per-gap spacing.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Rect2;
import java.util.ArrayList;

final class ColumnBlockLayout extends LayoutSpan {

	/**
	 * Cells being balanced; replaced on every setColumns call and read by all the private helpers.
	 */
	private ArrayList<TableCell> columns;

	private Rect2 columnBounds;

	/**
	 * True for a one-cell list; in that case BlockNode parts never open a new group.
	 */
	private boolean singleColumn;

	ColumnBlockLayout(ParagraphEntity owner) {
		super(owner);
	}

	@Override
	final void applyLayout() throws Exception {
		ParagraphEntity section = getOwner();
		TableCell cell = (TableCell) section.getFirstChild();

		// Cells rejected by allowsBorder are skipped; every other cell gets its own one-element
		// column list, so its bounds and groups are computed apart from its neighbours.
		if (cell == getOwner().getEndContainer()) {
			// Balance each accepted cell on its own.
			ParagraphEntity section2 = getOwner();
			for (TableCell cell2 : ((TableCell) section2.getFirstChild())
					.getRowCells()) {
				TableCell cell3 = cell2;

				if (!allowsBorder(cell3)) {
					continue;
				}
				ArrayList<TableCell> columns = new ArrayList<>();
				CollectionUtil.add(columns, cell3);
				setColumns(columns);
				balanceSpacing();
			}
		} else {
			// Otherwise every run is balanced together as one span.
			setColumns(getRuns());
			balanceSpacing();
		}
	}

	private void setColumns(ArrayList<TableCell> columns2) throws Exception {
		columns = columns2;

		// The list must be non-empty: get(size - 1) throws on an empty list.
		TableCell container = columns.get(columns.size() - 1);

		singleColumn = columns.size() == 1;

		columnBounds = computeSpan(this.columns.get(0), container.getBottom() - borderWidthOf(container));
	}

	/**
	 * Scans the cells from last to first and returns the last child of the first non-empty one, or
	 * null when every cell is empty.
	 */
	private DocumentNode findLastContent() {
		for (int column = columns.size() - 1; column >= 0; column--) {
			if (!columns.get(column).isEmpty()) {
				return columns.get(column).getLastChild();
			}
		}
		return null;
	}

	private void balanceSpacing() throws Exception {
		DocumentSettingsWriter page = buildPartGroups();
		// With zero or one group there is no gap to fill, and the divisor below would be zero.
		if (page.getColumnGroups().size() <= 1) {
			return;
		}

		int owner_bottom = computeSpacing();

		// Free space divided between the groups.
		int spacing = (columnBounds.getHeight() - owner_bottom) / (page.getColumnGroups().size() - 1);
		// Example: height 300, used 240, 4 groups gives 60 / 3 = 20, so groups move down by 0, 20,
		// 40 and 60; integer division drops any remainder, and a result of zero or less leaves
		// everything in place.
		if (spacing <= 0) {
			return;
		}

		// A frame cursor moves by the spacing times the group index stored as its marker in
		// buildPartGroups.
		for (PageCursor page2 : page.getPageCursors()) {
			page2.getParent().setDepth(spacing * page2.getMarker());
		}

		for (int group = 0; group < page.getColumnGroups().size(); group++) {
			ArrayList<DocumentNode> components = (ArrayList<DocumentNode>) page.getColumnGroups().get(
					group);
			int group_y = spacing * group;
			for (DocumentNode part : components) {
				((BlockPart) part).setDepth(group_y);
			}
		}
	}

	private int computeSpacing() throws Exception {
		// The used height is the larger of the bottom offset of the part found from the last
		// content and the frame extent that maxWidthWithin reports, taken relative to the bounds'
		// top.
		DocumentNode owner = findBottomPart(findLastContent(), columnOf(findLastContent()));

		int owner_bottom = owner == null ? 0 : offsetOf(owner);

		return Math.max(owner_bottom, maxWidthWithin(columnBounds) - columnBounds.getTop());
	}

	/**
	 * True for a single run; false when any run but the last is followed by a sibling whose row
	 * start is that run; otherwise isLastOfType on the last run decides.
	 */
	static boolean isSingleSpan(ArrayList<TableCell> runs) {
		int count = runs.size();
		if (count == 1) {
			return true;
		}
		for (int offset = 0; offset < runs.size() - 1; offset++) {
			TableCell cell = runs.get(offset);
			TableCell cell2 = cell;
			TableCell next = (TableCell) cell.getNextSibling();
			if (next != null && next.getRowStart() == cell2) {
				return false;
			}
		}

		return isLastOfType(runs.get(count - 1));
	}

	/**
	 * Walks the parts in order, skipping those for which hasContent returns nonzero. A new group
	 * opens only when the group count equals the column counter, that is, after the previous part
	 * closed its group by incrementing column.
	 */
	private DocumentSettingsWriter buildPartGroups() throws Exception {
		DocumentSettingsWriter page = new DocumentSettingsWriter();
		page.setBounds(collectBounds());

		page.setGroups(new ArrayList<>());
		ArrayList<DocumentNode> group = null;

		// Stays -1 when no frame overlaps the bounds, so a part bottom below it never counts as
		// positioned on that ground alone.
		int column_max = maxOverlapOffset();

		int column_top = 0;
		int column = 0;
		for (DocumentNode part : collectParts()) {
			DocumentNode part2 = part;
			boolean has_content = NodeUtils.hasContent(part2) != 0;

			if (!has_content) {
				boolean wrapped = singleColumn && part2 instanceof BlockNode;

				// Check if the part starts a new part group.
				boolean next_column = page.getColumnGroups().size() == column && !wrapped;
				if (next_column) {
					group = new ArrayList<>();
					CollectionUtil.add(page.getColumnGroups(),
							(Object) group);
					column_top = part2.getTop();
				}
				CollectionUtil.add(group, part2);

				DocumentNode next = part2.getNextPart();
				// A part followed by one in the same holder, by a vertically merged border box,
				// or, under simple layout, a Container followed by a Container continues into the
				// next part, so it never closes its group.
				boolean next_partial = next != null
						&& (part2.getHolder() == next.getHolder() || (next instanceof BorderBox && ((BorderBox) next)
								.isVerticalMerge()))
						|| part2.getProperties().isSimpleLayout() && next instanceof Container && part2 instanceof Container;

				int part_bottom = next_partial ? 0 : offsetOf(part2);
				boolean positioned = next_partial || part_bottom < column_max;
				if (!positioned) {
					boolean overlapping = false;
					for (PageCursor cursor : page.getPageCursors()) {
						PageCursor page2 = cursor;

						if (page2.getTop() < part_bottom && part_bottom < page2.getBottom()) {
							overlapping = true;
						}

						// A cursor with no marker yet that reaches from above this part's bottom
						// to below the group's top takes the current group index.
						if (page2.isMarkerUnset() && page2.getTop() < part_bottom && column_top < page2.getBottom()) {
							page2.setMarker(column);
						}
					}
					// The group closes only when the part bottom falls inside no frame cursor and
					// the part is not a BlockNode.
					if (!overlapping && !(part2 instanceof BlockNode)) {
						column++;
					}
				}
			}
		}
		return page;
	}

	/**
	 * Makes one cursor, starting at the bounds' top, for each frame whose rect intersects the
	 * bounds.
	 */
	private ArrayList<PageCursor> collectBounds() throws Exception {
		ArrayList<PageCursor> collection = new ArrayList<>();
		for (Builder part : getFrames()) {
			Builder page = part;

			Rect2 bounds = page.getFrameOf(true).getRect();
			if (columnBounds.intersects(bounds)) {
				CollectionUtil.add(collection,
						new PageCursor(page,
						columnBounds.getTop()));
			}
		}
		return collection;
	}

	/**
	 * Considers frames that horizontally straddle the left or right edge of the bounds and returns
	 * the lowest bottom relative to the bounds' top, e.g. top 100 and bottom 250 give 150, or -1
	 * when none qualifies.
	 */
	private int maxOverlapOffset() throws Exception {
		int position = -1;
		for (Builder page : getFrames()) {
			Builder page2 = page;

			Rect2 bounds = page2.getBounds().getRect();

			boolean left_inside = bounds.getLeft() < columnBounds.getLeft() && columnBounds.getLeft() < bounds.getRight();

			boolean right_inside = bounds.getLeft() < columnBounds.getRight() && columnBounds.getRight() < bounds.getRight();
			boolean overlap_column = left_inside || right_inside;
			if (!overlap_column) {
				continue;
			}
			position = Math.max(page2.getBounds().getBottom() - columnBounds.getTop(), position);
		}
		return position;
	}

	/**
	 * Measures a part's bottom from the first cell's top: container top 120, first cell top 100
	 * and part bottom 30 give 50.
	 */
	private int offsetOf(DocumentNode part) throws Exception {
		return part.getContainer().getTop() - columns.get(0).getTop() + part.getBottom();
	}

	private ArrayList<DocumentNode> collectParts() {
		ArrayList<DocumentNode> collection = new ArrayList<>();
		for (TableCell cell : columns) {
			TableCell run = cell;
			CollectionUtil.addAll(collection, run.collectChildren((DocumentNode) null, (DocumentNode) null));
			
			// Outside simple layout the cell's border and shading also become parts, so they are
			// grouped and shifted with the content.
			if (!isSimpleLayout()) {
				if (run.getBorder() != null) {
					CollectionUtil.add(collection, run.getBorder());
				}
				if (run.getShading() != null) {
					CollectionUtil.add(collection, run.getShading());
				}
			}
		}
		return collection;
	}

	/**
	 * Returns the part before the given one; without one, the last child of its container, which
	 * must be one of the columns or an IllegalStateException is thrown.
	 */
	private DocumentNode columnOf(DocumentNode content) {
		content.getContainer();

		DocumentNode previous = content.getPrevPart();
		if (previous != null) {
			return previous;
		}

		TableCell column = (TableCell) content.getContainer();
		int column2 = columns.indexOf(column);
		if (column2 == -1) {
			throw new IllegalStateException("The part does not belong to the page columns.");
		}

		column = columns.get(column2);

		// Get the last part of the column.
		return column.getLastChild();
	}
}
