package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Rect;
import java.util.ArrayList;

/**
 * Represents the text column layout on the page.
 */
final class PageColumnLayout extends BorderedBlockLayout
{

    private ArrayList<ContainerEntity> columns;

    private Rect columnBounds;

    private boolean singleColumn;

    PageColumnLayout(ParagraphEntity owner) {
        super(owner);
    }

    @Override
    final void layout() throws Exception {
        // Record all columns in the page.
        if ((ContainerEntity)getOwner().getFirstChild() != getOwner().getStartNode()) {
            setColumns(getNodes());
            distributeSpacing();
            return;
        }

        // Process the columns in the top layout cell separately.
        for (ContainerEntity cell : ((ContainerEntity)getOwner().getFirstChild())
            .getCells()) {
            if (!isFirstOfKind(cell)) {
                continue;
            }
            // setColumns replaces the current group, so each distributeSpacing call sees only this
            // column.
            ArrayList<ContainerEntity> columns = new ArrayList<>();
            NodeUtils.addItem(columns, cell);
            setColumns(columns);
            distributeSpacing();
        }
    }

    private void setColumns(ArrayList<ContainerEntity> columns) throws Exception {
        // columns must not be empty; reading the last element fails otherwise.
        this.columns = columns;

        // Get the boundary box of the column collection.
        ContainerEntity last = this.columns.get(this.columns.size() - 1);
        singleColumn = this.columns.size() == 1;
        // The bounds run from the first column down to the bottom of the last one, less that
        // column's border space.
        columnBounds = calcBox(this.columns.get(0), last.getBottom() - getBorderSpace(last));
    }

    private DocumentPart lastNonEmptyContent() {
        // Searches from the last column backwards and returns null when every column is empty;
        // computeOverflow then passes the result to resolveColumn, so at least one column needs
        // content.
        for (int i = columns.size() - 1; i >= 0; i--) {
            if (!columns.get(i).isEmpty()) {
                return columns.get(i).getLastChild();
            }
        }
        return null;
    }

    /**
     * Adjusts the top alignment of each column in the column group 
     * by calculating the bottom blank spacing and column length.
     */
    private void distributeSpacing() throws Exception {
        ColumnLayoutResult layout = buildColumnLayout();

        // With one group or none there is no gap to fill.
        if (layout.getColumns().size() <= 1) {
            return;
        }

        // Spread the free height evenly over the gaps between the columns.
        int space = columnBounds.getHeight() - computeOverflow();
        // Example: height 600, overflow 450, three groups gives space 150 and len 75, so the
        // groups shift by 0, 75 and 150. Integer division drops any remainder.
        int len = space / (layout.getColumns().size() - 1);

        if (len <= 0) {
            return;
        }

        // Adjust the offset value of the composition layout.
        for (RelativeOffset rem : layout.getOffsets()) {
            // Each border moves by len times the group index stored in it.
            rem.getParent().offsetBy(len * rem.getStoredValue());
        }

        // Push down the parts of each column.
        for (int i = 0; i < layout.getColumns().size(); i++) {
            ArrayList col = (ArrayList)layout.getColumns()
                .get(i);
            int offset = i * len;

            for (DocumentPart cell : (ArrayList<DocumentPart>)col) {
                cell.setTop(cell.getTop() + offset);
            }
        }
    }

    private int computeOverflow() throws Exception {
        DocumentPart last;
        int overflow = 0;
        if ((last = resolveTarget(lastNonEmptyContent(), 
            resolveColumn(lastNonEmptyContent()))) != null) {
            overflow = offsetOf(last);
        }
        // The overflow is at least the widest border's extent below the column top.
        return Math.max(overflow, maxBorderWidth(columnBounds) - 
            columnBounds.getTop());
    }

    /**
     * Checks if all columns in the column group are joined end to end.
     */
    static boolean isContinuous(ArrayList<ContainerEntity> columns) {
        // One column is always continuous. Otherwise a column whose previous node's box is the
        // column itself breaks continuity, and the last column must be the first of its kind.
        int tail = columns.size();

        if (tail == 1) {
            return true;
        }

        for (int i = 0; i < columns.size() - 1; i++) {
            ContainerEntity prev = (ContainerEntity)columns.get(i).getPrevious();
            if (prev != null && prev.getFirstColumn() == columns.get(i)) {
                return false;
            }
        }

        return isFirstOfKind(columns.get(tail - 1));
    }

    private DocumentPart resolveColumn(DocumentPart cell) {
        cell.getContainer();
        DocumentPart prev;
        // A part that starts its container resolves to the last child of its column; a container
        // outside the columns throws.
        if ((prev = cell.getPrevSibling()) != null) {
            return prev;
        }
        ContainerEntity item = (ContainerEntity)cell.getContainer();
        int index = columns.indexOf(item);
        if (index == -1) {
            throw new IllegalStateException("The part does not belong to the page columns.");
        }
        return columns.get(index).getLastChild();
    }

    /**
     * Groups the parts of the columns and assigns the border offsets to the groups.
     */
    private ColumnLayoutResult buildColumnLayout() throws Exception {
        ColumnLayoutResult layout = new ColumnLayoutResult();

        layout.setOffsets(collectOverlappingParts());

        layout.setColumns(new ArrayList<>());

        ArrayList<DocumentPart> column = null;
        int transition = maxOverlapOffset();
        int columnIndex = 0;
        int columnTop = 0;
        int offset;
        ArrayList<DocumentPart> items = collectColumnItems();

        // Parse each text layout in turn.
        for (DocumentPart part : items) {
            // Parts with any layout flag set are neither grouped nor shifted.
            if (LayoutFlags.getFlags(part) != 0) {
                continue;
            }

            // In a single-column layout NoteArea parts never open a new group.
            boolean continuous 
                = (singleColumn && part instanceof NoteArea);
            // A new group opens only after columnIndex has moved past the current group count.
            boolean newColumn = layout.getColumns().size() == 
                columnIndex && !continuous;

            if (newColumn) {
                column = new ArrayList<DocumentPart>();
                NodeUtils.addItem(layout.getColumns(), (Object)column);
                columnTop = part.getTop();
            }

            NodeUtils.addItem(column, part);

            DocumentPart next;
            // A part whose next sibling shares its parent, or is a LineNode merged with the next,
            // stays in the group without closing it.
            if ((next = part.getNextSibling()) != null && (part
                .getParentNode() == next.getParentNode() || 
                (next instanceof LineNode && 
                ((LineNode)next).isMergedWithNext()))) {
                continue;
            }

            // A locked box followed by another box also keeps the group open.
            if (part.getOwnerDocument().isLocked() && 
                next instanceof BoxLayout && part instanceof BoxLayout) {
                continue;
            }

            offset = offsetOf(part);
            // Parts ending above the lowest crossing border cannot close a group; with no such
            // border transition is -1.
            if (offset < transition) {
                continue;
            }

            boolean junction = false;

            // A part ending inside a border's range is a junction and keeps the group open. An
            // unset border that starts above the part end and ends below the group top takes the
            // current group index.
            for (RelativeOffset rem : layout.getOffsets()) {
                if (rem.getRelativeStart() < offset && 
                    offset < rem.getRelativeEnd()) {
                    junction = true;
                }

                if (!rem.isUnset() || 
                    !(rem.getRelativeStart() < offset && columnTop < 
                    rem.getRelativeEnd())) {
                    continue;
                }

                rem.setStoredValue(columnIndex);
            }

            if (!junction) {
                // NoteArea parts never advance the group index.
                if (!(part instanceof NoteArea)) {
                    columnIndex++;
                }
            }
        }

        return layout;
    }

    /**
     * Collects the borders that lie inside the column bounds.
     */
    private ArrayList<RelativeOffset> collectOverlappingParts() 
        throws Exception
    {
        ArrayList<RelativeOffset> nodes = new ArrayList<>();

        for (ColumnSource border : getBorders()) {
            // Only borders lying wholly inside the column bounds are recorded, measured from the
            // column top.
            if (!columnBounds.contains(border.getBounds(true))) {
                continue;
            }
            NodeUtils.addItem(nodes, new RelativeOffset(
                border, columnBounds.getTop()));
        }
        return nodes;
    }

    /**
     * Returns the largest distance from the column top to the bottom of a
     * border that crosses the left or right edge of the columns.
     */
    private int maxOverlapOffset() throws Exception {
        // Stays -1 when no border crosses either edge.
        int transition = -1;
        
        for (ColumnSource rect : getBorders()) {
            Rect fence = rect.getBounds(true);
            boolean border = fence.getLeft() < columnBounds.getLeft() && 
                columnBounds.getLeft() < fence.getRight();
            boolean roundingBorder = fence.getLeft() < 
                columnBounds.getRight() && 
                columnBounds.getRight() < fence.getRight();

            if (!(border || roundingBorder)) {
                continue;
            }

            int offset = rect.getBounds(true).getBottom() - 
                columnBounds.getTop();
            transition = Math.max(offset, transition);
        }
        return transition;
    }

    /**
     * Returns the bottom of the part measured from the top of the first column.
     */
    private int offsetOf(DocumentPart part) throws Exception {
            // Example: container top 220, first column top 100 and part bottom 40 give 160.
            return part.getContainer().getTop() - columns.get(0).getTop() + 
                part.getBottom();
    }

    /**
     * Collects the parts of all columns into one list.
     */
    private ArrayList<DocumentPart> collectColumnItems() {
        ArrayList<DocumentPart> items = new ArrayList<>();

        for (ContainerEntity column : columns) {
            NodeUtils.addAll(items, column
                .collectChildren((DocumentPart)null, (DocumentPart)null));

            // Leading and trailing parts are added after the column's children, and only when this
            // layout is not locked.
            if (!isLocked()) {
                if (column.getFootnotePart() != null) {
                    NodeUtils.addItem(items, 
                        column.getFootnotePart());
                }
                if (column.getEndnotePart() != null) {
                    NodeUtils.addItem(items, 
                        column.getEndnotePart());
                }
            }
        }
        return items;
    }
}
