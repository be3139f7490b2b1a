/*
 * Finds the layout node that follows a given start node for a cell. It tries the node's next
 * sibling first, then the next node on the same page layout. Failing both, it searches the
 * following table cells for a field whose shading yields a field code. With no start node, it
 * starts from the first node of the cell's type-2 story, or scans the owner's cells from the first
 * when no such story exists. Layout options are refreshed before any of this.
 */
package tika.words;

final class FieldResultLocator extends FieldPart {
    @Override
    final LayoutNode3 createInstance() {
        return new FieldResultLocator();
    }

    static LayoutNode2 findField(LayoutNode2 startNode, TableCell cell) throws Exception {
        LayoutNode2 node = startNode;
        // The refresh runs before the null check, so it also happens when the search falls back to
        // findFirstMatch.
        cell.getRoot().getPageBuilder().getLayoutOptions().refresh();
        if (node == null) {
            TableCell story;
            if ((story = findStoryByType(cell, 2)) == null)
                return findFirstMatch(cell);
            node = (LayoutNode2) story.getBorder().getFirstNode();
        }
        if (node.getNextSibling() != null)
            return (LayoutNode2) node.getNextSibling();
        LayoutNode2 next = node.getNext();
        // A next node is returned only when it shares the start node's page layout; a node on
        // another page layout falls through to the cell search.
        if (next != null &&
                next.getOwner().getPageLayout() == node.getOwner().getPageLayout())
            return next;
        Span label;
        // The cell walk starts at the type-2 ancestor of the span that findFieldEnd returns for
        // the start node.
        TableCell current = (TableCell) (label = findFieldEnd(node)).findAncestorOfType(2);
        while (current != null) {
            // The walk stops at the sibling that follows the given cell, so it never searches
            // beyond the given cell.
            if (current == (TableCell) cell.getNextSibling())
                break;
            ChainRoot currentRoot = (ChainRoot) current.getOwner();
            ChainRoot cellRoot = (ChainRoot) cell.getOwner();
            // On the first pass the search starts from the field end span. After a cell yields no
            // match, label is null, so the next cell is searched from its first inline.
            if ((label = FieldResolver2.findField((label == null) ? current.getFirstInline() : label, true, 2, null)) == null) {
                current = (TableCell) current.getNextSibling();
                continue;
            }
            // The first match ends the walk: the field code is returned only when canBeCell
            // accepts the span, otherwise the result is null.
            if (TableCell.canBeCell(label))
                return (LayoutNode2) ((FieldPart) label.getShading()).getFieldCode();
            break;
        }
        return null;
    }

    /**
     * Walks the owner's cells from the first up to and including the given cell. It returns the
     * built view of the first field found if canBeCell accepts it, and null when the owner has no
     * cells or no field is found in that range.
     */
    private static LayoutNode2 findFirstMatch(TableCell cell) throws Exception {
        if (!((ChainRoot) cell.getOwner()).hasCells())
            return null;
        for (TableCell current = ((ChainRoot) cell.getOwner()).getFirstCell(); current != null; current = (TableCell) current.getNextSibling()) {
            FootnoteNode footnoteNode;
            if ((footnoteNode = FieldResolver2.firstField(current, true, 2)) != null) {
                if (TableCell.canBeCell(footnoteNode))
                    return footnoteNode.getShading().buildView();
                break;
            }
            if (current == cell)
                break;
        }
        return null;
    }
}
