/*
 * Measures the lines of a LineBoxNode to produce a minimum and a maximum height, plus a lazily
 * cached widest content width. The constructor reads base height and leading from the node's
 * edges, and in vertical layout an offset from its width spec. computeLineHeights must run before
 * getMinHeight and getMaxHeight return anything but 0. It walks the cells with a SpanCursor,
 * letting readLineSegment consume one run of nodes at a time and report a kind code and a width,
 * then folds each width into running totals according to that kind. Kind 21514 closes a line and
 * resets the per-line totals.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

final class LineHeightCalculator
{
    private LineBoxNode layoutSource;
    private int offset;
    private int baseHeight;
    private int leading;
    private int minHeight;
    private int maxHeight;
    // Integer.MIN_VALUE marks a width that has not been computed yet
    private int maxWidth = Integer.MIN_VALUE;

    LineHeightCalculator(LineBoxNode layoutSource) throws Exception
    {
        this.layoutSource = layoutSource;

        DocumentNode node;
        // When the head's first span is kind 21577, base height, leading and offset all stay 0, so
        // ascent and descent are 0 too.
        boolean flag = (node = this.layoutSource.getHead().findFirstSpan(false, false)).getNodeKind() == 21577;
        if (flag)
        {
            return;
        }
        baseHeight = this.layoutSource.getLeftEdge();
        leading = this.layoutSource.getRightEdge();

        if (isVerticalLayout())
        {
            // Vertical layout drops negative leading and takes an offset whose sign picks whether
            // getAscent or getDescent grows.
            leading = Math.max(0, leading);
            offset = this.layoutSource.getWidthSpec();
        }
    }

    final void computeLineHeights() throws Exception
    {
        int maxAscent = getAscent();
        int halfLeadingMax = 0;
        int lineHeight = 0;
        boolean trimTrailingWhitespace = true;
        int maxDescent = getDescent();
        int lastTabStopWidth = 0;
        SpanCursor cursor = new SpanCursor(this.layoutSource.getFirstCell(), this.layoutSource.getLastCell());
        cursor.seekForwardFrom(this.layoutSource.getFirstCell());
        LineNode cell = this.layoutSource.getHead();
        DocumentNode previous = cell.findFirstSpan(true, true);
        int tabBlockWidth = 0;
        DocumentNode boundaryNode = null;

        while (!cursor.isUnset())
        {
            // Read before boundaryNode is reassigned, so this flags whether the previous segment's
            // node was empty.
            boolean trimPrecedingWhitespace = boundaryNode != null && boundaryNode.isEmpty();

            boundaryNode = cursor.getCurrentNode();
            // Vertical layout measures tab stops from descent plus the running total rather than
            // from the running total alone.
            int extentBase = isVerticalLayout() ? maxDescent + lineHeight : lineHeight;

            RefInt exit = new RefInt(0);
            int keyword = readLineSegment(cursor, extentBase, exit);

            int advance = exit.get();
            lineHeight += advance;

            // True only for the first measured width of a line while trimming is on, e.g. a
            // running total of 0 plus an advance of 7 gives 7 == 7.
            boolean noNewContentAtMargin = advance == lineHeight && trimTrailingWhitespace;

            // An empty node takes the whole running total as its advance and skips the kind
            // handling.
            if (boundaryNode.isEmpty())
            {
                advance = lineHeight;
            }
            else
            {
                switch (keyword)
                {
                    case 12803:
                    {
                        // A kept advance is remembered as both the pending width and the block
                        // width; otherwise the whole running total becomes the pending width and
                        // trimming stays on.
                        boolean keepAdvance = (!noNewContentAtMargin) && (!trimPrecedingWhitespace) && (!boundaryNode.isEmpty());
                        if (keepAdvance)
                        {
                            lastTabStopWidth = advance;
                            tabBlockWidth = advance;
                        }
                        else
                        {
                            lastTabStopWidth = lineHeight;
                            advance = lineHeight;
                            tabBlockWidth = 0;
                        }
                        trimTrailingWhitespace = !keepAdvance;
                        break;
                    }

                    case 9217:
                    {
                        // The pending width is added only when this is not the line's first width,
                        // the previous node was not empty, and no pending width is waiting while
                        // trimming is on; otherwise the whole running total is taken.
                        boolean addTabStop = (!noNewContentAtMargin) && (!trimPrecedingWhitespace) &&
                                !(trimTrailingWhitespace && (lastTabStopWidth > 0));
                        if (addTabStop)
                            advance += lastTabStopWidth;
                        else
                            advance = lineHeight;
                        lastTabStopWidth = 0;
                        tabBlockWidth = 0;
                        trimTrailingWhitespace = !addTabStop;
                        break;
                    }

                    // Space runs are held in tabBlockWidth with a zero advance, so a space run
                    // never raises maxAscent on its own; its width is subtracted if the line ends
                    // right after.
                    case 10754:
                        lastTabStopWidth = 0;
                        tabBlockWidth = advance;
                        advance = 0;
                        trimTrailingWhitespace = false;
                        boundaryNode.markDirty(true);
                    break;

                    case 21514:
                    {
                        // ends the current line and starts measuring the next one
                        boolean useNextLinePadding = (isVerticalLayout()) &&
                                (maxDescent < 0) && (this.layoutSource.getSettings().getFlags() == 16);

                        if (!useNextLinePadding)
                        {
                            // Removes the line-ending segment and any trailing block width, e.g. a
                            // total of 30 with an advance of 5 and a block of 4 leaves 21;
                            // vertical lines with negative descent under flags 16 keep the full
                            // total.
                            lineHeight = lineHeight - advance - tabBlockWidth;
                        }
                        halfLeadingMax = Math.max(halfLeadingMax, lineHeight + maxDescent);

                        boolean hasPageBreak = hasPageBreakBetween(previous, boundaryNode);
                        boolean boundaryIsMarker = boundaryNode.getNodeKind() == 21577;
                        if ((hasPageBreak) || (!boundaryIsMarker) || (tabBlockWidth > 0))
                        {
                            // maxDescent feeds maxAscent unless the boundary is a kind 21577 node
                            // with no page break since the last line and tabBlockWidth is 0.
                            maxAscent = Math.max(maxAscent, maxDescent);
                        }

                        boolean dropHiddenBreakPadding = (trimPrecedingWhitespace) && (!hasPageBreak);
                        boolean firstLine = (dropHiddenBreakPadding) && (boundaryIsMarker);
                        // An empty previous node followed by a kind 21577 boundary with no page
                        // break between them discards everything measured so far, leading
                        // included.
                        if (firstLine)
                        {
                            leading = 0;
                            maxAscent = 0;
                            halfLeadingMax = 0;
                        }
                        maxDescent = getDescent();

                        previous = (DocumentNode)boundaryNode.getNext();
                        trimTrailingWhitespace = false;
                        lineHeight = 0;
                        lastTabStopWidth = 0;
                        tabBlockWidth = 0;
                        // Skips the ascent updates at the loop end, since the new line has no
                        // width yet.
                        continue;
                    }

                    default:
                    break;
                }
            }
            if (trimTrailingWhitespace)
            {
                // While trimming, the candidate is ascent plus the running total less any block
                // width; once trimming is off, only a nonzero advance counts, measured from
                // descent.
                maxAscent = Math.max(maxAscent, getAscent() + (lineHeight - tabBlockWidth));
                continue;
            }
            if (advance != 0)
            {
                maxAscent = Math.max(maxAscent, getDescent() + advance);
            }
        }
        // With no segments, minHeight is ascent plus leading and maxHeight is leading alone.
        minHeight = (maxAscent + leading);
        maxHeight = (halfLeadingMax + leading);
    }

    private static boolean hasPageBreakBetween(DocumentNode from, DocumentNode to) throws Exception
    {
        boolean z = false;
        // Checks from `from` up to but not including `to`, stopping at null; when from equals to
        // the result is false.
        for (DocumentNode node = from;
                (node != to) && ((node != null) && (!(z = node.isPageBreakBefore())));
                node = (DocumentNode)node.getNext()) {}
        return z;
    }

    final int getMinHeight()
    {
        return minHeight;
    }

    final int getMaxHeight()
    {
        return maxHeight;
    }

    final int getMaxWidth() throws Exception
    {
        // Computed once from every line's content width starting at the head; later changes to the
        // lines are not seen, and a node with no lines gives 0.
        if (maxWidth == Integer.MIN_VALUE)
        {
            maxWidth = 0;
            for (LineNode cell = layoutSource.getHead(); cell != null; cell = (LineNode)cell.getNext())
            {
                maxWidth = Math.max(maxWidth, cell.getContentWidth());
            }
        }
        return maxWidth;
    }

    private static int readLineSegment(SpanCursor cursor, int base, RefInt width) throws Exception
    {
        if (!cursor.isUnset()) {
            cursor.isSameNode();
        }
        width.set(0);
        int typeCode = cursor.getCurrentNode().getNodeKind();

        // Consecutive kind 10754 nodes are summed into one width, leaving the cursor on the first
        // node of another kind.
        if (typeCode == 10754)
        {
            do
            {
                width.set(width.get() + cursor.getCurrentNode().getWidth());
            } while ((cursor.advanceToNextNode()) && (10754 == cursor.getCurrentNode().getNodeKind()));
            return typeCode;
        }
        // runs of kind 3072 or 1024 are measured together and reported as 9217
        if ((NodeKinds.kindMask(typeCode) == 3072) ||
                (NodeKinds.kindMask(typeCode) == 1024))
        {
            for (; (!cursor.isSameNode()) && (
                    (NodeKinds.kindMask(typeCode) == 3072) ||
                    (NodeKinds.kindMask(typeCode) == 1024));
                    typeCode = cursor.getCurrentNode().getNodeKind())
            {
                boolean startsWithBreak = NodeKinds.kindMask(typeCode) == 3072;
                boolean endsWithWhiteSpace = cursor.getCurrentNode().getNodeKind() == 25604;
                int setPosition = cursor.getIndex();
                int appendLength = 0;
                DocumentNode textNode = cursor.getCurrentNode();
                boolean atChunkEnd;
                int aposStart;
                do
                {
                    // Collects unit values one position at a time until a hyphen on a 9217 node or
                    // the chunk end; a 3072 run starts with the break flag set and so takes a
                    // single step.
                    appendLength += cursor.getUnitValue();
                    startsWithBreak |= (9217 == cursor.getCurrentNode().getNodeKind()) && (cursor.getCharacter() == '-');

                    atChunkEnd = cursor.isAtChunkEnd();
                    aposStart = cursor.getIndex();
                    cursor.moveNext();
                } while ((!startsWithBreak) && (!atChunkEnd));

                TextEntity entity;
                // Text entities report the width of the consumed index range; any other node uses
                // the summed unit values.
                if ((entity = NodeUtils.safeCast(textNode, TextEntity.class)) != null)
                {
                    int extraWidth = entity.getRangeWidth(setPosition, aposStart);
                    width.set(width.get() + extraWidth);
                }
                else
                {
                    textNode.getLength();
                    width.set(width.get() + appendLength);
                }
                // A break, or kind 25604 on either side of the chunk, ends the segment early.
                if ((startsWithBreak) || (endsWithWhiteSpace) || (cursor.getCurrentNode().getNodeKind() == 25604))
                {
                    return 9217;
                }
            }

            return 9217;
        }
        // Tab kinds are reported as 21514 and space kinds as 10754, each with its single node's
        // width; any other node is measured as a tab stop position computed from base.
        if (NodeKinds.isTabKind(typeCode))
        {
            typeCode = 21514;
            width.set(cursor.getCurrentNode().getWidth());
        }
        else if (NodeKinds.isSpaceKind(typeCode))
        {
            width.set(cursor.getCurrentNode().getWidth());
            typeCode = 10754;
        }
        else
        {
            DocumentNode nodes;
            TabStopPosition tab = TabStopPosition.computeTabStop((LineNode)(nodes = cursor.getCurrentNode()).getContainer(), cursor.getCurrentNode(), base, 0);
            width.set(tab.position);
        }
        // Only the single-node cases step the cursor here; the run cases above have already moved
        // it.
        cursor.advanceToNextNode();
        return typeCode;
    }

    private boolean isVerticalLayout()
    {
        return layoutSource.getSettings().isVertical();
    }

    private int getPositiveOffset() {
        return Math.max(0, offset);
    }

    private int getNegativeOffset() {
        return Math.max(0, -offset);
    }

    /**
     * For example a base height of 10 with offset -4 gives ascent 10 and descent 14; offset 4
     * gives ascent 14 and descent 10.
     */
    private int getAscent()
    {
        return baseHeight + getPositiveOffset();
    }

    private int getDescent()
    {
        return baseHeight + getNegativeOffset();
    }
}
