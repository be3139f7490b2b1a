/*
 * Holds a line box in the layout tree. It owns a chain of LineNode children (head to tail) and a
 * range of spans bounded by firstCell and lastCell. removeChild, update and onChanged keep the
 * spans and the LineNode children in step, and getHandler decides, through mergeCell and
 * resolveCell, which LineNode a span or cell lands in. Three values from LineHeightCalculator are
 * cached lazily with Integer.MIN_VALUE meaning not computed, and resetCache clears them.
 * canMergeWith compares edges, borders and frame settings of neighbouring boxes.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Line box of type 32. Its children are LineNode cells, and it tracks the SpanEntity chain from
 * firstCell to lastCell. From firstCell, getPrevious() steps toward lastCell.
 */
class LineBoxNode extends LayoutTreeNode
{
    @Override
    final int getType() {
        return 32;
    }
    
    @Override
    final DocumentPart getFirstChild() {
        return (DocumentPart)this.head;
    }
    
    @Override
    final void setFirstChild(final DocumentPart value) {
        this.head = (LineNode)value;
    }
    
    @Override
    final DocumentPart getLastChild() {
        return (DocumentPart)this.tail;
    }
    
    @Override
    final void setLastChild(final DocumentPart value) {
        this.tail = (LineNode)value;
    }
    
    @Override
    final void removeChild(final DocumentPart nodeWriter) throws Exception {
        switch (nodeWriter.getPartType()) {
            case 32: {
                super.removeChild(nodeWriter);
                break;
            }
            case 64: {
                final SpanEntity fe = (SpanEntity)nodeWriter;
                LineNode frag = (LineNode)fe.getContainer();
                // When the removed span is firstCell, the boundary moves to its getPrevious()
                // neighbour only if that neighbour still belongs to this box; otherwise firstCell
                // becomes null.
                if (fe == this.firstCell) {
                    SpanEntity fePredecessor = null;
                    if (null != this.firstCell.getPrevious() && this == ((SpanEntity)this.firstCell.getPrevious()).getLineBox()) {
                        fePredecessor = (SpanEntity)this.firstCell.getPrevious();
                    }
                    this.firstCell = fePredecessor;
                }
                // The lastCell boundary moves the same way, to the getNext() neighbour, but only
                // when that neighbour is owned by this box.
                if (fe == this.lastCell) {
                    SpanEntity feNext = null;
                    if (null != this.lastCell.getNext() && this == this.lastCell.getNext().getOwner()) {
                        feNext = (SpanEntity)this.lastCell.getNext();
                    }
                    this.lastCell = feNext;
                }
                // Splicing the neighbours together keeps the span chain continuous once fe is
                // detached and its owner cleared.
                if (null != fe.getNext()) {
                    fe.getNext().setPrevious(fe.getPrevious());
                }
                if (null != fe.getPrevious()) {
                    fe.getPrevious().setNext(fe.getNext());
                }
                fe.setOwner((LayoutTreeNode)null);
                // Removing the last span of the box (firstCell is now null) removes the line box
                // itself.
                if (null == this.firstCell) {
                    this.remove();
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    final LayoutTreeNode copy() throws Exception {
        // The copy carries over only the frame properties; it has no LineNode children and no span
        // range.
        final LineBoxNode copy = new LineBoxNode();
        copy.setFrameProps((LayoutParagraphFormat)this.getFrameProps());
        return (LayoutTreeNode)copy;
    }
    
    @Override
    final boolean isEmpty2() {
        return null == this.firstCell && null == this.head;
    }
    
    @Override
    final void update() throws Exception {
        super.getOwner();
        // Absorbs the previous sibling only when that sibling is also of type 32 and this box's
        // lastCell kind does not block line merging; in every other case nothing changes.
        if (null == this.getPrev() || this.getPrev().getType() != 32 || (null != this.lastCell && MarkerEntity.blocksLineMerge(this.lastCell.getNodeKind()))) {
            return;
        }
        final LineBoxNode lineBox = (LineBoxNode)this.getPrev();
        // The previous box's LineNode children are removed first, so its spans can be rehomed into
        // this box's cells.
        while (null != lineBox.head) {
            lineBox.head.remove();
        }
        SpanEntity nodeReader = lineBox.lastCell;
        // Walks getNext() from the previous box's lastCell, giving each span this box as owner and
        // no container. It stops at the span whose next is this box's lastCell, so it relies on
        // reaching that span along the chain.
        while (true) {
            nodeReader.setOwner(this);
            nodeReader.setContainer((ContainerNode)null);
            if (nodeReader.getNext() == this.lastCell) {
                break;
            }
            nodeReader = (SpanEntity)nodeReader.getNext();
        }
        this.lastCell = lineBox.lastCell;
        // Walks back with getPrevious() over the moved spans while this box owns them, appending
        // each to the LineNode that getHandler picks.
        for (; null != nodeReader && this == nodeReader.getOwner(); nodeReader = (SpanEntity)nodeReader.getPrevious()) {
            final LineNode cell = (LineNode)this.getHandler(nodeReader);
            cell.appendChild(nodeReader);
        }
        // The absorbed box's frame properties are read before it is removed and then set on this
        // box; setFrameProps also resets the caches.
        final LayoutParagraphFormat fParaFormat = (LayoutParagraphFormat)lineBox.getFrameProps();
        this.getPrev().remove();
        this.setFrameProps((PropertiesBase)fParaFormat);
    }
    
    @Override
    final void onChanged() throws Exception {
        // Empties every LineNode span by span. The outer loop ends only once head becomes null, so
        // it depends on an emptied LineNode leaving this box.
        while (null != this.head) {
            final LineNode cell = this.head;
            while (null != cell.getFirstChild()) {
                cell.removeChild((SpanEntity)cell.getFirstChild(), true);
            }
        }
        // Redistributes the spans from lastCell along getNext(). Each span with no container goes
        // to the cell getHandler picks, and the walk stops at the first span that already has a
        // container or at the end of the chain.
        for (SpanEntity nodeReader = this.lastCell; null != nodeReader && null == nodeReader.getContainer(); nodeReader = (SpanEntity)nodeReader.getNext()) {
            this.getHandler(nodeReader).appendChild(nodeReader);
        }
    }
    
    @Override
    final void setFrameProps(final PropertiesBase value) throws Exception {
        // New frame properties can change the cached values, so resetCache runs after the base
        // setter.
        super.setFrameProps(value);
        this.resetCache();
    }
    
    @Override
    final ContainerNode getHandler(final DocumentPart node) throws Exception {
        // A span (part type 64) goes through mergeCell and a LineNode (part type 32) through
        // resolveCell; any other part type throws IllegalArgumentException.
        if (node.getPartType() == 64) {
            return this.mergeCell((SpanEntity)node);
        }
        if (node.getPartType() == 32) {
            return this.resolveCell((LineNode)node);
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * Number of the page the paragraph starts on (the index of the page of its first line, from
     * 1), or -1 while the paragraph has no laid-out line on a page.
     */
    final int getOrdinal() {
        if (this.head == null)
            return -1;
        ParagraphEntity page = this.head.asSection();
        int index = page == null ? -1 : page.getIndex();
        // An index of 0 gives 1, and a negative index gives -1 rather than 0.
        return index < 0 ? -1 : index + 1;
    }

    /**
     * The collector of the floating items the paragraph's lines wrap around: the cell's inside a
     * table, otherwise the page's (as ParagraphLineLayout picks it). Null without a laid-out line.
     */
    final SpanCollector getSpanCollector(boolean canCreate) throws Exception {
        if (this.head == null || this.head.getContainer() == null)
            return null;
        if (this.head.isInTable())
            return ((ResizableEntity) this.head.getContainer()).getOrCreateShading(canCreate);
        ParagraphEntity page = (ParagraphEntity) this.head.findAncestor(1);
        return page == null ? null : page.getOrCreateShading(canCreate);
    }

    final LineNode getHead() {
        return this.head;
    }
    
    final void setHead(final LineNode value) {
        this.head = value;
    }
    
    final LineNode getTail() {
        return this.tail;
    }
    
    final void setTail(final LineNode value) {
        this.tail = value;
    }
    
    final SpanEntity getFirstCell() {
        return this.firstCell;
    }
    
    final void setFirstCell(final SpanEntity value) {
        this.firstCell = value;
    }
    
    final SpanEntity getLastCell() {
        return this.lastCell;
    }
    
    final void setLastCell(final SpanEntity value) {
        this.lastCell = value;
    }
    
    /**
     * True when the line ends its story: its last span is a story mark.
     */
    final boolean isStoryEnd() throws Exception {
        return null != this.lastCell && NodeKinds.isStoryKind(this.lastCell.getNodeKind());
    }
    
    final LineBoxNode findInnerRow() {
        LineBoxNode newLine = null;
        // Returns the line box owning the span after firstCell along getNext(), or null when there
        // is none; firstCell must not be null.
        if (null != this.firstCell.getNext()) {
            newLine = ((SpanEntity)this.firstCell.getNext()).getLineBox();
        }
        return newLine;
    }
    
    /**
     * All three cached getters share computeMargins, so the first call to any of them fills all
     * three values.
     */
    final int getCachedIndentStart() throws Exception {
        if (Integer.MIN_VALUE == this.cachedIndentStart) {
            this.computeMargins();
        }
        return this.cachedIndentStart;
    }
    
    final int getCachedSpacing() throws Exception {
        if (this.cachedSpacing == Integer.MIN_VALUE) {
            this.computeMargins();
        }
        return this.cachedSpacing;
    }
    
    final int getCachedIndentEnd() throws Exception {
        if (Integer.MIN_VALUE == this.cachedIndentEnd) {
            this.computeMargins();
        }
        return this.cachedIndentEnd;
    }
    
    final ArrayList<Integer> getTabStops() throws Exception {
        // Layout is brought up to date on the owner document before the list is returned; the
        // field itself is returned.
        super.getOwnerDocument().updateLayout();
        return this.tabStops;
    }
    
    final void resetCache() {
        // Caches are cleared only when the owner is of type 16 and its row and column exist with
        // the column layout unlocked; in any other placement the call does nothing.
        if (null != super.getOwner() && 16 == super.getOwner().getType()) {
            final TableCellBox cellBox = (TableCellBox)super.getOwner();
            if ((RowBox)cellBox.getOwner() != null && (Column)((RowBox)cellBox.getOwner()).getOwner() != null && !((Column)((RowBox)cellBox.getOwner()).getOwner()).isLayoutLocked()) {
                this.cachedIndentStart = Integer.MIN_VALUE;
                this.cachedIndentEnd = Integer.MIN_VALUE;
                this.cachedSpacing = Integer.MIN_VALUE;
                // Resetting keepTogetherState to 0 makes isAllCellsVisible recompute its answer on
                // the next call.
                this.keepTogetherState = 0;
                ((TableCellBox)super.getOwner()).invalidateLayout();
            }
        }
    }
    
    final boolean canMergeWith(final boolean aboveRow) throws Exception {
        // With aboveRow true, this box is treated as the top row and the previous sibling as the
        // bottom row. Otherwise the next sibling is the top row and this box the bottom. The rows
        // can merge only if the bottom row has no custom border and both share the same format.
        final LayoutTreeNode adjacentRow = aboveRow ? this.getPrev() : this.getNext();
        if (null == adjacentRow || adjacentRow.getType() != 32) {
            return false;
        }
        final LineBoxNode topRow = aboveRow ? this : ((LineBoxNode)adjacentRow);
        final LineBoxNode bottomRow = aboveRow ? ((LineBoxNode)adjacentRow) : this;
        return !hasCustomBorder(bottomRow) && haveSameFormat(topRow, bottomRow);
    }
    
    static LineBoxNode findRowAncestor(LayoutTreeNode nd) {
        // Climbs owners until it reaches a node of type 32 or null; every node on the way must be
        // a LinkedNodeList.
        while (nd != null && 32 != nd.getType()) {
            nd = ((LinkedNodeList)nd).getOwner();
        }
        return (LineBoxNode)nd;
    }
    
    final int getLeftEdge() {
        int leftEdge = ((LayoutParagraphFormat)super.getFrameProps()).getLeftIndent();
        leftEdge += ((LayoutParagraphFormat)super.getFrameProps()).getLeftIndentOffset();
        // A negative first-line indent widens the edge only when hanging is not suppressed and the
        // indent is absolute. For example, left 720, offset 0 and first-line -360 give 360.
        if (!((LayoutParagraphFormat)super.getFrameProps()).isHangingSuppressed() && !((LayoutParagraphFormat)super.getFrameProps()).isFirstLineIndentRelative() && ((LayoutParagraphFormat)super.getFrameProps()).getFirstLineIndent() < 0) {
            leftEdge += ((LayoutParagraphFormat)super.getFrameProps()).getFirstLineIndent();
        }
        return leftEdge;
    }
    
    final int getWidthSpec() throws Exception {
        if (((LayoutParagraphFormat)super.getFrameProps()).isFirstLineIndentRelative()) {
            // A relative first-line indent is taken in hundredths of computeFontSize: 50 with a
            // font height of 240 gives 120.
            return ((LayoutParagraphFormat)super.getFrameProps()).getFirstLineIndent() * this.computeFontSize() / 100;
        }
        return ((LayoutParagraphFormat)super.getFrameProps()).getFirstLineIndent();
    }
    
    final int getRightEdge() {
        int rightEdge = ((LayoutParagraphFormat)super.getFrameProps()).getRightIndent();
        rightEdge += ((LayoutParagraphFormat)super.getFrameProps()).getRightIndentOffset();
        return rightEdge;
    }
    
    final boolean isAllCellsVisible() throws Exception {
        // keepTogetherState caches the answer: 0 is unknown, 1 true and -1 false. The walk runs
        // from firstCell through lastCell, including it, and ends at the first span that is
        // neither empty nor zero-width; lastCell must not be null.
        if (this.keepTogetherState == 0) {
            final LineBoxNode nd = this;
            this.keepTogetherState = 1;
            for (SpanEntity cell = nd.firstCell; cell != this.lastCell.getPrevious() && this.keepTogetherState == 1; cell = (SpanEntity)cell.getPrevious()) {
                if (!cell.isEmpty() && !cell.isZeroWidth()) {
                    this.keepTogetherState = -1;
                }
            }
        }
        return this.keepTogetherState > 0;
    }
    
    final int getBreakKind() {
        // With alignment breaks, alignments 3 and 9 give 1 and any other gives 0.
        if (super.getSettings().useAlignmentBreaks()) {
            if (((LayoutParagraphFormat)super.getFrameProps()).getAlignment() == 3 || ((LayoutParagraphFormat)super.getFrameProps()).getAlignment() == 9) {
                return 1;
            }
            return 0;
        }
        final int breakSetting = super.getSettings().getBreakSetting();
        // Kind 2 needs the break setting enabled with a value of 1 or 2, and needs the Word97
        // rules and width balancing not both to be on.
        if (super.getSettings().isBreakSettingEnabled() && (!super.getSettings().getUseWord97LineBreakRules() || !super.getSettings().getBalanceSingleByteDoubleByteWidth()) && (breakSetting == 1 || breakSetting == 2)) {
            return 2;
        }
        return 0;
    }
    
    public final SequenceVisitor getTextShaper() {
        // The shaper is built once. A factory is passed only when the settings need text shaping;
        // otherwise createShaper receives null.
        if (null == this.textShaper) {
            final DocumentLayoutSettings settings = super.getOwnerDocument().getStyleSheetRef();
            this.textShaper = TextShaperBuilder.createShaper(settings.needsTextShaping() ? settings.getTextShaperFactory() : null);
        }
        return this.textShaper;
    }
    
    private int computeFontSize() throws Exception {
        SpanEntity nodeReader = this.firstCell;
        // Uses the first span in this box, walking getPrevious() from firstCell, whose kind is
        // non-zero and whose kind mask is not 5121. Without such a span the height is
        // LayoutUnits.fromPoints(12).
        while (null != nodeReader && nodeReader.getOwner() == this) {
            if (nodeReader.getNodeKind() != 0 && nodeReader.getKindMask() != 5121) {
                final LayoutRunFormat props = nodeReader.getContext();
                final int fontStyle = 1;
                return NodeUtils.computeFontHeight(props.getSize(), fontStyle, props.getScaling(), props.getCharSpacing());
            }
            nodeReader = (SpanEntity)nodeReader.getPrevious();
        }
        return LayoutUnits.fromPoints(12);
    }
    
    private void computeMargins() throws Exception {
        // One LineHeightCalculator run fills all three caches through LayoutUnits.toTwips: the
        // minimum height, the maximum height and the maximum width.
        final LineHeightCalculator computer = new LineHeightCalculator(this);
        computer.computeLineHeights();
        this.cachedIndentStart = LayoutUnits.toTwips(computer.getMinHeight());
        this.cachedIndentEnd = LayoutUnits.toTwips(computer.getMaxHeight());
        this.cachedSpacing = LayoutUnits.toTwips(computer.getMaxWidth());
    }
    
    private ContainerNode mergeCell(final SpanEntity targetCell) throws Exception {
        targetCell.getLineBox();
        // Reuses the container of the findLastAttached span unless that span's kind separates it
        // from the previous span. Next it tries the findFirstAttached span, if the target's kind
        // joins the next. Otherwise a new LineNode is inserted between the two containers found.
        final DocumentPart owner = this.findLastAttached(targetCell);
        final DocumentPart owner2 = this.findFirstAttached(targetCell);
        if (null != owner && !MarkerEntity.separatesFromPrevious(((SpanEntity)owner).getNodeKind())) {
            return owner.getContainer();
        }
        if (null != owner2 && MarkerEntity.joinsNext(targetCell.getNodeKind())) {
            return owner2.getContainer();
        }
        final ContainerNode frameRef = (owner != null) ? owner.getContainer() : null;
        final ContainerNode frameRef2 = (null != owner2) ? owner2.getContainer() : null;
        final LineNode cell = new LineNode();
        this.insertNode(frameRef, frameRef2, (DocumentPart)cell, true);
        cell.getContainer();
        return (ContainerNode)cell;
    }
    
    private ContainerNode resolveCell(final LineNode cell) throws Exception {
        super.getOwner();
        final LineBoxNode cellContainer = (LineBoxNode)cell.getOwner();
        LineBoxNode nextContainer = null;
        if (null != cell.getNext()) {
            nextContainer = (LineBoxNode)cell.getNext().getOwner();
        }
        LineBoxNode prevContainer = null;
        if (null != cell.getPrevious()) {
            prevContainer = (LineBoxNode)cell.getPrevious().getOwner();
        }
        // The container of the findLastAttached part wins, then the one from findFirstAttached;
        // with neither, the owner's getHandler decides.
        final DocumentPart owner = this.findLastAttached(cell);
        if (null != owner) {
            return owner.getContainer();
        }
        final DocumentPart owner2 = this.findFirstAttached(cell);
        if (null != owner2) {
            return owner2.getContainer();
        }
        return super.getOwner().getHandler((DocumentPart)cell);
    }
    
    private static boolean hasCustomBorder(final LineBoxNode row) throws Exception {
        // Only the first span that is not a marker (field, bookmark and comment marks take no room)
        // decides. Lines that are empty or hold only markers return false.
        for (SpanEntity nodeReader = row.firstCell; nodeReader != null; nodeReader = (SpanEntity)nodeReader.getPrevious()) {
            if (!(nodeReader instanceof MarkerEntity)) {
                return MarkerEntity.blocksRowMerge(nodeReader.getNodeKind());
            }
        }
        return false;
    }
    
    private static boolean haveSameFormat(final LineBoxNode topRow, final LineBoxNode bottomRow) {
        final LayoutParagraphFormat topStyle = (LayoutParagraphFormat)topRow.getFrameProps();
        final LayoutParagraphFormat bottomStyle = (LayoutParagraphFormat)bottomRow.getFrameProps();
        // Rows whose left or right edges differ never count as the same format.
        if (bottomRow.getLeftEdge() != topRow.getLeftEdge() || bottomRow.getRightEdge() != topRow.getRightEdge()) {
            return false;
        }
        boolean suppressCompare = true;
        // Borders 0 to 3 must be equal; suppressCompare stays true only if none of the bottom
        // row's borders 0 to 3 is visible.
        for (int i = 0; i <= 3; ++i) {
            suppressCompare &= !bottomStyle.getBorders().getBorder(i).isVisible();
            if (!topStyle.getBorders().getBorder(i).equals(bottomStyle.getBorders().getBorder(i))) {
                return false;
            }
        }
        // A visible border 4 on top that is hidden on the bottom makes the rows differ only when
        // the bottom shows none of borders 0 to 3 and has no extra borders.
        if (topStyle.getBorders().getBorder(4).isVisible() && !bottomStyle.getBorders().getBorder(4).isVisible() && suppressCompare && bottomStyle.getExtraBorders().isEmpty()) {
            return false;
        }
        // Finally, all six horizontal and vertical frame alignment, offset and relative-position
        // settings must match.
        return topStyle.getFrameFormat().getHorizontalAlignment() == bottomStyle.getFrameFormat().getHorizontalAlignment() && topStyle.getFrameFormat().getPositionXRelative() == bottomStyle.getFrameFormat().getPositionXRelative() && topStyle.getFrameFormat().getHorizontalOffset() == bottomStyle.getFrameFormat().getHorizontalOffset() && topStyle.getFrameFormat().getVerticalOffset() == bottomStyle.getFrameFormat().getVerticalOffset() && topStyle.getFrameFormat().getVerticalAlignment() == bottomStyle.getFrameFormat().getVerticalAlignment() && topStyle.getFrameFormat().getPositionYRelative() == bottomStyle.getFrameFormat().getPositionYRelative();
    }
    
    /**
     * Integer.MIN_VALUE marks a value not yet computed; it is set by the constructor and by
     * resetCache.
     */
    private int cachedIndentStart;
    private int cachedIndentEnd;
    private int cachedSpacing;
    private LineNode head;
    private LineNode tail;
    private SpanEntity firstCell;
    private SpanEntity lastCell;
    /**
     * 0 means not computed, 1 means all spans are empty or zero-width, and -1 means not.
     */
    private int keepTogetherState;
    private ArrayList<Integer> tabStops;
    private SequenceVisitor textShaper;
    
    /**
     * The three caches start at Integer.MIN_VALUE so the first getter call runs computeMargins.
     */
    LineBoxNode() {
        this.cachedIndentStart = Integer.MIN_VALUE;
        this.cachedIndentEnd = Integer.MIN_VALUE;
        this.cachedSpacing = Integer.MIN_VALUE;
        this.tabStops = new ArrayList<Integer>();
        this.textShaper = null;
    }
}
