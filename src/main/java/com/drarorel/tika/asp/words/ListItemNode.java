/*
 * Defines the list item container of the Markdown tree: how it claims the lines after its marker
 * and how it finds its place among other items. The base class reads the marker and this class
 * extends it by one space; body, trailer and trailing space are empty, so all text after the
 * marker becomes child blocks. accepts takes children only while the item is empty or marked with
 * action 3. getLevel and findTopmost walk outward through containers of type 22 or 23. rank and
 * startAt are plain values set from outside.
 */
package com.drarorel.tika.asp.words;

/**
 * A list item of a Markdown text: a bullet (type 22) or ordered (type 23) marker with the blocks
 * that belong to it. The marker takes one following space with it; the rest of the line is parsed
 * as the item's first block. A later line belongs to the item when it is indented at least to the
 * item's content column (getContentColumn), which the text parser marks by setting action 3 on the item.
 */
abstract class ListItemNode extends MarkdownContainerNode
{
    /**
     * The column where the item's content starts, counted from the start of the line.
     */
    abstract int getContentColumn();

    /**
     * Only the marker line's own content, a line marked as belonging to this item (action 3), or
     * a list item nested in such a line is taken.
     */
    @Override
    boolean accepts(MarkdownNode node)
    {
        // Example: for "- a", the first block "a" is accepted because the item is still empty; a
        // following line that is not marked with action 3 is refused.
        if (isEmpty() || getAction() == 3)
        {
            appendChild(node);
            return true;
        }

        return false;
    }

    /**
     * Items are containers.
     */
    @Override
    final int getKind()
    {
        return 3;
    }

    /**
     * The marker characters, plus the single space or tab that follows them.
     */
    @Override
    protected String parseMarker(String text, int markerStart)
    {
        String mark = super.parseMarker(text, markerStart);

        if (mark.length() > 0)
        {
            // next is the index just past the marker, and the bound check stops a marker at the
            // end of the line from reading past it. Only one character is added, so in "-   x" the
            // marker becomes "- " and the other two spaces stay with the text.
            int next = markerStart + mark.length();
            if (next < text.length() && com.drarorel.tika.asp.words.internal.StringUtil2.isSpaceChar(text.charAt(next)))
            {
                mark = mark + text.charAt(next);
            }
        }

        return mark;
    }

    /**
     * The rest of the line is parsed as the item's first block, so the item has no body.
     */
    @Override
    protected final String parseBody(String text, int index, int end)
    {
        return "";
    }

    @Override
    protected final String parseTrailer(String text, int index, int end)
    {
        return "";
    }

    @Override
    protected final String parseTrailingSpace(String text, int index)
    {
        return "";
    }

    /**
     * The nesting depth: 0 for an item that is in no other list item.
     */
    final int getLevel()
    {
        int level = 0;
        // Each step asks the container found last for its next container of type 22 or 23, so the
        // count is the number of such containers above this item: 2 for an item inside two others.
        for (MarkdownContainerNode node = findFirstOfAnyType((byte) 22, (byte) 23); node != null;
                node = node.findFirstOfAnyType((byte) 22, (byte) 23))
        {
            level++;
        }

        return level;
    }

    /**
     * The outermost list item this item is nested in, or the item itself.
     */
    final ListItemNode findTopmost()
    {
        // This is the same walk as getLevel, keeping the last container found; the cast requires
        // every container of type 22 or 23 to be a ListItemNode.
        ListItemNode topmost = this;
        for (MarkdownContainerNode node = findFirstOfAnyType((byte) 22, (byte) 23); node != null;
                node = node.findFirstOfAnyType((byte) 22, (byte) 23))
        {
            topmost = (ListItemNode) node;
        }

        return topmost;
    }

    /**
     * The priority of the marker character, which tells apart lists written with different
     * markers.
     */
    final int getRank()
    {
        return rank;
    }

    final void setRank(int value)
    {
        rank = value;
    }

    /**
     * The number of an ordered item's marker; 1 for bullets.
     */
    final int getStartAt()
    {
        return startAt;
    }

    final void setStartAt(int value)
    {
        startAt = value;
    }

    private int rank;
    private int startAt = 1;
}
