/*
 * Holds the laid-out text of a header or footer and its cut state. layoutBounds clears an earlier
 * cut, layoutHeight sets the height from the children, and truncateTo may then shorten that height
 * and record the cursor. contains and isInRangeOf read the cursor to decide which children are
 * shown. trimTo reads the height and keeps an old cursor when nothing needs cutting, so
 * layoutBounds and layoutHeight must both run before truncateTo for the cut to match the current
 * layout.
 */
package com.drarorel.tika.asp.words;

/**
 * Layout part of type 1024: the laid-out text of a header or footer story, placed on a page. When
 * it is cut to a height, the cursor records the first child that no longer fits; the children from
 * the cursor on are not shown.
 */
final class StoryEntity extends SpanNavigator
{
    @Override
    final int getPartType()
    {
        return 1024;
    }

    /**
     * Cuts story down to maxHeight. A null story is left alone.
     */
    static void truncateTo(StoryEntity story, int maxHeight) throws Exception
    {
        if (story != null)
            story.trimTo(maxHeight);
    }

    /**
     * Walks back from the last child until a child ends within maxHeight; the height becomes the
     * bottom of that child, and the cursor is set to the child after it. When no child fits, the
     * height is 0 and the cursor is the first child. A story that already fits is left as it is.
     */
    private void trimTo(int maxHeight) throws Exception
    {
        // This early return leaves the cursor as it was, so a cut from an earlier layout stays
        // until layoutBounds clears it.
        if (getHeight() <= maxHeight)
            return;

        DocumentPart cutStart = null;
        boolean fits = false;
        // Example: children with bottoms 100, 200 and 300 and a maxHeight of 250. The walk from
        // the last child finds 300 too tall and marks that child, then 200 fits, so the height
        // becomes 200 and the cursor is the third child.
        for (DocumentPart part = getLastChild(); part != null && part.getContainer() == this;
                part = part.getPrevSibling())
        {
            // Negative bottoms count as 0.
            int bottom = Math.max(0, part.getTop() + part.getHeight());
            if (bottom <= maxHeight)
            {
                setHeight(bottom);
                fits = true;
                break;
            }

            cutStart = part;
        }

        if (!fits)
            setHeight(0);

        cursor = cutStart;
    }

    /**
     * Prepares the story for a new layout of its children: an earlier cut no longer applies, so
     * every child is shown until trimTo cuts the story again.
     */
    final void layoutBounds()
    {
        cursor = null;
    }

    /**
     * After its children are laid out, the story takes their extent as its height: the largest
     * bottom of a child (negative bottoms count as 0), 0 with no children.
     */
    final void layoutHeight() throws Exception
    {
        int height = 0;
        for (DocumentPart part = getFirstChild(); part != null && part.getContainer() == this;
                part = part.getNextSibling())
            height = Math.max(height, part.getTop() + part.getHeight());
        setHeight(height);
    }

    /**
     * True once the story has been cut, so that part of its children are not shown.
     */
    final boolean hasCursor()
    {
        return cursor != null;
    }

    /**
     * True when part is the cursor or comes after it among the children, that is, when it lies in
     * the cut-off part of the story. Always false for a story that was not cut.
     */
    final boolean contains(DocumentPart part)
    {
        if (!hasCursor())
            return false;

        if (part == cursor)
            return true;

        // Walking from the first child, whichever of cursor and part is met first decides the
        // answer. A part that is not among the children gives true once the cursor is reached.
        for (DocumentPart current = getFirstChild(); current != null; current = current.getNextSibling())
        {
            if (current == cursor)
                return true;

            if (current == part)
                return false;
        }

        return false;
    }

    /**
     * True when part lies in the shown range of this story: the child of the story that holds part
     * (part itself, or its ancestor whose container is this story) comes before the cursor. Every
     * child of a story that was not cut is in range; a part outside the story is not.
     */
    final boolean isInRangeOf(DocumentPart part)
    {
        DocumentPart child = part;
        // Climbs containers until it reaches the direct child of this story. If the chain ends in
        // null, part lies outside the story and the result is false.
        while (child != null && child.getContainer() != this)
            child = child.getContainer();

        return child != null && !contains(child);
    }

    /**
     * True for the laid-out text of a header story (even-page, primary or first-page header),
     * false for a footer.
     */
    final boolean isHeader()
    {
        // The story type comes from the parent node. Every other type, footers included, gives
        // false.
        switch (getParentNode().getStoryType())
        {
            case StoryType.EVEN_PAGES_HEADER:
            case StoryType.PRIMARY_HEADER:
            case StoryType.FIRST_PAGE_HEADER:
                return true;
            default:
                return false;
        }
    }

    private DocumentPart cursor;
}
