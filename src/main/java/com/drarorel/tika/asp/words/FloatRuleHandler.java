/*
 * Decides whether a break may be taken at a part, as a BaseRule that handles only elements of part
 * type 2. checkPart sends valid parts to checkPairedPart and all others to the base rule.
 * checkPairedPart and checkContainerBoundary both start with isPartMovable on the part and its
 * next node, then follow the chain of valid continuing parts with findNextPart. They end with the
 * inherited isSimpleJoin, measured from the end of that chain. isValidPart accepts only part types
 * 32 and 8, and reaches isLeadingLine, which calls isValidPart again one level further down the
 * tree.
 */
package com.drarorel.tika.asp.words;

final class FloatRuleHandler extends BaseRule
{

    @Override
    final boolean acceptsPart(SpanNavigator element) {
        return element.getPartType() == 2;
    }

    @Override
    final boolean checkPart(ElementNode part, boolean atPageTop) throws Exception {
        // isValidPart throws IllegalStateException for any part type other than 32 or 8, so part
        // must be one of those two types here.
        if (isValidPart(part)) {
            return checkPairedPart(part, atPageTop);
        } else {
            return super.checkPart(part, atPageTop);
        }
    }

    @Override
    final boolean checkPairedPart(ElementNode part, boolean atPageTop) throws Exception {
        ElementNode next;

        // The next node is kept for the join below; a null next node, one failing isRowStart, or
        // one that isMergeable accepts makes isPartMovable refuse.
        if (!isPartMovable(part, next = part.getNextNode())) {
            return false;
        }

        // Last part of the chain that continues this part inside its paragraph.
        ElementNode last = findNextPart(part,
            (ContainerEntity)part.findAncestor(2));
        // The chain end, the following node and the original part, passed as prev, together decide
        // whether the break is permitted.
        if (!isBreakAllowed(last, next, part)) {
            return false;
        }

        // The join is tested from the end of the chain rather than from part, so every chained
        // part moves along with it.
        return isSimpleJoin(last, next, atPageTop);
    }

    @Override
    final boolean checkLineUnflagged(BoxLayout label, boolean atPageTop) 
        throws Exception
    {
        // A line that is first in its story never allows the break, whatever the base rule would
        // say.
        if (label.isFirstInStory()) {
            return false;
        }
        return super.checkLineUnflagged(label, atPageTop);
    }

    @Override
    final boolean checkContainerBoundary(ResizableEntity parentRow, 
        ElementNode part, boolean atPageTop) throws Exception
    {
        ElementNode next;

        if (!isPartMovable(part, next = part.getNextNode())) {
            return false;
        }

        // The cast to LineNode expects part to be a line here; if its last span (both flags true)
        // is of a row kind, the boundary is refused.
        if (NodeKinds.isRowKind(((LineNode)part).findLastSpan(true, 
            true).getNodeKind())) {
            return false;
        }

        ElementNode nextPart = findNextPart(part, parentRow);
        // When the chain ends on a type 8 part, its last sibling becomes the end point for the
        // join.
        if (nextPart.getPartType() == 8) {
            nextPart = ((BoxLayout)nextPart).getLastSibling();
        }
        // At a page top, a chain end that heads its container is joined against the container of
        // the row before parentRow instead of the next node.
        if (nextPart.isContainerHead() && atPageTop) {
            next = (BoxLayout)((ResizableEntity)parentRow.getPrevious()).getContainer();
        }
        return isSimpleJoin(nextPart, next, atPageTop);
    }

    /**
     * Follows the chain of valid parts that continue the given part inside
     * the scope and returns the last one.
     */
    private ElementNode findNextPart(ElementNode first, SpanNavigator scope) 
        throws Exception
    {
        // Each step moves to nextSibling and keeps going while the candidate lies in owner and is
        // valid; for example, valid P, then valid Q in scope, then R outside scope, returns Q.
        ElementNode next = first;
        SpanNavigator owner = scope;
        for (;;) {
            // A locked type 32 line whose owning line has a long chain ends the walk at once.
            if (next.getPartType() == 32) {
                if (((LineNode)next).getSettings().isLocked() && 
                    hasLongChain((LineBoxNode)((LineNode)next)
                    .getOwner())) {
                    return next;
                }

                // Continue from the head cell of the line, or from the
                // start of the scope when the head lies elsewhere.
                next = ((LineBoxNode)((LineNode)next)
                    .getOwner()).getHead();
                if (next.getContainer() != owner) {
                    next = (ElementNode)owner.getFirstChild();
                }
            }

            ElementNode part = nextSibling(next);
            // Running out of siblings or leaving the scope ends the chain at the last accepted
            // part.
            if (part == null || part.getContainer() != owner) {
                return next;
            }

            if (!isValidPart(part)) {
                return next;
            }

            next = part;
        }
    }

    private boolean isBreakAllowed(ElementNode first, ElementNode next, 
        ElementNode prev) throws Exception
    {
        // A locked chain end permits the break without further checks.
        if (first.getSettings().isLocked()) {
            return true;
        }
        if (first.getPartType() == 32) {
            // For a type 32 chain end, the break is refused only when next is also type 32 and
            // starts a row.
            boolean link_tail = next.getPartType() == 32 && 
                ((LineNode)next).isRowStart();
            if (!link_tail) {
                return true;
            }
            return false;
        } else if (next.getPartType() == 8 && prev.getPartType() == 8 &&
            first.getOwner().getOwner() != 
            next.getOwner().getOwner() &&
            first.getOwner().getOwner() != 
            prev.getOwner().getOwner()) {
            // Reached when next and prev are type 8 and the chain end's grandparent differs from
            // both of theirs; the break is then refused only if the segment is unbroken.
            if (!isUnbrokenSegment((BoxLayout)first)) {
                return true;
            }
            return false;
        } else {
            if (next.getPartType() == 8) {
                return true;
            }

            // These casts expect first to be a BoxLayout inside a RowBox inside a Column.
            RowBox row = (RowBox)((BoxLayout)first).getOwner();
            Column col = (Column)row.getOwner();
            LayoutTreeNode tail = ((BoxLayout)first).getContainer()
                .getFirstChild().getOwner().getOwner();
            ContainerEntity p = (ContainerEntity)((BoxLayout)first).findAncestor(2);
            // When first's column is the grandparent of its container's first child, a tail row
            // ending in a container tail, inside a paragraph with an empty end, refuses the break.
            if (col == tail) {
                row = (RowBox)col.getTail();
                if (((BoxLayout)row.getLastChild()).isContainerTail() && 
                    p.isEmptyEnd()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks whether the cells of a line form a chain that has to be followed.
     */
    private static boolean hasLongChain(LineBoxNode line) throws Exception {
        line.getSettings().isLocked();
        // A line whose head is its tail, whose head and tail lie in different containers, or whose
        // cells are all visible is not a long chain.
        if (line.getHead() == line.getTail()) {
            return false;
        }
        else if (line.getHead().getContainer() != line.getTail().getContainer()) {
            return false;
        }
        else if (line.isAllCellsVisible()) {
            return false;
        }
        // Without isFirstCellOnly, every line that reaches this point counts as a long chain.
        if (((LayoutParagraphFormat)line.getFrameProps()).isFirstCellOnly()) {
            // More than three cells of the same line count as a long chain.
            int count = 0;
            LineNode cell = line.getHead();
            while (cell != null && cell.getOwner() == line) {
                count++;
                // Four cells of one line reach count 4 and return true, while three cells end the
                // loop and return false.
                if (count > 3) {
                    return true;
                }
                // Counting walks forwards from the head (getPrevious steps to the following line)
                // and stops at the first cell that is on another line.
                cell = (LineNode)cell.getPrevious();
            }
            return false;
        }

        return true;
    }

    /**
     * Checks whether the parts that follow the line inside its column allow a break.
     */
    private boolean isUnbrokenSegment(BoxLayout part) throws Exception {
        part.getContainer();
        ContainerEntity sandwich = (ContainerEntity)part.getContainer();
        // If the container's first child is invalid, the segment is reported as broken, which lets
        // isBreakAllowed permit the break.
        if (!isValidPart((ElementNode)sandwich.getFirstChild())) {
            return false;
        }

        ElementNode next = nextSibling(part);
        // A part with no following part counts as unbroken.
        if (next == null) {
            return true;
        }

        do {
            if (next.getContainer() != sandwich) {
                break;
            }

            if (!isValidPart(next)) {
                // Among invalid siblings, a type 32 one, or a type 8 one whose owner is first,
                // breaks the segment; other invalid siblings are skipped.
                switch (next.getPartType()) {
                case 32:
                    return false;
                case 8:
                    if (next.getOwner().isFirst()) {
                        return false;
                    }
                    break;
                }
            }

            next = nextSibling(next);
        } while (next != null);
        return true;
    }

    private static ElementNode nextSibling(ElementNode item) {
        LayoutTreeNode parent = null;
        // The owner's next entity is used first; a type 8 part whose owner has no next entity
        // climbs to the Column after its own.
        if ((parent = item.getOwner().getNext()) == null && 
            item.getPartType() == 8) {
            parent = ((Column)((RowBox)((BoxLayout)item)
                .getOwner()).getOwner()).getNext();
        }
        if (parent == null) {
            return null;
        }
        // The result is the last child of that entity for types 8 and 32, or the last child of a
        // Column's tail row for type 4; any other type throws.
        switch (parent.getType()) {
        case 8:
        case 32:
            return (ElementNode)parent.getLastChild();
        case 4:
            return (ElementNode)((RowBox)((Column)parent).getTail()).getLastChild();
        }
        throw new IllegalStateException("Unexpected layout type.");
    }

    /**
     * Checks whether the part may follow a break.
     */
    private static boolean isRowStart(ElementNode item) throws Exception {
        // Parts other than type 32 may always follow a break.
        if (item.getPartType() != 32) {
            return true;
        }
        boolean flag = ((LineBoxNode)item.getOwner()).isAllCellsVisible();
        // An invalid type 32 item qualifies only when its line does not show all cells; with all
        // cells visible it fails.
        return isValidPart(item) || !flag;
    }

    /**
     * Verifies the part and the part that follows it.
     */
    private boolean isPartMovable(ElementNode part, ElementNode next) 
        throws Exception
    {
        // The part must be valid, and a type 32 part must also be first in its story.
        if (!isValidPart(part)) {
            return false;
        }
        if (part.getPartType() == 32 && !part.isFirstInStory()) {
            return false;
        }

        if (next == null) {
            return false;
        } else if (!isRowStart(next)) {
            return false;
        } else if (next.isMergeable((ContainerNode)null)) {
            return false;
        }
        return true;
    }

    /**
     * Checks if the node is a layout split.
     */
    static boolean isValidPart(ElementNode part) throws Exception {
        switch (part.getPartType()) {
        case 32:
            return isLeadingItem((LineNode)part);
        case 8:
            return isLeadingLine((BoxLayout)part);
        }
        throw new IllegalStateException("Unexpected part type.");
    }

    private static boolean isLeadingItem(LineNode c) throws Exception {
        // A cell leads only when its line carries the header flag and the cell itself is not a
        // header cell.
        boolean tailPart = ((LayoutParagraphFormat)((LineBoxNode)c.getOwner())
            .getFrameProps()).isHeaderFlag();
        if (tailPart && !isHeaderCell(c)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the line starts its row and the first non-empty cell
     * of that row starts with a valid part.
     */
    private static boolean isLeadingLine(BoxLayout line) throws Exception {
        // A line with a linked line never leads.
        if (line.getLinkedLine() != null) {
            return false;
        }

        BoxLayout row = (BoxLayout)((RowBox)line.getOwner()).getFirstChild();
        if (!((RowBox)line.getOwner()).isFirst()) {
            // Go back to the line of the same owner.
            LayoutTreeNode owner = line.getOwner();
            while (row.getOwner() != owner) {
                row = (BoxLayout)row.getPrevious();
            }
        }

        ResizableEntity firstCell = ((ResizableEntity)row.getFirstChild());
        for (;;) {
            // If every cell in the row is empty, or the row has none, the line does not lead.
            if (firstCell == null) {
                return false;
            }
            // Skip empty cells.
            else if (firstCell.isEmpty()) {
                firstCell = ((ResizableEntity)firstCell.getNextSibling());
                continue;
            }
            break;
        }

        // The first child of the first non-empty cell decides the result through isValidPart, one
        // level deeper in the tree.
        return isValidPart((ElementNode)firstCell.getFirstChild());
    }
}
