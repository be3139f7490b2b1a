/*
 * Builds the layout data for one paragraph by walking LineNode cells backwards from the source
 * through getPrevious. The walk stops at the cell that getOwnerNode caches from getLastCell.
 * accept gives a visitor an enter call, one FieldRun per node it visits, and a leave call. The
 * geometry methods (bounds, clip regions, borders, bottom spacing) take the left and top sides
 * from the source cell and the bottom side from the last cell. Tab bar keys come from the
 * paragraph's tab stops. In a table they are shifted by the cell offset, for right-to-left text
 * they are mirrored, and they may be stretched by adjustLength, which in turn depends on
 * hasPreviousFlag.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.RectFList;

/**
 * Layout view of a paragraph that spans cells from the source cell back to its last cell.
 * Positions are integers scaled by 1000, so 72000 becomes 72.0. Borders, bounds, clip regions, tab
 * bars and list labels are computed on first use and then cached.
 */
final class ParagraphLayoutEntity extends LayoutEntity
{
    /**
     * Each initial value is the "not computed" marker its getter tests for: getRegions checks
     * isEmpty, getClipRegions checks for a count of 0, and isSpacingUnset checks for a negative
     * value.
     */
    ParagraphLayoutEntity(final DocumentPart cursor) {
        super(cursor);
        // A negative value means the bottom spacing has not been computed yet
        this.cachedBottomSpacing = -Float.MAX_VALUE;
        this.cachedBounds = com.drarorel.tika.asp.words.internal.RectF.EMPTY;
        this.cachedClipRegions = new RectFList();
    }

    /**
     * Runs are emitted from the source towards earlier nodes. Every FieldRun gets the source's
     * absolute position, not the position of its own node.
     */
    @Override
    final void accept(final LayoutTreeVisitor visitor) throws Exception {
        // When the source is cut off (cut state 3), the whole paragraph is skipped, including the
        // enter and leave calls.
        int cutState = getCutState((LineNode)this.source);
        if (cutState == 3) {
            return;
        }
        visitor.enterHeader(this);
        boolean lastSpan = false;
        LineNode currentNode = (LineNode)this.source;
        while (!lastSpan && currentNode != null) {
            // While the state stays 2, it is re-read from each node. Once it differs, it is kept
            // for the rest of the walk.
            if (cutState == 2) {
                cutState = getCutState(currentNode);
            }
            // Nodes in state 3 emit no run, but the walk still moves past them.
            if (cutState != 3) {
                new FieldRun(currentNode, this.source.getAbsolutePosition()).accept(visitor);
            }
            // A node that is first in its story is still emitted, and the walk ends after it.
            lastSpan = currentNode.isFirstInStory();
            currentNode = (LineNode)currentNode.getPrevious();
        }
        visitor.leaveHeader(this);
    }

    /**
     * The result is not cached. computeTabLayouts calls this once for each cell it visits.
     */
    final Shading getShading() {
        return NodeUtils.toShading(((LayoutParagraphFormat)((LineBoxNode)((LineNode)this.source).getOwner()).getFrameProps()).getShadingValue());
    }

    /**
     * A null result is not cached, so an empty title list is fetched again on the next call.
     */
    final ArrayList<OutlineTitle> getListLabels() throws Exception {
        // A list that has been built is kept for good. When hasRenderableContent is false, the
        // field is returned as it stands, which is null on the first call.
        if (this.listLabels == null && this.hasRenderableContent()) {
            final DocumentLayout layoutModel = ((LineBoxNode)((LineNode)this.source).getOwner()).getOwnerDocument();
            ArrayList<String> titles = null;
            titles = layoutModel.getOutlineTitles((LineBoxNode)((LineNode)this.source).getOwner());
            if (titles == null || titles.size() == 0) {
                return null;
            }
            this.listLabels = new ArrayList<OutlineTitle>();
            for (int i = 0; i < titles.size(); ++i) {
                // With outline level 9, every index comes from the tab stops at i. Otherwise the
                // first index is the outline level and later ones are shifted by one. For example,
                // level 2 with three titles gives 2, stop[0], stop[1].
                final int index = (((LayoutParagraphFormat)((LineBoxNode)((LineNode)this.source).getOwner()).getFrameProps()).getOutlineLevel() != 9) ? ((i == 0) ? ((LayoutParagraphFormat)((LineBoxNode)((LineNode)this.source).getOwner()).getFrameProps()).getOutlineLevel() : ((int)((LineBoxNode)((LineNode)this.source).getOwner()).getTabStops().get(i - 1))) : ((int)((LineBoxNode)((LineNode)this.source).getOwner()).getTabStops().get(i));
                com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.listLabels, new OutlineTitle(index, titles.get(i)));
            }
        }
        return this.listLabels;
    }

    /**
     * The checks run in a fixed order and stop at the first visible edge.
     */
    final boolean hasVisibleBorders() throws Exception {

        // When the line box reports all cells visible, this returns false without looking at any
        // edge.
        if (true == ((LineBoxNode)((LineNode)this.source).getOwner()).isAllCellsVisible()) return false;

        if (((LineNode)this.source).getCellBorders().getLeft().isVisible()) {
            return true;
        }
        if (((LineNode)this.source).getCellBorders().getRight().isVisible()) {
            return true;
        }
        if (((LineNode)this.source).getCellBorders().getTop().isVisible()) {
            return true;
        }
        // The bottom edge is read from the last cell. The other three edges come from the source
        // cell.
        return this.getOwnerNode().getCellBorders().getBottom().isVisible();
    }

    /**
     * The result depends only on the last cell's borders, never on the source cell's.
     */
    final boolean isInTableRow() throws Exception {
        return this.getOwnerNode().getCellBorders().canMergeWith(true);
    }

    /**
     * A new collection is built on every call. Only its bar positions are used, through
     * computeTabLayouts, whose result is cached.
     */
    private TabStopCollection getTabStops() {
        final TabStopCollection tabStopCollection = new TabStopCollection();
        int tabIndex = 0;
        final LayoutParagraphFormat paragraphProps = (LayoutParagraphFormat)((LineBoxNode)((LineNode)this.source).getOwner()).getFrameProps();
        // The ids become float positions by dividing by 1000. The child and parent id arrays are
        // indexed in step, so they must be at least as long as the id array.
        if (0 < paragraphProps.getTabStops().getIds().length) {
            final int[] tabStopArray = paragraphProps.getTabStops().getIds();
            final float[] array = new float[tabStopArray.length];
            for (int i = 0; i < tabStopArray.length; ++i) {
                // For example, ids {36000, 72000} give positions 36.0 and 72.0.
                array[i] = tabStopArray[i] / 1000.0f;
            }
            final int[] nestingLevels = paragraphProps.getTabStops().getChildIds();
            final int[] descriptorIndexes = paragraphProps.getTabStops().getParentIds();
            while (tabIndex < paragraphProps.getTabStops().getIds().length) {
                tabStopCollection.add(array[tabIndex], descriptorIndexes[tabIndex], nestingLevels[tabIndex]);
                ++tabIndex;
            }
        }
        return tabStopCollection;
    }

    /**
     * Only a field node with code 13, found in the source's last span, counts as list formatting.
     */
    final boolean hasListFormat() throws Exception {
        // listState: 0 = not determined yet, 1 = yes, -1 = no
        if (this.listState == 0) {
            final SpanEntity span = ((LineNode)this.source).findLastSpan(true, false);
            // A missing span is cached as -1, so the lookup is never repeated.
            this.listState = (span != null && span.findFieldNode(false, new int[] { 13 }) != null) ? 1 : -1;
        }
        return this.listState > 0;
    }

    /**
     * Each border getter converts its border once and keeps it. The left extent is used by
     * getLeftEdge and the right extent by getRightEdge.
     */
    final Border getLeftBorder() throws Exception {
        if (this.leftBorderCache == null) {
            this.leftBorderCache = NodeUtils.toBorder(((LineNode)this.source).getCellBorders().getLeft());
        }
        return this.leftBorderCache;
    }

    final Border getRightBorder() throws Exception {
        if (this.rightBorderCache == null) {
            this.rightBorderCache = NodeUtils.toBorder(((LineNode)this.source).getCellBorders().getRight());
        }
        return this.rightBorderCache;
    }

    final Border getTopBorder() throws Exception {
        if (this.topBorderCache == null) {
            this.topBorderCache = NodeUtils.toBorder(((LineNode)this.source).getCellBorders().getTop());
        }
        return this.topBorderCache;
    }

    /**
     * The bottom border is taken from the last cell and cached on first call. Later border changes
     * are not seen.
     */
    final Border getBottomBorder() throws Exception {
        if (this.bottomBorderCache == null) {
            this.bottomBorderCache = NodeUtils.toBorder(this.getOwnerNode().getCellBorders().getBottom());
        }
        return this.bottomBorderCache;
    }

    /**
     * The fourth value is a height measured from the source's top without its top margin, while
     * the second value includes that margin.
     */
    final com.drarorel.tika.asp.words.internal.RectF getBounds3() throws Exception {
        // getRightEdge already subtracts the left edge, so the third value is a width rather than
        // an edge.
        return new com.drarorel.tika.asp.words.internal.RectF(this.getLeftEdge(), this.getTopEdge(), this.getRightEdge(), this.getBottomSpacing());
    }

    private float getBottomSpacing() throws Exception {
        if (this.isSpacingUnset()) {
            // For example, last-cell top 50000 plus bottom margin 2000 minus source top 10000
            // gives 42000, which is 42.0.
            final int bottomSpacing = this.getOwnerNode().getTop() + this.getOwnerNode().getSpacing().getBottomMargin() - ((LineNode)this.source).getTop();
            this.cachedBottomSpacing = bottomSpacing / 1000.0f;
        }
        return this.cachedBottomSpacing;
    }

    private boolean isSpacingUnset() {
        // A computed negative value also counts as unset, so it is recomputed on every call.
        return this.cachedBottomSpacing < 0.0f;
    }

    private float getLeftEdge() throws Exception {
        int leftPos = ((LineNode)this.source).getLeft();
        // Cells that do not start a row take the line box's left edge plus the container margin
        // instead of their own left.
        if (!((LineNode)this.source).isRowStart()) {
            leftPos = ((LineBoxNode)((LineNode)this.source).getOwner()).getLeftEdge() + ((LineNode)this.source).getContainer().getLeftMargin();
        }
        // The left border extent is subtracted so the border lies outside the edge. For example,
        // 72000 with a 1.5 border gives 70.5.
        return leftPos / 1000.0f - this.getLeftBorder().getTotalExtent();
    }

    /**
     * For example, top 10000 with top margin 2000 gives 12.0.
     */
    private float getTopEdge() throws Exception {
        final int topPos = ((LineNode)this.source).getTop() + ((LineNode)this.source).getSpacing().topMargin;
        return topPos / 1000.0f;
    }

    /**
     * The left edge already has the left border subtracted, so the width covers both borders. For
     * example, right 520000, left 72000, left border 1.5 and right border 1.5 give 520.0 - 70.5 +
     * 1.5 = 451.0.
     */
    private float getRightEdge() throws Exception {
        final int rightPos = ((LineNode)this.source).getRight();
        final int rightMax = ((LineBoxNode)((LineNode)this.source).getOwner()).getLastCell().getRight();
        // The wider of this cell and the line box's last cell sets the right edge.
        final int rightEdge = Math.max(rightPos, rightMax);
        return rightEdge / 1000.0f - this.getLeftEdge() + this.getRightBorder().getTotalExtent();
    }

    final RectFList getClipRegions() throws Exception {
        // An empty list means not computed. If the computation itself yields nothing, it runs
        // again on each call.
        if (this.cachedClipRegions.getCount() == 0) {
            this.cachedClipRegions = this.computeClipRegions();
        }
        return this.cachedClipRegions;
    }

    final com.drarorel.tika.asp.words.internal.RectF getRegions() throws Exception {
        // An empty rectangle stands for not computed, so an empty result is recomputed each call.
        if (this.cachedBounds.isEmpty()) {
            this.cachedBounds = this.computeBounds();
        }
        return this.cachedBounds;
    }

    /**
     * The test is against null, so an empty result is cached as well, unlike getRegions and
     * getClipRegions.
     */
    final ArrayList<LayoutKey> getTabPositions() throws Exception {
        if (this.tabLayouts == null) {
            this.tabLayouts = this.computeTabLayouts();
        }
        return this.tabLayouts;
    }

    /**
     * The last cell is fetched once. It is the stop marker for the backward walks and the source
     * of the bottom border, the bottom spacing and the stretch edge in adjustLength.
     */
    private LineNode getOwnerNode() {
        if (this.ownerNode == null) {
            this.ownerNode = ((LineNode)this.source).getLastCell();
        }
        return this.ownerNode;
    }

    /**
     * This getter and the list and direction getters below read the paragraph format again on
     * every call and keep nothing.
     */
    final int getOutlineLevel() {
        return ((LayoutParagraphFormat)((LineBoxNode)((LineNode)this.source).getOwner()).getFrameProps()).getOutlineLevel();
    }

    final int getListLevel() {
        return ((LayoutParagraphFormat)((LineBoxNode)((LineNode)this.source).getOwner()).getFrameProps()).getListLevel().getLevel();
    }

    final int getListId() {
        return ((LayoutParagraphFormat)((LineBoxNode)((LineNode)this.source).getOwner()).getFrameProps()).getListLevel().getId();
    }

    /**
     * The hash belongs to the owning line box, so all entities in the same line box return the
     * same value.
     */
    final int getNodeHash() {
        return ((LineBoxNode)((LineNode)this.source).getOwner()).hashCode();
    }

    final boolean isRightToLeft() {
        return ((LayoutParagraphFormat)((LineBoxNode)((LineNode)this.source).getOwner()).getFrameProps()).isRightToLeft();
    }

    private boolean hasRenderableContent() throws Exception {
        // Labels exist only for non-empty cells that end the story or a row. Outline level 9 also
        // needs at least one tab stop.
        return !((LineNode)this.source).isEmptyCell() && (((LineNode)this.source).isLastInStory() || ((LineNode)this.source).isEndOfRow()) && (this.getOutlineLevel() != 9 || ((LineBoxNode)((LineNode)this.source).getOwner()).getTabStops().size() > 0);
    }

    final LineBoxNode getParagraph() {
        return (LineBoxNode)((LineNode)this.source).getOwner();
    }

    /**
     * The horizontal extent is the union of the source's inner rectangle and the last cell's inner
     * rectangle. For example, source 1000..9000 and last cell 2000..10000 give left 1000 and right
     * 10000. The top comes from the source, and the bottom comes from the last cell after it has
     * been stretched.
     */
    private com.drarorel.tika.asp.words.internal.RectF computeBounds() throws Exception {
        Rect bounds1 = ((LineNode)this.source).getCellBorders().getInnerRect();
        bounds1 = offsetRect(((LineNode)this.source).getLeft(), ((LineNode)this.source).getTop(), bounds1);
        Rect bounds2 = this.getOwnerNode().getCellBorders().getInnerRect();
        bounds2 = offsetRect(this.getOwnerNode().getLeft(), this.getOwnerNode().getTop(), bounds2);
        // Only the last cell's height is stretched by adjustLength.
        final Rect lastRowBounds = new Rect(bounds2.getX(), bounds2.getY(), bounds2.getWidth(), adjustLength(bounds2.getY(), bounds2.getHeight(), this.getOwnerNode()));
        final int left = Math.min(bounds1.getLeft(), lastRowBounds.getLeft());
        final int top = bounds1.getTop();
        final int right = Math.max(bounds1.getRight(), lastRowBounds.getRight());
        final int bottom = lastRowBounds.getBottom();
        // Both the top and the bottom are shifted by the source cell's story offset, not the last
        // cell's.
        final int textOffset = ((LineNode)this.source).getStoryOffset();
        bounds1 = Rect.fromBounds(left, top + textOffset, right, bottom + textOffset);
        return com.drarorel.tika.asp.words.internal.NodeUtils.toRectF(bounds1);
    }

    /**
     * Unlike computeBounds, this uses each cell's outer rectangle and shifts each cell by its own
     * story offset, and each cell is stretched on its own.
     */
    private RectFList computeClipRegions() throws Exception {
        final RectFList clipRegions = new RectFList();
        // The walk runs backwards from the source and stops after the last cell, or at null if
        // that cell is never met. Regions come out in that reverse order.
        for (LineNode cell = (LineNode)this.source; cell != null; cell = (LineNode)cell.getPrevious()) {
            final Rect bounds = cell.getCellBorders().getOuterRect();
            Rect clipRegion = offsetRect(cell.getLeft(), cell.getTop(), bounds);
            clipRegion = new Rect(clipRegion.getX(), clipRegion.getY(), clipRegion.getWidth(), adjustLength(clipRegion.getY(), clipRegion.getHeight(), cell));
            final int textOffset = cell.getStoryOffset();
            clipRegion = Rect.fromBounds(clipRegion.getLeft(), clipRegion.getTop() + textOffset, clipRegion.getRight(), clipRegion.getBottom() + textOffset);
            clipRegions.add(com.drarorel.tika.asp.words.internal.NodeUtils.toRectF(clipRegion));
            if (cell == this.getOwnerNode()) {
                break;
            }
        }
        return clipRegions;
    }

    /**
     * Produces one key for each bar in each visited cell, so three cells with two bars give six
     * keys, minus any cells skipped after a header row.
     */
    private ArrayList<LayoutKey> computeTabLayouts() throws Exception {
        final ArrayList<LayoutKey> tabPositions = new ArrayList<LayoutKey>();
        final float[] tabStops = this.getTabStops().getBarPositions();
        float tabOffset = 0.0f;
        ResizableEntity sub = null;
        // With no bars, the method returns before any table or cell lookup.
        if (tabStops.length == 0) {
            return tabPositions;
        }
        // Inside a row, every bar is shifted by the owning table cell's offset.
        if (((LineNode)this.source).isInTable()) {
            sub = (ResizableEntity)((LineNode)this.source).getContainer();
            final int cellOffset = NodeUtils.getCellOffset((TableCellBox)sub.getOwner());
            tabOffset = cellOffset / 1000.0f;
        }
        for (LineNode cell = (LineNode)this.source; cell != null; cell = (LineNode)cell.getPrevious()) {
            if (cell.isFirstInStory()) {
                // A break run that follows a header row paragraph gets no tab bars
                boolean skipHeaderRun = false;
                // Only a cell that is first in its story and whose last span is a break kind is
                // tested. The paragraph before this one is then checked for a header row.
                if (NodeKinds.isBreakKind(cell.findLastSpan(true, true).getNodeKind())) {
                    final LineBoxNode beforePara = com.drarorel.tika.asp.words.internal.NodeUtils.<LineBoxNode>findAncestor(this.getParagraph().getPrev(), LineBoxNode.class);
                    if (beforePara != null && beforePara.getHead().isHeaderRow()) {
                        skipHeaderRun = true;
                    }
                }
                // The check against the owner node must come before continue, or the walk would
                // run past the last cell.
                if (skipHeaderRun) {
                    if (cell == this.getOwnerNode()) {
                        break;
                    }
                    continue;
                }
            }

            final IntRange cellRange = cell.getCellBorders().getRange();
            IntRange layoutRange = offsetRange(cell.getTop(), cellRange);
            // Bars are stretched only when the paragraph has no visible shading and the cell has
            // no visible bottom border.
            if (!this.getShading().isVisible() && !cell.getCellBorders().getBottom().isVisible()) {
                final int barLength = adjustLength(layoutRange.getStart(), layoutRange.getLength(), cell);
                layoutRange = new IntRange(layoutRange.getStart(), layoutRange.getStart() + barLength);
            }
            // The start includes the cell's own story offset, and the length is the range after
            // any stretch.
            final int barStart = layoutRange.getStart() + cell.getStoryOffset();
            final float barStartF = barStart / 1000.0f;
            final int barLengthI = layoutRange.getLength();
            final float barLength2 = barLengthI / 1000.0f;
            for (int j = 0; j < tabStops.length; ++j) {
                float barPosition = tabStops[j];
                if (((LayoutParagraphFormat)((LineBoxNode)cell.getOwner()).getFrameProps()).isRightToLeft()) {
                    // Right-to-left positions are mirrored in the cell. For example, width 100000
                    // with a bar at 20.0 gives 80.0.
                    barPosition = cell.getWidth() / 1000.0f - barPosition;
                }
                com.drarorel.tika.asp.words.internal.NodeUtils.addItem(tabPositions, new LayoutKey(barPosition + tabOffset, barStartF, barLength2));
            }
            if (cell == this.getOwnerNode()) {
                break;
            }
        }
        return tabPositions;
    }

    /**
     * Only the origin moves. Width and height are kept.
     */
    private static Rect offsetRect(final int leftMargin, final int topMargin, final Rect rect) {
        return new Rect(rect.getX() + leftMargin, rect.getY() + topMargin, rect.getWidth(), rect.getHeight());
    }

    /**
     * Both ends move by the same amount, so the length is unchanged.
     */
    private static IntRange offsetRange(final int offset, final IntRange range) {
        return new IntRange(range.getStart() + offset, range.getEnd() + offset);
    }

    // Stretches the length up to the container's edge when the cell ends an otherwise empty container
    private int adjustLength(final int startEdge, final int length, final LineNode cell) throws Exception {
        int adjustedLength = length;
        // The stretch needs all of these: a container tail, part type 2048, no previous container
        // or an empty one, and no flagged break before the line.
        if (cell.isContainerTail() && cell.getContainer().getPartType() == 2048 && (cell.getContainer().getPrevious() == null || ((ContainerNode)cell.getContainer().getPrevious()).isEmpty()) && !hasPreviousFlag(cell)) {
            // The edge and the spacing always come from the last cell's container, even when cell
            // is another cell in the walk. If any condition fails, the length is returned
            // unchanged.
            final int rightEdge = ((ShadingStyleContext)this.getOwnerNode().getContainer()).getLevel();
            final int spacing = this.getOwnerNode().getSpacing().trailingSpace;
            // The stretch applies only if the trailing space still fits. For example, start 10000,
            // length 5000, spacing 1000 and edge 20000 fit, so the length becomes 10000.
            if (startEdge + length + spacing <= rightEdge) {
                adjustedLength = rightEdge - startEdge;
            }
        }
        return adjustedLength;
    }

    /**
     * Scans spans backwards from the line box's first cell and stops at the first span of a
     * different depth. Returns the flag of the nearest break-kind span at the same depth, or false
     * if there is none.
     */
    private static boolean hasPreviousFlag(final LineNode cell) throws Exception {
        boolean continuesRow = false;
        // The scan starts just before the line box's first cell and works on the cursor returned
        // by copy.
        final ListCursor spanList = cell.getParentNode().getRangeCursor().copy();
        spanList.moveToNode(((LineBoxNode)cell.getOwner()).getFirstCell());
        while (spanList.movePrevious()) {
            final SpanEntity chunk = (SpanEntity)spanList.getCurrentSkipped();
            // The depth is compared with the cell's first child, which must be a SpanEntity. Spans
            // of the same depth that are not breaks are skipped and the scan goes on.
            if (((SpanEntity)cell.getFirstChild()).getDepth() != chunk.getDepth()) {
                break;
            }
            if (!NodeKinds.isBreakKind(chunk.getNodeKind())) {
                continue;
            }
            continuesRow = chunk.isFlagTwo();
            break;
        }
        return continuesRow;
    }

    /**
     * Every cache below is filled on first use. The border, label, tab and owner fields use null
     * to mean not computed.
     */
    private float cachedBottomSpacing;
    private com.drarorel.tika.asp.words.internal.RectF cachedBounds;
    private RectFList cachedClipRegions;
    private Border leftBorderCache;
    private Border rightBorderCache;
    private Border topBorderCache;
    private Border bottomBorderCache;
    private int listState;
    private ArrayList<OutlineTitle> listLabels;
    private ArrayList<LayoutKey> tabLayouts;
    private LineNode ownerNode;
}
