/*
 * Wraps a box of the layout tree and walks it for a LayoutTreeVisitor. accept opens an
 * enterParagraph/leaveParagraph pair and wraps each child in a TableCellLayout that visits in
 * turn, passing skipHidden down. The start and end offsets come from the box coordinates less a
 * cell offset. That offset is fetched once from RowNode and cached as two ints packed into one
 * long.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class TableRowLayout extends LayoutEntity
{
    TableRowLayout(DocumentPart source)
    {
        super(source);
    }

    TableRowLayout(DocumentPart source, boolean skipHidden)
    {
        this(source);
        this.skipHidden = skipHidden;
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception
    {
        // Checked before enterParagraph. An empty box whose owner row is not hidden still gets an
        // enter/leave pair with nothing between them.
        boolean hasChildren = ((BoxLayout) source).getChildCount() > 0;
        visitor.enterParagraph(this);

        // An empty box whose parent is hidden produces no content.
        if (!hasChildren)
        {
            if (((RowBox) ((BoxLayout) source).getOwner()).getProperties().isHidden())
            {
                // Every path pairs leaveParagraph with the enterParagraph above, including this
                // early exit.
                visitor.leaveParagraph(this);
                return;
            }
        }

        PartIterator items = PartIterator.create((BoxLayout) source);

        while (items.moveNext())
        {
            // A new wrapper is made for each child, and each child is cast to ResizableEntity, so
            // the iterator must yield only those.
            TableCellLayout nextRun = new TableCellLayout((ResizableEntity) items.getCurrent(), skipHidden);
            nextRun.accept(visitor);
        }

        visitor.leaveParagraph(this);
    }

    @Override
    final float getStartOffset() throws Exception
    {
        // The low half of the cell offset is subtracted from left, scaled by 1000: left 5000 with
        // offset 2000 gives 3.0.
        return (((BoxLayout) source).getLeft() - (int) computeTimeRange()) / 1000.0f;
    }

    @Override
    final float getEndOffset() throws Exception
    {
        // The high half is subtracted from top, then height added: top 1000, offset 0, height 2500
        // gives 3.5.
        return (((BoxLayout) source).getTop() - (int) (computeTimeRange() >> 32) + ((BoxLayout) source).getHeight()) / 1000.0f;
    }

    /**
     * Both offset getters share this cached value, so RowNode.getCellOffset runs only once for a
     * given layout while the low half of its result differs from the marker.
     */
    private long computeTimeRange() throws Exception
    {
        // Computed lazily; Integer.MIN_VALUE marks the value as not yet computed.
        if ((int) timeRange == Integer.MIN_VALUE)
            timeRange = RowNode.getCellOffset((BoxLayout) source);

        return timeRange;
    }

    /**
     * Both halves start at Integer.MIN_VALUE, but computeTimeRange tests only the low half against
     * that marker.
     */
    private long timeRange = NodeUtils.packInts(Integer.MIN_VALUE, Integer.MIN_VALUE);
    /**
     * False unless the two-argument constructor sets it; it is passed unchanged to every
     * TableCellLayout.
     */
    private boolean skipHidden;
}
