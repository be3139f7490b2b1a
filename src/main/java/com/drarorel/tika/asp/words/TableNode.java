/*
 * Lays out a comment's range for a layout visitor and a comment balloon layout, reading range and
 * flags from the SpanComment of the owning CommentLayoutStory. accept sends one
 * ParagraphLayoutEntity per run of pages sharing an owner, between leaveRow and enterRow on
 * itself. layoutRects gives one rectangle when the range has no start. Otherwise it gives one
 * rectangle per cell after clamping both ends into the balloon's source. When the start sits in a
 * mergeable row, rectangles for earlier split-candidate boxes of the same column replace the last
 * one.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.RectFList;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;

final class TableNode extends LayoutEntity {

    TableNode(ListPart listItem) {
        super(listItem);
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        // leaveRow comes before the pages and enterRow after them, so the pages are visited
        // between these two calls on this node.
        visitor.leaveRow(this);

        LineNode lastCell = null;
        ListPart tableRow = (ListPart) source;

        for (PageIterator it = new PageIterator(tableRow); it.moveNext();) {
            LineNode cell = it.getCurrentPage();

            if (cell == tableRow.getStory())
                break;

            // A new entity is made only when the owner changes, so consecutive pages with one
            // owner give a single entity placed at the first of them; the walk stops at the row's
            // own story.
            if (lastCell == null || cell.getOwner() != lastCell.getOwner()) {
                lastCell = it.getCurrentPage();

                ParagraphLayoutEntity pl = new ParagraphLayoutEntity(it.getCurrentPage());
                pl.setPosition(
                        NodeUtils.normalizePosition(
                                NodeUtils.pack(
                                        it.getCurrentPage().getLeft(),
                                        it.getCurrentStart())));
                pl.accept(visitor);
            }
        }

        visitor.enterRow(this);
    }

    @Override
    final RectF getBounds() throws Exception {
        return new RectF(0, 0, this.getRight(), this.getBottom());
    }

    final RectFList layoutRects(CommentBalloonLayout cb) throws Exception {
        SpanComment pf = getTableProps();
        SpanEntity start = pf.getRangeStart();
        SpanEntity end = pf.getRangeEnd();

        // With no range start the whole container is covered by one rectangle.
        if (start == null)
            return singleRect(pf);

        // Either end lying outside this balloon's source is replaced by a boundary span of that
        // source, found from the comment's start or end row cell.
        if (start.asSection() != cb.source)
            start = findBoundaryCell(cb, true);

        if (end.asSection() != cb.source)
            end = findBoundaryCell(cb, false);

        RectFList result = new RectFList();
        result.addAll(rangeRects(start, end));

        // Segments are collected from the unclamped range start, not from the possibly replaced
        // start.
        ArrayList<BoxLayout> segments = collectSpanning(pf.getRangeStart(), cb);

        if (segments != null && segments.size() > 0) {
            RectFList endRect = buildCellRects(pf.getRangeStart(), segments);
            // The cell rectangles replace the last range rectangle, so rangeRects must have
            // returned at least one.
            RectFList replaced = new RectFList();
            for (int i = 0; i < result.getCount() - 1; i++)
                replaced.add(result.get(i));
            replaced.addAll(endRect);
            result = replaced;
        }

        return result;
    }

    /**
     * Covers the comment's container with one rectangle at its packed position and bound height.
     * For a cloneable comment inside a row cell, adjustOffset may move it and rewrite the height
     * through the RefInt.
     */
    private RectFList singleRect(SpanComment pf) throws Exception {
        LineNode cell = (LineNode) pf.getContainer();
        int height = cell.getBoundHeight();
        long position = getLength(pf);

        ResizableEntity partCell = cell.asRow();

        if (pf.isCloneable() && partCell != null) {
            RefInt rh = new RefInt(height);
            position = adjustOffset(position, cell, partCell, rh);
            height = rh.get();
        }

        return new RectFList(new RectF[] {
                NodeUtils.toRectF(new Rect((int) position, (int) (position >> 32), pf.getWidth(), height)) });
    }

    /**
     * Leaves the position unchanged for a non-floating row. When the resolved cell's container
     * part type is not 16, only the height is reset; in a merged column sharing the container's
     * owner, the cell's own position and height are used.
     */
    private long adjustOffset(long position, LineNode cell, ResizableEntity partCell, RefInt h) throws Exception {
        TableCellBox cb = (TableCellBox) partCell.getOwner();
        RowBox row = (RowBox) cb.getOwner();

        if (!row.getRunProps().isFloating())
            return position;

        cell = LineNode.resolveCell(cell);

        if (cell.getContainer().getPartType() != 16) {
            h.set(cell.getBoundHeight());
            return position;
        }

        Column col = (Column) row.getOwner();

        if (col.isMerged() && cell.getContainer().getOwner() == col.getOwner()) {
            h.set(cell.getHeight());
            return getLength(cell);
        }

        // Otherwise y comes from the cell's box layout, and x does too for auto-width or merged
        // columns, else from the left of the level-2 ancestor. The height drops to 0 when the tail
        // row floats and the cell lies in another column.
        BoxLayout bi = (BoxLayout) ((ResizableEntity) cell.getContainer()).getContainer();
        long column = getLength(bi);
        int left = col.getColumnProps().isAutoWidth() || col.isMerged()
                ? (int) column : ((ContainerEntity) cell.findAncestor(2)).getLeft();

        h.set(cell.getContainer().getHeight());
        Column cellColumn = (Column) ((RowBox) ((TableCellBox) cell.getContainer().getOwner()).getOwner()).getOwner();

        if (cellColumn != null && ((RowBox) col.getTail()).getRunProps().isFloating() && cellColumn != col)
            h.set(0);

        return NodeUtils.pack(left, (int) (column >> 32));
    }

    /**
     * True when the range has no end or ends inside this balloon's source; isAtEnd does the same
     * with the range start.
     */
    final boolean isAtStart(CommentBalloonLayout cb) {
        SpanComment pf = getTableProps();
        return pf.getRangeEnd() == null || pf.getRangeEnd().asSection() == cb.source;
    }

    final boolean isAtEnd(CommentBalloonLayout cb) {
        SpanComment pf = getTableProps();
        return pf.getRangeStart() == null || pf.getRangeStart().asSection() == cb.source;
    }

    final boolean isVertical() {
        return getTableProps().isCloneable();
    }

    final boolean isHorizontal() {
        return getTableProps().isHidden();
    }

    private SpanComment getTableProps() {
        CommentLayoutStory factory = (CommentLayoutStory) source.getOwner();
        return factory.getSectionFormat();
    }

    /**
     * Walks cells from the start span's cell onward, skipping those whose last child has node kind
     * 21586 or 21595 and stopping at a non-mergeable row. It adds one rectangle per segment for
     * each cell; segments must be non-empty, since the first one sets y.
     */
    private RectFList buildCellRects(SpanEntity pos, ArrayList<BoxLayout> segments) throws Exception {
        int total = segments != null ? segments.size() : 0;
        RectFList result = new RectFList();

        for (LineNode cell = (LineNode) pos.getContainer(); cell != null; cell = cell.getNextCell()) {
            SpanEntity firstSpan = (SpanEntity) cell.getFirstChild() != null ? (SpanEntity) cell.getLastChild() : null;
            SpanEntity lastSpan = (SpanEntity) cell.getLastChild();

            if (lastSpan.getNodeKind() == 21586 || lastSpan.getNodeKind() == 21595)
                continue;

            ResizableEntity cellUI = (ResizableEntity) cell.getContainer();
            BoxLayout bi = (BoxLayout) cellUI.getContainer();

            RowBox row = (RowBox) bi.getOwner();

            if (!row.isMergeableRow())
                break;

            long position = getLength(bi);
            long columnPosition = getLength(segments.get(0));
            Column column = (Column) ((RowBox) bi.getOwner()).getOwner();

            int offsetRow = column.getColumnNumber();
            SpanEntity rowStart = cell == pos.getContainer() ? pos : (SpanEntity) cell.getFirstChild();
            long startPosition = getLength(rowStart);

            // Example: first segment y 4000, column number 1, row start y 3200 and box y 3000 give
            // deltaY 4000 - 1 + 200 = 4199; a segment getLength_Long x of 8000 with box x 2000 and
            // start x 1500 puts the left at 7500.
            int deltaY = (int) (columnPosition >> 32) - offsetRow + ((int) (startPosition >> 32) - (int) (position >> 32));

            for (BoxLayout segment : segments) {
                long len = segment.getLength_Long();
                int tableWidth = (int) len - (int) position;
                int tableHeight = rowStart.getHeight();
                int tableLeft = (int) startPosition;
                int tableRight = ((SpanEntity) cell.getLastChild()).getRight();
                Rect rect = new Rect(tableLeft + tableWidth, deltaY, tableRight - rowStart.getLeft(), tableHeight);

                result.add(NodeUtils.toRectF(rect));
            }
        }

        return result;
    }

    /**
     * Adds one rectangle per cell from start's cell through end's cell, skipping the same two node
     * kinds. The first cell begins at start and the last ends at end, other cells span first to
     * last child, and the height is the starting span's.
     */
    private RectFList rangeRects(SpanEntity start, SpanEntity end) throws Exception {
        RectFList result = new RectFList();

        for (LineNode cell = (LineNode) start.getContainer(); cell != null; cell = cell.getNextCell()) {
            SpanEntity firstSpan = (SpanEntity) cell.getFirstChild() != null ? (SpanEntity) cell.getLastChild() : null;
            SpanEntity lastSpan = (SpanEntity) cell.getLastChild();

            if (lastSpan.getNodeKind() != 21586 && lastSpan.getNodeKind() != 21595) {
                SpanEntity startSpan = cell == start.getContainer() ? start : (SpanEntity) cell.getFirstChild();
                SpanEntity endSpan = cell == end.getContainer() ? end : (SpanEntity) cell.getLastChild();

                long position = getLength(startSpan);
                Rect rect = new Rect((int) position, (int) (position >> 32), endSpan.getRight() - startSpan.getLeft(), startSpan.getHeight());
                result.add(NodeUtils.toRectF(rect));
            }

            // The walk ends after end's cell, or at the last cell if end's cell never comes.
            if (cell == end.getContainer())
                break;
        }

        return result;
    }

    // Packed position: x in the low 32 bits, y in the high 32 bits.
    private static long getLength(DocumentPart cursor) throws Exception {
        return DocumentPart.computeOffset(cursor, 0L, 1, true, false);
    }

    /**
     * Picks the span where the range begins or ends inside cb.source. By default this is the
     * source's first or last child, or a cell that findSibling finds near the comment's start or
     * end row cell. The result is the first or last child of that cell's marker node.
     */
    private SpanEntity findBoundaryCell(CommentBalloonLayout cb, boolean atStart) throws Exception {
        SpanNavigator ec = atStart
                ? (ContainerEntity) ((ParagraphEntity) cb.source).getFirstChild()
                : (ContainerEntity) ((ParagraphEntity) cb.source).getLastChild();

        ResizableEntity partCell = atStart ? getTableProps().getStart().asRow() : getTableProps().getEnd().asRow();

        if (partCell != null) {
            SpanNavigator sibling = findSibling(cb, partCell, atStart);
            ec = sibling != null ? sibling : ec;
        }

        LineNode cell = ec.findMarkerNode(atStart, true);

        return (SpanEntity) (atStart ? cell.getFirstChild() : cell.getLastChild());
    }

    /**
     * When atStart it steps to previous cells, then to the first cell of the cell below; otherwise
     * it steps to next cells, then to the last cell of the cell above. In a merged column it
     * climbs two containers instead, and it returns null when no cell follows. Horizontally merged
     * cells and cells outside cb.source are passed over.
     */
    private static ResizableEntity findSibling(CommentBalloonLayout cb, ResizableEntity partCell, boolean atStart) {
        while (true) {
            ResizableEntity previous = partCell;
            ResizableEntity next = (ResizableEntity) (atStart ? partCell.getPrevious() : partCell.getNext());

            partCell = next;

            if (partCell == null) {
                TableCellBox currentCell = (TableCellBox) previous.getOwner();
                RowBox row = (RowBox) currentCell.getOwner();
                Column column = (Column) row.getOwner();

                if (column.isMerged()) {
                    partCell = (ResizableEntity) ((BoxLayout) previous.getContainer()).getContainer();
                    continue;
                }

                currentCell = atStart ? ((TableCellBox) previous.getOwner()).getCellBelow() : ((TableCellBox) previous.getOwner()).getCellAbove();

                if (currentCell == null)
                    break;

                partCell = atStart ? currentCell.getFirstCell() : currentCell.getLastCell();
            }

            if (partCell.isHorizontalMerge())
                continue;

            ParagraphEntity ppara = partCell.asSection();

            if (ppara != cb.source)
                continue;

            // Empty cells are skipped by next sibling when atStart and by previous sibling
            // otherwise.
            while (partCell.isEmpty())
                partCell = atStart ? (ResizableEntity) partCell.getNextSibling() : (ResizableEntity) partCell.getPrevSibling();

            return partCell;
        }

        return null;
    }

    /**
     * Returns null unless pos lies in a row cell of a mergeable row. Otherwise it walks back
     * through the previous siblings of the box's level-2 ancestor, skipping those outside
     * cb.source. It stops at the first sibling without a BoxLayout or whose row belongs to another
     * column, and collects split candidates. The list may be empty, which layoutRects ignores.
     */
    private static ArrayList<BoxLayout> collectSpanning(SpanEntity pos, CommentBalloonLayout cb) {
        ResizableEntity thisRow = pos.asRow();

        if (thisRow != null) {
            BoxLayout box = (BoxLayout) thisRow.getContainer();
            RowBox row = (RowBox) box.getOwner();

            if (row.isMergeableRow()) {
                Column column = (Column) row.getOwner();
                ContainerEntity cursor = (ContainerEntity) box.findAncestor(2);
                ArrayList<BoxLayout> segments = new ArrayList<>();

                while ((cursor = (ContainerEntity) cursor.getPrevious()) != null) {
                    ParagraphEntity ppara = (ParagraphEntity) cursor.getContainer();

                    if (ppara != cb.source)
                        continue;

                    BoxLayout bi = NodeUtils.findNode((ElementNode) cursor.getFirstChild(), BoxLayout.class);

                    if (bi == null)
                        break;

                    if (((RowBox) bi.getOwner()).getOwner() != column)
                        break;

                    if (bi.isSplitCandidate())
                        NodeUtils.addItem(segments, bi);
                }

                return segments;
            }
        }

        return null;
    }
}
