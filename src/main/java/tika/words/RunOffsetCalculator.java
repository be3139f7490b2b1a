/*
 * A block part of type 256 attached to a table cell. It reports the cell's width and computes its
 * vertical offset. When the owning root's properties use position mode 1, the offset starts from
 * the cell's wrap height and may be moved so that the part ends at the cell's bottom; otherwise a
 * shared cell-offset helper gives it. insertCopy continues the part into the next cell, copying
 * the cell when needed.
 */
package tika.words;

final class RunOffsetCalculator extends BlockNode {
    @Override
    final int getPartType() {
        return 256;
    }

    @Override
    final int getWidth() throws Exception {
        return getContainer().getWidth();
    }

    @Override
    final int getOffset() throws Exception {
        TableCell cell = (TableCell) getContainer();
        ChainRoot root = (ChainRoot) cell.getOwner();
        NodeProperties rootProperties = (NodeProperties) root.getOwner2();
        int offset;
        if (rootProperties.getPositionMode() == 1) {
            offset = computeOffset(cell);
            int remaining = cell.getHeight() - offset;
            // Before the final pass, the computed offset is kept if the space below it is smaller
            // than getEnd. Otherwise the part goes to height minus getEnd. For example, with
            // height 100 and end 30, offset 60 leaves 40 and becomes 70. Offset 80 leaves 20 and
            // stays 80 before the final pass, but becomes 70 on it.
            offset = (!getContext().isFinalPass() && remaining < getEnd()) ? offset : (cell.getHeight() - getEnd());
        } else {
            offset = NodeUtils.getCellOffset(cell, true);
        }
        return offset;
    }

    @Override
    final BlockPart insertCopy() throws Exception {
        TableCell next, cell = (TableCell) getContainer();
        // The cell is copied when it ends a story boundary or its next sibling already has a
        // border part; otherwise the next sibling is reused.
        if (cell.endsStoryBoundary() || ((TableCell) cell.getNextSibling()).getBorder() != null) {
            next = (TableCell) cell.insertCopy();
        } else {
            next = (TableCell) cell.getNextSibling();
        }
        // The owning story returns the part on the chosen cell, creating it if needed.
        return ((StoryPartBase) getOwner()).getOrCreatePart(next, true);
    }

    @Override
    protected final int getPrimaryType() {
        return 12;
    }

    @Override
    protected final int getAltType() {
        return 13;
    }

    @Override
    protected final int getSecondaryType() {
        return 14;
    }

    @Override
    protected final boolean usesSpecialWidth() {
        return LineWrapper.hasNestedContent((TableCell) getContainer());
    }

    /**
     * Starts from the wrap height. The box spacing is added only when the cell's first node is a
     * BorderBox and the cell has no previous or next part, and before the final pass only when the
     * box contains a FootnoteNode. For example, with wrap height 50 and spacing 6, the result is
     * 56 on the final pass and 50 earlier without a footnote.
     */
    static int computeOffset(TableCell cell) throws Exception {
        int offset = cell.getWrapHeight(), height = offset;
        BorderBox box;
        if ((box = tika.words.internal.CollectionUtil.<BorderBox>asType((LayoutNode2)
                cell.getFirstNode(), BorderBox.class)) != null && cell.getNextPart() == null &&
                cell.getPrevPart() == null) {
            boolean hasFootnote = BorderBox.containsType(box, FootnoteNode.class);
            offset = (!cell.getContext().isFinalPass() && !hasFootnote) ? height : (height + box.getSpacing().getValue());
        }
        return offset;
    }
}
