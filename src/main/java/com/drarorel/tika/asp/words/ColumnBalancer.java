/*
 * Evens out the heights of a group of columns that share one first column and are linked through
 * getPrevious. canBalance decides from section and column flags whether a group qualifies, and may
 * set the row height along the way. balance then lays the group out one unit below its tallest
 * column with applyWidth, keeps going while heights fall, and steps back to the last good height
 * when they stop falling. The height floor comes from minWidth, which uses hasContent.
 */
package com.drarorel.tika.asp.words;

/**
 * Balances a group of columns by repeatedly lowering their height until the content is evenly distributed.
 */
final class ColumnBalancer {

    static boolean canBalance(ContainerEntity cell)
            throws Exception {
        if (cell.isSuppressed()) {
            return false;
        }
        if (cell.isFixed()) {
            return false;
        }
        SectionStory node = (SectionStory) cell.getOwner();
        SectionStory previous = (SectionStory) node.getPrev();

        // Only a section start that follows a section with columns can qualify, and then only if
        // that section starts continuously or this group's last column is empty.
        boolean flag = cell.isSectionStart()
                && previous != null && previous.hasColumns();
        if (flag) {
            flag = (previous
                    .getSectionProps()).getSectionStart() == SectionStart.CONTINUOUS
                    || cell.getLastColumn().isEmpty();
        }
        if (!flag) {
            return false;
        }
        // Set before the remaining checks, so a cell rejected below keeps it: the smaller of the
        // room left in the container and the tallest column, e.g. end offset 700, top 100 and
        // tallest 450 give 450.
        cell.setRowHeight(Math.min(((ParagraphEntity) cell.getContainer())
                .getEndOffset(false) - cell.getTop(), measure(cell, true)));
        if (cell.isPlaceholder()) {
            return false;
        }
        if (!((SectionStory) cell.getOwner()).allowsBalancing()) {
            return false;
        }
        // A cell that is its own last column has no other column to share content with.
        if (cell.getLastColumn() == cell) {
            return false;
        }
        if (!cell.isBalanceable()) {
            return false;
        }
        return true;
    }

    /**
     * Lays the group out again at the given row height, with the last column given a large height.
     * Each column from the cell on is processed, and a true result restarts the walk at the cell,
     * so the walk ends only after a full pass with no true result.
     */
    private static void applyWidth(ContainerEntity cell, int width)
            throws Exception {
        cell.updateLayout();
        cell.resetBreaks();
        cell.setRowHeight(width);
        cell.getLastColumn().setHeight(1073741823);
        NoteProcessor processor = new NoteProcessor();
        ContainerEntity next;

        for (ContainerEntity subtable = cell; subtable != null
                && subtable.getFirstColumn() == cell; subtable = next) {
            boolean flag = processor.process(subtable, subtable.getHeight());

            if (flag) {
                (new Object[1])[0] = subtable;
            }
            if (!flag && subtable.hasStory()) {
                subtable.touch();
            }
            if (flag) {
                // start over from the first column
                next = cell;
            } else {
                next = (ContainerEntity) subtable.getPrevious();
            }
        }
        cell.updateLayout();
    }

    final void balance(ContainerEntity columnNode)
            throws Exception {
        columnNode.getFirstColumn();
        this.node = columnNode.getFirstColumn();
        (new Object[1])[0] = this.node;
        // Floor: the height of the first content found in the group. The loop stops once the
        // tallest column is no taller than this.
        int minWidth = minWidth(this.node);
        int minWidth2 = Integer.MAX_VALUE;

        for (;;) {
            int maxWidth = measure(this.node, true);
            int maxWidth2 = measure(this.node, false);
            Object[] arguments = {maxWidth, maxWidth2};
            if (maxWidth <= minWidth || maxWidth2 <= minWidth) {
                break;
            }
            // Try one unit below the current tallest column. minWidth2 keeps the lowest height any
            // attempt has produced.
            applyWidth(this.node, maxWidth2 - 1);
            SectionStory owner = (SectionStory) this.node.getOwner();
            this.node.updateLayout();
            int maxWidth3 = measure(this.node, true);
            int maxWidth4 = measure(this.node, false);
            Object[] arguments2 = {maxWidth3, maxWidth2};
            // Keep shrinking only while the result is no worse than the best so far and a height
            // fell, e.g. 300 then 280 continues, but a try from 280 that yields 290 re-applies 280
            // and stops.
            if (maxWidth4 <= minWidth2) {
                minWidth2 = maxWidth4;
                if (maxWidth > maxWidth3 || maxWidth2 > maxWidth4) {
                    continue;
                }
            }
            // the last step did not help: go back to the previous height
            applyWidth(this.node, maxWidth);
            break;
        }
        // The final row height never exceeds the tallest column or the node's own height, and is
        // then cut to the room left in the container.
        this.node.setRowHeight(Math.min(measure(this.node, true), this.node.getHeight()));
        int available = ((ParagraphEntity) this.node.getContainer())
                .getEndOffset(false)
                - this.node.getTop();
        if (available < this.node.getHeight()) {
            this.node.setRowHeight(available);
        }
        (new Object[1])[0] = this.node;
        this.node.updateLayout();
        // Cleared so that getNode returns the first column only while balance runs.
        this.node = null;
    }

    final ContainerEntity getNode() {
        return this.node;
    }

    /**
     * Returns the tallest column of the group, walking getPrevious from the first column while
     * columns share it, or 0 if there are none.
     */
    private static int measure(ContainerEntity root, boolean isRoot)
            throws Exception {
        int value = 0;
        ContainerEntity subtable = root.getFirstColumn();

        while (subtable != null
                && subtable.getFirstColumn() == root.getFirstColumn()) {
            value = Math.max(value, NodeUtils.getColumnHeight(subtable, isRoot));
            subtable = (ContainerEntity) subtable.getPrevious();
        }
        return value;
    }

    /**
     * Part type 8 uses the box's maximum width and type 32 the element height. Any other type
     * throws.
     */
    private static int minWidthOf(DocumentPart cell)
            throws Exception {
        switch (cell.getPartType()) {

            case 8:
                return ((BoxLayout) cell).getMaxWidth();
            case 32:
                return NodeUtils.getElementHeight((ElementNode) cell, false);
            default:
                throw new IllegalStateException("Unexpected part type.");
            }
    }

    /**
     * Walks from root and uses the first column with content: its footnote start plus spacing when
     * hasContent holds, else its first child, else a non-empty endnote part plus spacing. Returns
     * 0 when every column is empty.
     */
    private static int minWidth(ContainerEntity root)
            throws Exception {
        int value = 0;
        ContainerEntity subtable = root;

        while (subtable != null
                && subtable.getFirstColumn() == root.getFirstColumn()) {
            if (hasContent(subtable)) {
                subtable.getFootnotePart();
                value = minWidthOf(
                        subtable.getFootnotePart().getFirstChild())
                        + subtable.getFootnotePart()
                                .getSpacing();

                break;
            } else if (!subtable.isEmpty()) {
                value = minWidthOf(subtable.getFirstChild());
                break;
            } else {
                if (subtable.getFootnotePart() != null) {
                    subtable.getFootnotePart().isEmpty();
                }
                if (subtable.getEndnotePart() != null
                        && !subtable.getEndnotePart()
                                .isEmpty()) {
                    value = minWidthOf(subtable.getEndnotePart().getFirstChild())
                            + subtable.getEndnotePart()
                                    .getSpacing();
                    break;
                } else {
                    subtable = (ContainerEntity) subtable.getPrevious();
                }
            }
        }
        return value;
    }

    /**
     * True when the footnote part has content and either the column is empty or the note start
     * found for its first footnote child has a findAncestor(2) other than this column.
     */
    static boolean hasContent(ContainerEntity root) {
        if (root.getFootnotePart() != null && !root.getFootnotePart().isEmpty()) {
            if (root.isEmpty()) {
                return true;
            }
            DocumentPart startSpan = NoteLayoutStory
                    .findStart(
                            root.getFootnotePart().getFirstChild()).findAncestor(2);

            if (startSpan != root) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * First column of the group being balanced, or null outside balance.
     */
    private ContainerEntity node;
}
