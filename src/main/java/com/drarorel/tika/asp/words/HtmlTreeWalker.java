/*
 * Walks a DOM subtree depth first, one step per moveNext call, so a caller can act when entering
 * an element and again when leaving it. The position is kept in current, descending and
 * childrenSkipped, which each call reads and updates. getCurrent and isDescending report the step
 * just made. Calling skipChildren after an element's first visit passes over its subtree. The walk
 * ends after the root is returned on the way up, and from then on moveNext keeps returning false.
 */
package com.drarorel.tika.asp.words;

/**
 * Pre-order walk that returns each element twice, first with isDescending true and again with it
 * false after its children. Other nodes are returned once.
 */
final class HtmlTreeWalker
{
    HtmlTreeWalker ( HtmlDomElement treeRoot )
    {
        root = treeRoot;
        descending = true;
    }

    /**
     * Returns false once the walk is over. An element without children is returned a second time,
     * with descending cleared.
     */
    final boolean moveNext ()
    {
        if (current == null)
            if (!descending)
                return false;  // The walk is already finished
            else {
                // We haven't moved at all yet
                current = root;
                // Descend into the root's children on the next iteration
                descending = true;
                childrenSkipped = false;
                return true;   // root should be included in our iteration
            }

        // If we are descending and the children aren't skipped, try to move down to the first child
        if (descending && ! childrenSkipped && current instanceof HtmlDomElement) {
            InlineNodeList coll = ((HtmlDomElement)current).getChildList();
            // Example: an element with two text children is returned descending, then each text
            // once, then the element again with descending false.
            if (coll.getCount() > 0)
                // Move down a level
                current = coll.childAt(0);
            else
                // Don't move down from this level
                descending = false;
        } else
            // Normal:
            if (current == root)
                // Tree completely iterated
                current = null;
            else if (current.nextSiblingNode() != null) {
                // Move sideways and descend into the sibling next
                current = current.nextSiblingNode();
                descending = true;
            } else {
                // Move up a level
                current = current.parentNode();
                // Don't descend into the parent again
                descending = false;
            }
        // This is cleared after every move, so skipChildren affects only the next step. Called on
        // the root, that step ends the walk at once.
        childrenSkipped = false;
        return current != null;  // null means the tree is completed
    }

    /**
     * The next move goes to the sibling or the parent instead of the first child, so this element
     * is not returned again on the way up.
     */
    final void skipChildren () { childrenSkipped = true; }

    final HtmlNode getCurrent () { return current; }

    final boolean isDescending () { return descending; }

    /**
     * The field is declared as HtmlNode, but the constructor only accepts an HtmlDomElement, so
     * the first move always tries to descend into it.
     */
    private HtmlNode root;
    private HtmlNode current;
    private boolean descending;
    private boolean childrenSkipped;
}
