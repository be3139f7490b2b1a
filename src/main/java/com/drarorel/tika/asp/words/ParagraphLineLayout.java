/*
 * Lays out a paragraph node line by line, fitting its nodes into the free horizontal spans left
 * around wrapping shapes. layoutParagraph prepares the span collector and bounds, then builds a
 * line box at each y with createLineBox and hands its spans to layoutLine. After each box it
 * accepts the line, retries the same y with the taller height layoutLine asked for, or moves y
 * down to the collector's indent or the next multiple of the paragraph height. layoutLine walks
 * nodes backwards with getPrevious, sizing each one with computeStartPosition,
 * computeAvailableWidth, tryPlaceNode and the break tests. layoutParagraph sets currentParagraph
 * and documentContext, which createLineBox and padToWidth read, so those two rely on it having run
 * first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.Rect;

/**
 * One instance keeps a single LineSpacer from its constructor and reuses it for every paragraph.
 * currentParagraph and documentContext are overwritten on each layoutParagraph call, so an
 * instance works on one paragraph at a time.
 */
final class ParagraphLineLayout
{
    /**
     * Returns nothing. The result is the positions, widths, heights and flags written onto the
     * paragraph and its nodes. It exits early when there is no story, for a hidden marker, for
     * zero-width bounds, or when the first box is one full-width span.
     */
    final void layoutParagraph(LineNode paragraph)
            throws Exception
    {
        currentParagraph = paragraph;
        // The span collector comes from the cell container inside tables, otherwise from the
        // ancestor. It is kept for createLineBox and padToWidth.
        documentContext = currentParagraph.isInTable()
                ? ((ResizableEntity) currentParagraph.getContainer()).getOrCreateShading(false)
                : ((ParagraphEntity) currentParagraph.findAncestor(1)).getOrCreateShading(false);
        // Clears keep-together and active before layout. Within this method, active is set to true
        // again only after a line fails or at the height cut-off.
        currentParagraph.setKeepTogether(false);
        currentParagraph.setActive(false);

        // Spacing is applied before the story check, so a paragraph with no story still gets it.
        lineSpacer.applySpacing(currentParagraph, Integer.MIN_VALUE);
        if (!currentParagraph.hasStory())
        {
            return;
        }

        // The current top is recorded as the position. A failed line can later overwrite it
        // through setPosition(y).
        currentParagraph.refreshLayout();
        currentParagraph.setPosition(currentParagraph.getTop());
        if (SpanCollector.isHiddenMarker(paragraph))
        {
            return;
        }

        //
        // Layout as many lines as can fit into the container.
        //
        long offset = currentParagraph.isInTable()
            ? 0 : currentParagraph.getContainer().getLength_Long();
        // offset is 0 inside tables. Otherwise it is the container's length, read as two packed
        // ints by createBounds and createLineBox.
        Rect validEdge = createBounds(offset);
        if (validEdge.getWidth() <= 0)
            return; // Nothing to layout yet, so leave it alone.
        // y is the top of the line being tried. h is the paragraph height, used as the step when y
        // is rounded forward.
        int y = currentParagraph.getTop();
        int h = currentParagraph.getHeight();
        // h is the divisor at the rounding step below, so it must not stay zero or negative.
        if (h <= 0)
            h = 1; // Keep layout from depending on zero.
        boolean boundary = paragraph.isBoundary();
        // Boundary paragraphs start with a one-unit line and never retry taller.
        int li = boundary ? 1 : h;
        // The first box passes li - 1 as the previous height. For h = 240 the box is 240 tall with
        // previous height 239. A boundary paragraph gets height 1 with previous height 0.
        WrapSpanResult collector = createLineBox(y, li, li - 1, offset, validEdge);
        // A first box that is one span over the full width leaves the paragraph as set up above.
        if (!isUnbrokenSpan(collector, validEdge.getWidth()))
        {
            collector.getHeight();
            return;
        }

        // done becomes true only when the inner loop accepts a line, which is the normal way out
        // of the outer loop.
        boolean done = false;
        // Remembered for the height-1 adjustment at the end.
        boolean isCandidate = (collector.getItems().size() == 0);
        // wrapped records whether a failed line has already set the position. Compat mode uses it
        // to record the position only once.
        boolean wrapped = false;

        do // Layout each line that can fit.
        {
            // When this is not the container head and the next node's last span is of kind 21513,
            // y jumps to the collector's indent before the line is built.
            if (!currentParagraph.isContainerHead())
            {
                LineNode next;
                if (currentParagraph.getNext() != null
                    && (next = (LineNode) currentParagraph.getNext()).findLastSpan(true, true).getNodeKind()
                        == 21513)
                {
                    y = collector.getIndent();
                }
            }
            // height is passed to createLineBox as the previous height. It starts at 0 and takes
            // collector.getHeight() after each attempt, so a retry knows how tall the last box
            // actually was.
            int height = 0;
            int lineHeight = li;
            // Retry the same y with a taller line box until the nodes fit, or until the box stops
            // growing to lineHeight. Boundary paragraphs never grow and keep height 1.
            do // Layout word-wrapped lines.
            {
                collector = createLineBox(y, lineHeight, height, offset, validEdge);
                // unbroken becomes layoutLine's fixedWidth. It needs a box that is not one
                // full-width span, plus either more than one span, a complete collector, or compat
                // mode.
                boolean unbroken = isUnbrokenSpan(collector, validEdge.getWidth())
                        && (collector.getItems().size() > 1 || collector.isComplete()
                        || currentParagraph.getSettings().isCompatMode());
                int needed = layoutLine(collector, currentParagraph, unbroken);
                // For example, with lineHeight 240 and a node needing 360, the same y is retried
                // with a box 360 tall, unless the paragraph is a boundary.
                if (needed > lineHeight && !boundary)
                {
                    collector.getItems().size();
                    lineHeight = needed; // Retry with the taller line
                    done = false;
                }
                else
                {
                    // needed is -1 when no node fit, so a failed line is never treated as done.
                    done = needed >= 0 && (needed <= collector.getHeight()
                        || boundary);

                    if (done)
                    {
                        // padToWidth receives the bottom of the accepted line, y + needed.
                        padToWidth(currentParagraph, y + needed);
                    }
                    else
                    {
                        // Clears any minimum width that applyLeadingSpace set during this failed
                        // attempt.
                        currentParagraph.setMinimumWidth(0);

                        // In compat mode the position is recorded only on the first failed line.
                        // Otherwise it is recorded whenever the box had any free span.
                        if (currentParagraph.getSettings().isCompatMode()
                            ? !wrapped
                            : collector.getItems().size() > 0)
                        {
                            currentParagraph.setPosition(y);
                            wrapped = true;
                        }
                    }
                }
                // Node positions from a rejected attempt are discarded, so the retry or the next y
                // starts from a clean line.
                if (!done)
                    currentParagraph.resetLine();
            } while ((height = collector.getHeight()) < lineHeight
                && !done);

            if (done)
                break;

            collector.getHeight();
            // newY is the y the collector reports as the place where free space continues.
            int newY = collector.getIndent();
            currentParagraph.setActive(true);
            boolean invisible = !collector.isComplete()
                && currentParagraph.getSettings().isCompatMode();
            // bump moves y straight to the collector's indent. Only a box with more than one span
            // that is not hidden by compat mode rounds up by h instead.
            boolean bump = collector.getItems().size() > 1 && !invisible
                ? false
                : true;

            if (bump)
            {
                y = newY;
            }
            else
            {
                // Advance to the next multiple of the paragraph height.
                int multi = (newY - y) / h;
                // For example, with y = 100, newY = 700 and h = 240: 600 / 240 = 2 with remainder
                // 120, so multi becomes 3 and y becomes 100 + 720 = 820. With newY = 580, 480 /
                // 240 = 2 exactly and y becomes 580.
                boolean pleasePetTheDog = (newY - y) % h == 0;
                if (!pleasePetTheDog)
                    multi++;
                y += h * multi;
            }
            // 0x3fffffff is also the bound height from createBounds, so y at or past it cannot
            // fit. This check stops the outer loop, which has no other exit except done.
            if (y >= 0x3fffffff)
            {
                break; // Paragraph is too tall to fit anywhere
            }
        } while (true);

        // Reached only by the height cut-off, never by a finished layout.
        if (y >= 0x3fffffff)
            currentParagraph.setActive(true);

        // After layout, a boundary paragraph whose first box had no spans, outside compat mode and
        // with a last span of kind 21858, is given height 1.
        if (boundary
            && isCandidate
            && !paragraph.getSettings().isCompatMode())
        {
            if (paragraph.findLastSpan(true, true).getNodeKind() == 21858)
            {
                paragraph.setHeight(1);
            }
        }
    }

    /**
     * Never allows a split in compat mode.
     */
    private static boolean isSplitAllowed(LineNode run)
            throws Exception
    {
        if (run.getSettings().isCompatMode())
            return false;

        // A list-label run at the end of its story may split only when the settings' own count is
        // non-zero. If that count is zero, the tab checks below still apply.
        if (run.isLastInStory())
        {
            // Flag 1 marks a generated list-label run (ListLabelNode sets it with setFlagOne).
            if (run.findLastSpan(true, true).hasFlag((short) 1) && run.getSettings().getOwnCount() != 0)
                return true;
        }
        DocumentNode last = run.findLastSpan(true, true);
        // Only tab kinds can split past this point.
        if (!NodeKinds.isTabKind(last.getNodeKind()))
            return false;
        // For tab kinds other than 21514, and for 21513 when the run is not last in its story, the
        // tail from findTail decides. A split is allowed when the tail is the last span, or when
        // the tail has length 1 or less and the leaf found from the tail's previous node is that
        // last span.
        if (last.getNodeKind() != 21514
            && (last.getNodeKind() != 21513 || !run.isLastInStory()))
        {
            DocumentNode leaf = findTail(run);
            if (leaf == last)
                return true;

            if (leaf.getLength() > 1)
                return false;
            return SpanCursor.findNext((DocumentNode) leaf.getPrevious()) == last;
        }
        return run.findLastSpan(true, true) == last;
    }

    /**
     * Steps back with findNext over previous leaves until it reaches a leaf that is not open.
     */
    private static DocumentNode findTail(LineNode run)
            throws Exception
    {
        // Starts at the run's last span and moves towards the front of the run.
        DocumentNode leaf = run.findLastSpan(true, true);
        // Step back over open leaves.
        while (leaf.isStyleFlagSet())
        {
            leaf = SpanCursor.findNext((DocumentNode) (leaf.getPrevious()));
        }
        leaf.getContainer();
        return leaf;
    }


    /**
     * offset packs two ints: the low 32 bits are added to x and the high 32 bits to y. For example
     * (5L << 32) | 20 gives x = 20 + leftMargin and y = 5 + rowWidth. The width is clamped so it
     * is never negative.
     */
    private Rect createBounds(long offset)
            throws Exception
    {
        // The low 32 bits of the offset hold x, the high 32 bits hold y.
        int x;
        // The cast keeps only the low 32 bits, and these become x.
        x = (int) offset;
        x += currentParagraph.getContainer().getLeftMargin();

        // The arithmetic shift keeps the sign of the high half, so a negative y offset stays
        // negative.
        int y = (int) (offset >> 32);
        y += currentParagraph.getContainer().getRowWidth();

        int w;
        w = Math.max(0, currentParagraph.getContainer().getContentWidth());
        // The height is effectively unbounded.
        return new Rect(x, y, w, 0x3fffffff);
    }

    /**
     * Returns false only when there is exactly one span and its length equals textWidth. Zero
     * spans or several spans return true. With width 9000, a single span of length 9000 gives
     * false, while length 8000 gives true.
     */
    private static boolean isUnbrokenSpan(WrapSpanResult collector, int textWidth)
    {
        if (collector.getItems().size() == 1)
        {
            IntRange range = collector.getItems().get(0);
            if (range.getLength() == textWidth)
            {
                // A single span over the whole width.
                return false;
            }
            return true;
        }
        else
        {
            return true;
        }
    }


    /**
     * Acts only outside compat mode, for part type 2, and when the value passed exceeds the limit.
     * It then moves the top to one past the limit.
     */
    private void padToWidth(
        LineNode paragraph,
        int neededWidth)
            throws Exception
    {
        if (paragraph.getSettings().isCompatMode())
            return;
        if (paragraph.getContainer().getPartType() != 2)
            return;
        // The limit is the collector's maximum end measured from the container top. With maxEnd
        // 5000 and top 1000 the limit is 4000, so neededWidth 4200 moves the top to 4001 when the
        // checks below pass.
        int limit = documentContext.getMaxEnd()
            - paragraph.getContainer().getTop();
        if (neededWidth <= limit)
            return;
        // The top is moved only when the container can place the paragraph and its last span is
        // not of a flagged kind.
        if (!paragraph.getContainer().canPlace(paragraph))
            return;
        if (NodeKinds.isFlaggedKind(paragraph.findLastSpan(true, true).getNodeKind()))
            return;
        paragraph.setTop(limit + 1);
    }

    /**
     * Returns the height of the tallest node placed on this line, or -1 when no node was placed.
     * Each span in the collector is offered to the current node, and iter moves back one node
     * after each successful placement.
     */
    private int layoutLine(WrapSpanResult collector,
        LineNode paragraph,
        boolean fixedWidth)
            throws Exception
    {
        LineNode iter = paragraph;
        // imc is the computed margin plus the owner's right edge. Subtracting it from the content
        // width gives avail, which tryPlaceNode uses as the cap in compat mode.
        int imc = MarginCalculator.computeMargin(paragraph);
        LineBoxNode lb = (LineBoxNode) paragraph.getOwner();
        imc += lb.getRightEdge();
        LineNode startNode = paragraph;
        int avail = paragraph.getContainer().getContentWidth() - imc;
        // stopped is true when no room is left. It then lets a node be placed even when its span
        // offers zero or negative width.
        boolean stopped = avail <= 0;
        // By default the spans are walked from index 0 up to size - 1.
        int start = 0;
        int touch = collector.getItems().size();
        int step = 1;
        // Nodes first in their row take the spans from the last one backwards.
        if (paragraph.isRightToLeft())
        {
            // For right-to-left, the walk goes from the last index down, and -1 is the index that
            // ends it.
            start = collector.getItems().size() - 1;
            touch = -1;
            step = -1;
        }
        // The loop walks nodes with getPrevious while walking spans forwards, or backwards for
        // nodes first in their row. It ends when spans or nodes run out.
        for (int i = start; iter != null && i != touch;
             i += step)
        {
            IntRange range = collector.getItems().get(i);

            // Only the starting node gets its start adjusted by computeStartPosition. Later nodes
            // use the raw span start.
            boolean sameNode = startNode == iter;
            int start_t = sameNode
                ? computeStartPosition(iter, range.getStart())
                : range.getStart();
            boolean canSplit = isSplitAllowed(iter);
            // A single span outside compat mode also allows a split, even when isSplitAllowed says
            // no.
            boolean noExtraLine = collector.getItems().size() == 1
                && !iter.getSettings().isCompatMode();

            boolean allowSplit = canSplit || noExtraLine;
            boolean canPlace = start_t < range.getEnd();
            // Keep-together is set only when the node cannot be placed, may split, and the span
            // length is 1.
            iter.setKeepTogether(
                !canPlace
                    && canSplit
                    && collector.getSpanLength() == 1);
            // The end is always computed from startNode, not from iter. movex can come out zero or
            // negative.
            int end = computeAvailableWidth(startNode, range.getEnd());
            int movex = end - start_t;
            // When this test fails, iter is not advanced, so the next span is tried for the same
            // node.
            if ((allowSplit || canPlace && (movex > 0 || stopped))
                && !tryPlaceNode(iter,
                    start_t, movex,
                    avail, collector, i, allowSplit))
            {
                // The node is closed while its position, spacing and layout are being set, and
                // opened again after refreshLayout.
                iter.setClosed(true);
                // A node that has no room is still given width 1 rather than zero or a negative
                // width.
                if (movex <= 0)
                {
                    movex = 1;
                    if (iter.isRightToLeft())
                    {
                        // For right-to-left with no room, the one-unit node starts at the smaller
                        // of end and the span end.
                        start_t = Math.min(end, range.getEnd());
                    }
                }
                iter.setLeft(start_t);
                iter.setWidth(movex);
                int spacingStart;
                if (iter.getSettings().isCompatMode())
                {
                    // In compat mode spacing starts at 0 rather than at the span start.
                    spacingStart = 0;
                }
                else
                {
                    spacingStart = range.getStart();
                }

                iter.setTop(collector.getTop());
                lineSpacer.applySpacing(iter, spacingStart);
                iter.refreshLayout();
                iter.setClosed(false);
                iter.hasStory();
                // In a fixed-width line, a node that may break after its last child, is a
                // soft-break candidate or is wrapped at its end does not consume the span. It is
                // marked inactive and offered the next span.
                if (fixedWidth)
                {
                    if (mayBreakAfter((DocumentNode) iter.getLastChild())
                        || isSoftBreakCandidate(iter)
                        || isWrappedAtEnd(iter))
                    {
                        // Stay on the same node for the next span.
                        iter.setActive(false);
                        // continue keeps iter on this node, so it is laid out again in the next
                        // span.
                        continue;
                    }
                }
                // A trailing break ends the line after iter has already moved on, so that node is
                // counted in the height.
                boolean trailing = isTrailingBreak(iter, canSplit);
                // Moving to the previous node counts the current one as placed for the height loop
                // below.
                iter = (LineNode) iter.getPrevious();
                if (trailing)
                {
                    break;
                }
            }
        }
        // iter never moved, so no node was placed on this line.
        if (startNode == iter)
        {
            return -1; // none fit
        }

        // Height is the tallest node from startNode back to iter, not including iter.
        int h = 0;
        LineNode node = startNode;
        // For example, if nodes of height 240 and 360 were placed before iter was reached, the
        // result is 360.
        while (node != iter)
        {
            h = Math.max(h, node.getHeight());
            node = (LineNode) node.getPrevious();
        }
        return h;
    }

    /**
     * When the last child is of kind 21514, the break is trailing in compat mode or when the node
     * may not split. Otherwise the break is trailing only when the last child is a tab kind.
     */
    private static boolean isTrailingBreak(LineNode iter, boolean canSplit) throws Exception
    {
        return ((DocumentNode) iter.getLastChild()).getNodeKind() == 21514
            ? (iter.getSettings().isCompatMode() || !canSplit)
            : NodeKinds.isTabKind(((DocumentNode) iter.getLastChild()).getNodeKind());
    }

    // Returns true when the shape at the end of the node is wider than the given space.
    private static boolean tryPlaceNode(
        LineNode node,
        int start,
        int movex,
        int screenWidth,
        WrapSpanResult collector,
        int index,
        boolean invisible)
            throws Exception
    {
        // Reports "fits" (false) unless the collector has an indent and the tail leaf is one of
        // the two drawing types.
        if (!collector.hasIndent())
            return false;
        // Only nodes whose last span is of kind 9217 or 25604 are measured.
        DocumentNode tail = node.findLastSpan(true, true);
        if (tail.getNodeKind() != 9217
            && tail.getNodeKind() != 25604)
            return false;
        // The tail's width is read at position 0.
        int width = tail.getPositionWidth(0);

        if (node.getSettings().isCompatMode())
        {
            // In compat mode the space is capped at avail. For example, with movex 8000, avail
            // 6000 and width 7000, the node is too wide in compat mode but fits outside it.
            movex = Math.min(movex, screenWidth);
        }
        node.getSettings().isCompatMode();

        boolean tooWide = width > movex;

        // invisible receives allowSplit from layoutLine. A splittable node that is too wide gets a
        // minimum width instead and is reported as fitting.
        if (tooWide && invisible)
        {
            applyLeadingSpace(node,
                start,
                collector,
                index);
            tooWide = false;
        }
        return tooWide;
    }


    /**
     * Leaves the minimum width unchanged when the span touches the column edge or the drawing
     * shows nothing. Any width it sets is at least 1.
     */
    private static void applyLeadingSpace(LineNode paragraph,
        int start,
        WrapSpanResult collector,
        int index)
            throws Exception
    {
        IntRange range = collector.getItems().get(index);
        // For part type 2 with right-to-left, a span starting at 0 touches the column edge. In
        // every other case the edge is a span end equal to the container width.
        boolean firstInColumn =
            (paragraph.getContainer().getPartType() == 2 && paragraph
            .isRightToLeft())
                ? range.getStart() == 0
                    : range.getEnd() == paragraph.getContainer().getWidth();
        paragraph.getContainer();
        boolean noVisibleContent = false;
        DocumentNode leaf = paragraph.findLastSpan(true, true);
        // Only a drawing of kind 25604 can count as showing nothing. That happens when it has no
        // visible image, or only a linked one inside a table, and is not inline math.
        if (leaf.getNodeKind() == 25604)
        {
            ShapeEntity drawingRun = (ShapeEntity) leaf;
            drawingRun.getExtensionSpan().getFrame().getWrapType();
            boolean hasVisibleImage = drawingRun.getNodeWrapper().hasImage()
                && (!paragraph.isInTable() || !drawingRun.getNodeWrapper().isLinked());
            noVisibleContent = !hasVisibleImage && !drawingRun.getNodeWrapper().isInlineMath();
        }
        boolean advance = firstInColumn
            || noVisibleContent;

        if (advance)
        {
            return;
        }
        int marginStart;
        // For right-to-left the width runs from the span start to the available width. For
        // left-to-right it runs from the node start to the span end.
        if (paragraph.isRightToLeft())
        {
            marginStart = computeAvailableWidth(paragraph, range.getEnd());
            marginStart = marginStart - range.getStart();
        }
        else
        {
            marginStart = range.getEnd() - start;
        }
        // The last span is index 0 for right-to-left and the final index for left-to-right,
        // matching the walk order in layoutLine.
        boolean lastInLine = paragraph.isRightToLeft()
            ? index == 0
            : index == collector.getItems().size() - 1;
        // Outside tables, the last span on the line gets an extra pointsToTwips(9.0).
        if (lastInLine && !paragraph.isInTable())
        {
            marginStart += MathUtil.pointsToTwips(9.0);
        }
        // For example, a span ending at 3000 with a start of 3200 gives -200, which becomes 1.
        if (marginStart <= 0)
            marginStart = 1;
        paragraph.setMinimumWidth(marginStart);
    }


    /**
     * When start_t equals the raw available width, the margins are just removed. Otherwise the
     * result never exceeds start_t. For example, width 9000, margins 500 and start_t 6000 give
     * min(8500, 6000) = 6000.
     */
    private static int computeAvailableWidth(LineNode pars, int start_t) throws Exception
    {
        int result;

        result = pars.getContainer().getContentWidth();
        // Right-to-left subtracts the computed margin. Left-to-right subtracts the owner's right
        // edge.
        int margins = pars.isRightToLeft() ? MarginCalculator.computeMargin(pars)
                : ((LineBoxNode) pars.getOwner()).getRightEdge();
        // The comparison uses the content width before the margins are subtracted.
        boolean lessAvail = start_t != result;
        result -= margins;
        if (!lessAvail)
            return result;
        // On a right-to-left first line, a positive extra indent pulls the result to start_t -
        // indent. With content width 9000, margins 500, start_t 6000 and indent 300, 8500 exceeds
        // 6000, so the result is 5700 and min gives 5700.
        if (pars.isRightToLeft() && pars.isFirstLine())
        {
            int indent = MarginCalculator.computeExtra(pars);
            if (indent > 0 && result > start_t)
            {
                result = start_t - indent;
            }
            if (indent < 0 && !pars.getSettings().isCompatMode())
            {
                result = start_t - margins;
            }
        }
        return Math.min(result, start_t);
    }


    /**
     * A fixed left always wins. A start at or left of the container's left margin snaps to the
     * margin start. Otherwise the result is never less than the margin start.
     */
    private static int computeStartPosition(LineNode node,
        int start) throws Exception
    {
        if (node.isWrapped())
        {
            return node.getLeft();
        }

        // The margin start uses the owner's right edge for right-to-left and the computed margin
        // for left-to-right, and the container's left margin is added in both cases.
        int marginStart = node.isRightToLeft()
            ? ((LineBoxNode) node.getOwner()).getRightEdge()
            : MarginCalculator.computeMargin(node);
        marginStart += node.getContainer().getLeftMargin();
        // The raw start is compared against the left margin alone, not against the full margin
        // start.
        boolean extend = start > node.getContainer().getLeftMargin();

        if (!extend)
            return marginStart;

        // For example, with left margin 1440, margin 0, start 2000 and indent offset 360,
        // left-to-right gives max(2360, 1440) = 2360. A start of 1000 gives 1440.
        start = (node.isRightToLeft()
            ? start
            : start + computeIndentOffset(node));

        return Math.max(start, marginStart);
    }


    /**
     * Without extra spacing, the offset is non-zero only when indentation is not suppressed and
     * the format is hanging. With extra spacing, a non-negative widthSpec is always added.
     */
    private static int computeIndentOffset(LineNode node) throws Exception
    {
        LineBoxNode frame = (LineBoxNode) node.getOwner();
        int startOffset = frame.getLeftEdge();
        int widthSpec = frame.getWidthSpec();
        // indent is positive exactly when widthSpec is negative.
        int indent = -widthSpec;
        boolean isNegExpand = widthSpec < 0;
        boolean expand = node.getSettings().getDoNotSuppressIndentation();
        boolean hang = ((LayoutParagraphFormat) frame.getFrameProps()).isHangingSuppressed();
        int offset = 0;

        // On later lines, only expand with hang gives an offset. With left edge 720 and widthSpec
        // -360 that is 720 + 360 = 1080.
        if (!node.isFirstLine())
        {
            if (expand && hang)
            {
                offset = startOffset;
                if (isNegExpand)
                    offset += indent;
            }
        }
        else
        {
            // On the first line, expand with hang, or a negative widthSpec without expand outside
            // compat mode, starts from the left edge. For example, expand false with widthSpec 200
            // gives 0 + 200 = 200.
            if (expand)
            {
                if (hang)
                {
                    offset = startOffset;
                }
            }
            else if (isNegExpand && !node.getSettings().isCompatMode())
            {
                offset = startOffset;
            }
            if (!isNegExpand)
                offset += widthSpec;
        }
        return offset;
    }

    /**
     * Only non-empty text qualifies, and the neighbouring run found via getPrevious must also be
     * non-empty text.
     */
    private static boolean mayBreakAfter(DocumentNode curr) throws Exception
    {
        if (NodeKinds.isTextKind(curr.getNodeKind()))
        {
            if (curr.isEmpty())
                return false;

            // Runs ending in a hyphen or dash do not qualify.
            switch (curr.getText().charAt(curr.getText().length() - 1))
            {
            case '-': // HYPHEN
            case 0x2013: // EN DASH
            case 0x2014: // EM DASH
                return false;
            }
            // Text of kind 9752 never qualifies.
            if (curr.getNodeKind() == 9752)
                return false;
            // The neighbouring run must be non-empty text as well.
            curr.getPrevious();
            // The neighbouring run is found by applying findNext to the previous node.
            DocumentNode next = SpanCursor.findNext((DocumentNode) (curr.getPrevious()));
            if (next != null && NodeKinds.isTextKind(next.getNodeKind()))
            {
                if (!next.isEmpty())
                    return true;
            }
        }
        return false;
    }

    /**
     * In compat mode a shape wider than the node is enough. Otherwise the shape and the prior node
     * must sit in different containers and the prior node must be a stopper.
     */
    private static boolean isSoftBreakCandidate(LineNode iter) throws Exception
    {
        boolean mayBreak = false;

        // The first child is resolved with findNext, and only a shape of kind 12803 goes on to the
        // tests.
        DocumentNode shape = SpanCursor
            .findNext((DocumentNode) iter.getFirstChild());
        if (shape.getNodeKind() != 12803)
            return false;
        DocumentNode prior = SpanCursor.findNext((DocumentNode) (shape.getPrevious()));
        if (prior == null)
            return false;
        // Containers are compared by reference to decide whether shape and prior sit in different
        // paragraphs.
        LineNode anchor = (LineNode) shape.getContainer();
        boolean newParagraph = anchor != (LineNode) prior.getContainer();
        boolean isStopped = prior.isBreakLike();

        if (iter.getSettings().isCompatMode())
        {
            // Break if the node is too wide.
            if (shape.getWidth() > iter.getWidth())
                return true;
        }
        // This test also runs in compat mode when the shape is not wider than the node.
        if (newParagraph && isStopped)
        {
            mayBreak = true;
        }
        return mayBreak;
    }

    /**
     * Always false outside compat mode, or when no earlier node of another kind exists. Otherwise
     * true when that node's right edge exceeds the node width.
     */
    private static boolean isWrappedAtEnd(LineNode iter) throws Exception
    {
        boolean notWrapped = false;
        if (!iter.getSettings().isCompatMode())
            return notWrapped;

        DocumentNode shape = SpanCursor.findNext((DocumentNode) iter.getFirstChild());
        // Only a first shape with kind mask 5121 is examined. The walk back then skips every node
        // with that same mask.
        if (shape.getKindMask() != 5121)
            return notWrapped;
        // Look back for the first node of another kind.
        DocumentNode prior = shape;
        do
        {
            prior = SpanCursor.findNext((DocumentNode) (prior.getPrevious()));
            if (prior == null)
                return notWrapped;
        }
        while (prior.getKindMask() == 5121);
        // A break-like prior is measured itself. Otherwise its next sibling is measured.
        prior = prior.isBreakLike()
            ? prior : (DocumentNode) prior.getNext();
        // For example, a right edge of 5000 against a node width of 4000 returns true.
        notWrapped = prior.getRight() <= iter.getWidth();

        return !notWrapped;
    }

    /**
     * Returns the free spans inside a box at y with the given height. previousHeight is the height
     * of the last attempt at this y, and it is passed on to the collector.
     */
    private WrapSpanResult createLineBox(int y, int height, int previousHeight, long offset, Rect bounds)
            throws Exception
    {
        int left = bounds.getLeft();
        // Subtracting the low 32 bits undoes the x part that createBounds added from the same
        // offset.
        Rect box = new Rect(left - (int) offset, y,
                bounds.getWidth(), height);
        // Without wrap shapes the whole box is one free span.
        if (documentContext != null && documentContext.getItems().getCount() != 0)
        {
            // When wrapping is suppressed, the shapes are ignored and the whole box is returned as
            // one free span.
            if (documentContext.isWrapSuppressed())
            {
                return new WrapSpanResult(box, height);
            }
            // With wrap shapes present, the offset is added back so spans are collected in offset
            // coordinates. It is removed again by the shift before returning, so callers always
            // get spans in box coordinates.
            if (!MathUtil.isZero(offset))
            {
                box = new Rect(box.getLeft() + (int) offset, box.getTop() + (int) (offset >> 32),
                        box.getWidth(), box.getHeight());
            }
            int topSpacing = currentParagraph.getSpacing().getTopSpacing();
            int bottomSpacing = currentParagraph.getSpacing().getBottomSpacing();
            int top = box.getTop();
            int boxHeight = box.getHeight();
            boolean compat;
            // Only compat mode shrinks the box by the bottom spacing less its adjustment, and
            // never below 1.
            if ((compat = currentParagraph.getSettings().isCompatMode()) && bottomSpacing > 0)
            {
                bottomSpacing -= currentParagraph.getSpacing().bottomAdjustment;
                boxHeight = Math.max(1, height - bottomSpacing);
            }
            // Outside compat mode, the text band loses both spacings. For a box 240 tall at y with
            // top spacing 60 and bottom spacing 40, the band starts at y + 60 and is 140 tall.
            // Compat mode keeps the band's top at y and takes off only the bottom spacing.
            int textTop = box.getTop();
            int textHeight = box.getHeight() - bottomSpacing;
            if (!compat)
            {
                textTop += topSpacing;
                textHeight -= topSpacing;
            }
            // A one-unit box ignores the spacing above, so the text band is the whole box. Without
            // this, spacing could leave a zero or negative text height.
            if (height == 1)
            {
                textTop = box.getTop();
                textHeight = height;
            }
            // The collector receives the box, its top and its possibly shrunk height, together
            // with the text band, which bounds where text may sit.
            WrapSpanResult span = documentContext.collectSpans(box, top, boxHeight, textTop, textHeight,
                    previousHeight);
            // Only boxes shorter than 1000 are probed. The indent is replaced only when the
            // probe's indent lands exactly on the probe's bottom.
            if (height < 1000)
            {
                // Probe a taller box to find where the free space continues.
                Rect probe = new Rect(box.getLeft(), box.getTop(), box.getWidth(), 1000);
                WrapSpanResult probeSpan = documentContext.collectSpans(probe, top, 1000, top, 1000, 999);
                // The probe uses 999 as the previous height. Its indent replaces the line's indent
                // only when it lands exactly on the probe's bottom.
                if (probeSpan.getIndent() == probe.getBottom())
                {
                    span.setIndent(probeSpan.getIndent());
                }
            }
            if (!MathUtil.isZero(offset))
            {
                span.shift(-(int) offset, -(int) (offset >> 32));
            }
            return span;
        }
        // With no collector, or one holding no items, the whole box is one free span.
        return new WrapSpanResult(box, height);
    }

    /**
     * Set by layoutParagraph from the table container or from the ancestor. createLineBox treats a
     * null value as having no wrap shapes.
     */
    private SpanCollector documentContext;
    /**
     * Applies spacing to the whole paragraph in layoutParagraph and to each placed node in
     * layoutLine.
     */
    private LineSpacer lineSpacer;
    /**
     * The paragraph being laid out. createLineBox reads its spacing and settings.
     */
    private LineNode currentParagraph;

    ParagraphLineLayout()
    {
        lineSpacer = new LineSpacer();
    }
}
