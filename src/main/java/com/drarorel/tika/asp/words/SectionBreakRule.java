package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Break rule for parts of types 256, 512 and 2.
 */
final class SectionBreakRule extends BaseRule
{

    @Override
    final boolean acceptsPart(SpanNavigator element) {
        switch (element.getPartType()) {
        case 256:
        case 512:
            ContainerEntity group = 
                (ContainerEntity)element.findAncestor(2);
            LayoutSectionFormat props = 
                (LayoutSectionFormat)((group
                .getParentNode())).getFrameProps();

            // Types 256 and 512 are accepted only when the enclosing section has exactly one
            // column offset; type 2 is always accepted.
            if (props.getColumnOffsets().length == 1) {
                return true;
            }
            return false;
        case 2:
            return true;
        }
        return false;
    }

    @Override
    final boolean checkPairedPart(ElementNode unit, boolean atPageTop) 
        throws Exception
    {
        // A unit without a LineNode refuses the break.
        LineNode lastCell = NodeUtils.findOfType(unit, LineNode.class);
        if (lastCell == null) {
            return false;
        }

        LineNode anchor = findAnchor(lastCell);
        if (anchor == null) {
            return false;
        }

        ElementNode prev = (LineNode)lastCell.getPrevious();
        // At the page top, when the anchor is a container head and the previous cell's container
        // is type 16, the join is tested against that container's own container.
        if (anchor.isContainerHead() && atPageTop && 
            prev.getContainer().getPartType() == 16) {
            prev = (BoxLayout)((ResizableEntity)prev.getContainer()).getContainer();
        }
        return isSimpleJoin(anchor, prev, atPageTop);
    }

    @Override
    final boolean checkContainerBoundary(ResizableEntity node, 
        ElementNode unit, boolean atPageTop) throws Exception
    {
        return checkPairedPart(unit, atPageTop);
    }

    /**
     * Finds the cell at which the break is checked, or null when the cell
     * does not qualify.
     */
    private static LineNode findAnchor(LineNode cell) throws Exception {
        // Null for a cell that is first in its story, a header cell, or a cell on a line without
        // all cells visible.
        if (cell.isFirstInStory()) {
            return null;
        }

        if (isHeaderCell(cell)) {
            return null;
        }

        LineBoxNode line = (LineBoxNode)cell.getOwner();
        if (!line.isAllCellsVisible()) {
            return null;
        }

        // The head of the line is used when it lies in the same container.
        LineNode head = line.getHead();
        if (head.getContainer() == cell.getContainer()) {
            return head;
        }

        // Otherwise the first cell of the container is used.
        LineNode first = NodeUtils.findOfType(cell.getContainer()
            .getFirstChild(), LineNode.class);
        line = (LineBoxNode)first.getOwner();
        return first;
    }
}
