package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Canvas2;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Layout node of type 8 whose owner is an ElementHolder, which is in turn owned by a Binding.
 * Metric fields start at Integer.MIN_VALUE, meaning "not computed", and are filled lazily.
 */
class BoxLayout extends ElementNode {
    @Override
    final int getPartType() { return 8; }

    @Override
    final Drawable ensureLayout() throws Exception {
        // Builds and stores the appearance only when none exists, then asks again so the caller
        // gets the new one. A nonzero slot scales by slot/1000, e.g. slot 500 gives 0.5.
        if (null == super.ensureLayout()) {
            Canvas2 context = NodeUtils.buildCanvas((BlockPart) this, false);
            if (0 != this.getSlot()) {
                if (null == context.getTransform())
                    context.setMatrix( new Transform() );
                context.getTransform().scaleBy(0.0f, (float)(this.getSlot() / 1000.0f), 1);
            }
            super.setAps(context);
        }
        return super.ensureLayout();
    }

    /**
     * With container4 present, refreshes it first so its layout reference top is current. The
     * parent's top is subtracted only for non-vertical layout.
     */
    final int getLayoutExtent() throws Exception {
        int pos = 0;
        if (null == this.getContainer4()) {
            pos = this.getTop();
        }
        else {
            this.getContainer4().refresh();
            pos = this.getContainer4().getLayoutRef().getTop();
            if (!this.getContainer4().isVertical()) pos -= ((SpanNavigator)this.getContainer()).getTop();
            pos += this.getTop();
        }
        return pos;
    }
    @Override
    final int getSpacing() throws Exception {
        return NodeUtils.computeSpacing(this);
    }
    @Override
    final int getHeight() throws Exception {
        this.owner();

        // A kept container takes no height and no offset.
        if (this.isKeepWithNext()) {
            return 0;
        }
        // Replaces the unset sentinel with a computed height before it is used in the sum.
        if (Integer.MIN_VALUE == super.getHeight()) {
            invalidateLayout();
        }
        return super.getHeight() + this.getVerticalSize();
    }

    @Override
    final int getOffset3() throws Exception {
        return this.isKeepWithNext() ? 0 : NodeUtils.computeExtraOffset(this);
    }


    @Override
    final boolean canBreakBefore(BlockPart part) throws Exception {
        if (!super.canBreakBefore(part)) return false;

        if (16 == this.getContainer().getType()) return false;

        RowBox holder = (RowBox)this.getOwnerNode();
        // Taken from the last cell of the holder's next node; the check below applies only in
        // layout-compat mode.
        BoxLayout prevCell = null == holder.getNextNode() ? null : ((RowBox)((RowBox)this.getOwnerNode()).getNextNode()).getLastCell();
        if (this.getSettings().isLayoutCompat() && null != prevCell) {
            if (ConnectedPartRule.isTerminal(prevCell)) return false;
        }
        return ((CellProperties) TableRow.cellOf(this.getOwnerNode()).getOwner2()).isValidCell();
    }

    final boolean hasNoContent() {
        for (WordNode frag = (WordNode)this.getFirstChild(); null != frag; frag = (WordNode)frag.getNextSibling()) {
            if (!frag.isEmpty()) return false;
        }
        return true;
    }

    /**
     * Walks back over consecutive type-8 parts of the same Binding and returns the earliest, or
     * this when none qualify.
     */
    final BoxLayout findMergeStart() {
        DocumentNode first = this;
        for (DocumentNode prev = first.getPrevPart(); null != prev; first = prev, prev = prev.getPrevPart()) {
            if (8 != prev.getType()) break;
            if (prev.getOwnerNode().getOwnerNode() != this.getOwnerNode().getOwnerNode()) break;
        }
        return (BoxLayout) first;
    }

    final BoxLayout findMergeNext() {
        DocumentNode next = this.getNextSibling();

        if (null == next) return null;
        if (8 != next.getType()) return null;
        if (next.getOwnerNode().getOwnerNode() != this.getOwnerNode().getOwnerNode()) return null;
        return (BoxLayout) next;
    }

    /**
     * Cached until setHeightAndReset clears it.
     */
    final int getLineHeight() throws Exception {
        return Integer.MIN_VALUE == naturalHeight ? naturalHeight = NodeUtils.computeHeight(this, false) : naturalHeight;
    }

    final int getLineHeightWithMargins() throws Exception {
        return Integer.MIN_VALUE == margHeight ? margHeight = NodeUtils.computeHeight(this, true) : margHeight;
    }

    final void invalidateLayout() throws Exception {
        int upper = NodeUtils.computeOffset(this) + this.getAdjustedTop();
        this.setHeightAndReset(upper);
    }

    /**
     * Clears only the height and keep caches. Row and column border metrics stay cached. Children
     * are updated after the new height is stored so they see it.
     */
    private void setHeightAndReset(int height) throws Exception {
        this.owner();
        margHeight = Integer.MIN_VALUE;
        naturalHeight = Integer.MIN_VALUE;
        keepState = Integer.MIN_VALUE;
        super.setHeight(height);
        for (WordNode frag = (WordNode) this.getFirstChild(); null != frag; frag = (WordNode)frag.getNextSibling()) {
            frag.updateLayout();
        }
    }

    final void adjustHeight(int increase) throws Exception {
        this.isHeaderLike();
        this.setHeightAndReset(NodeUtils.computeAdjustedHeight(this, increase));
    }

    /**
     * Only the first part of a run gets spacing and the merge check. Later parts sit directly
     * below the previous part. Example: spacingAfter 120 plus spaceBefore 60 gives top 180.
     */
    final void updatePosition() throws Exception {
        DocumentNode prev = NodeUtils.findPreviousPart((DocumentNode) this);
        if (null != prev) {
            this.setTop(prev.getBottom());
            return;
        }
        this.mergeFormattingIfPossible();
        int secondLeaf = NodeUtils.isAtStart(this) ? 0 : this.getContainer().getSpacingAfter();

        int between = ((RowBox)this.getOwnerNode()).isMergeableRow() ? 0
                : ((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).getSpaceBefore();
        this.setTop(secondLeaf + between);
    }

    /**
     * Sets the table's dirty flag only if the table is not suppressed and has no trailing flag,
     * the container is type 2, the row is not the last, and this and its container are both heads.
     */
    private void mergeFormattingIfPossible() {
        if (((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).isSuppressed()) {
            return;
        }
        if (2 != this.getContainer().getType()) {
            return;
        }
        Binding table = (Binding)((RowBox)this.getOwnerNode()).getOwnerNode();
        if (table.getFlags().isTrailing()) return;

        if (((RowBox)this.getOwnerNode()).isLastNode() || !this.isContainerHead() || !this.getContainer().isContainerHead()) return;

        // every following row of the same table must be unsplittable
        RowBox prev = (RowBox)this.getOwnerNode();
        // The walk starts at this row itself and ends at the last row or at the first row of a
        // different Binding.
        while (null != prev) {
            RowBox holder = (RowBox)this.getOwnerNode();
            if ((Binding) prev.getOwnerNode() != (Binding) holder.getOwnerNode()) break;
            if (!prev.getRowProperties().isCantSplit()) return;
            prev = (RowBox) prev.getNextNode();
        }
        ((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).setDirtyFlag(true);
    }

    /**
     * Steps via getPrevNode from head until reaching the tail; a cell without a successor first
     * gives false.
     */
    final boolean spansSingleRow() {
        RowBox holder = (RowBox)this.getOwnerNode();
        TableCellBox start = (TableCellBox)holder.getHead();
        while (true) {
            if (start == (TableCellBox)((RowBox)this.getOwnerNode()).getTail()) return true;
            if (null == start.getSuccessor()) return false;
            start = (TableCellBox)start.getPrevNode();
        }
    }

    /**
     * A last row uses alignment. A head row with leading spacing that is not mergeable uses the
     * larger of baseExtent and the boundary row's first-cell baseline. A plain head row uses
     * alignment. Any other part compares against the previous part's baseline.
     */
    final int getAdjustedTop() {
        if (Integer.MIN_VALUE == baseExtent) {
            this.computeColumnMetrics();
        }
        int secondLeaf;
        if (((RowBox)this.getOwnerNode()).isLastNode()) {
            secondLeaf = alignment;
        } else if (this.isContainerHead()) {
            boolean merged = ((RowBox)this.getOwnerNode()).isMergeableRow();
            boolean between = ((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).hasLeadingSpacing() && !merged;
            if (between) {
                BoxLayout first = ((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).getRowBoundary().getFirstCell();
                secondLeaf = Math.max(baseExtent, first.getBaseline());
            } else {
                secondLeaf = alignment;
            }
        } else {
            // Assumes the previous part is a Container whenever this is not the container head.
            BoxLayout prev = (BoxLayout)this.getPrevPart();
            secondLeaf = Math.max(baseExtent, prev.getBaseline());
        }
        return secondLeaf;
    }

    final int getTotalSize() {
        this.ensureMetrics();
        return this.trailExtent + this.headSize;
    }

    final int getVerticalSize() {
        return this.isHeaderLike() ? this.getTotalSize() : this.getExtent();
    }

    final int getBaseline() {
        this.ensureMetrics();
        return (this.isHeaderLike()) ? this.headSize : this.ascent;
    }

    /**
     * ascent stands in for all four row metrics because computeRowMetrics always sets them
     * together.
     */
    private void ensureMetrics() {
        if (Integer.MIN_VALUE == this.ascent) {
            this.computeRowMetrics();
        }
    }

    final int getExtent() {
        this.ensureMetrics();
        return this.isHeaderLike() ? this.trailExtent : this.maxDescent;
    }

    final boolean isVerticallyMerged() {
        return (isContainerHead() || this.isLastCellOfRow());
    }

    final boolean isHeaderLike() {
        return (isContainerTail() || this.getOwnerNode().isFirstNode());
    }

    final boolean isLastCellOfRow() {
        return this == ((RowBox)((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).getHead()).getFirstCell();
    }

    /**
     * Same three tests mergeFormattingIfPossible applies before its row scan.
     */
    static boolean isMergeable(BoxLayout currPart) {
        if (2 != currPart.getContainer().getType()) return false;
        if (!currPart.isContainerHead()) return false;
        return currPart.getContainer().isContainerHead();
    }

    /**
     * True in exactly the case where getAdjustedTop takes the leading-spacing branch.
     */
    final boolean needsSpacer() {
        return !this.isContainerHead() || (((RowBox)this.getOwnerNode()).isLastNode() ||
                !((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).hasLeadingSpacing() ||
                ((RowBox)this.getOwnerNode()).isMergeableRow()) ? false : true;
    }

    final boolean isKeepWithNext() throws Exception {
        if (Integer.MIN_VALUE == keepState) this.updateKeepState();
        return keepState > 0;
    }

    /**
     * Only first-node containers can be kept. They are kept when the first marker has a revision
     * mark or nothing is inside. Others store -1 and return before the marker loop.
     */
    final void updateKeepState() throws Exception {
        boolean last = false;
        if (this.isFirstNode()) {
            last = !((RowBox)this.getOwnerNode()).getFirstMarker().hasRevisionMark() ? !this.hasContentInside() : true;
        }
        keepState = last ? 1 : -1;
        if ( !this.isFirstNode()) return;

        for (WordNode frag = (WordNode) this.getFirstChild(); null != frag; frag = (WordNode)frag.getNextSibling()) {
            if (!frag.isFirstNode()) continue;
            BorderBox border = NodeUtils.castOrNull(frag.getLastChild(), BorderBox.class);
            if (null == border) continue;
            CharCursor marker = NodeUtils.castOrNull((InlineNode) border.getLastChild(), CharCursor.class);
            if (null != marker) {
                PropertyFlags.isLevelAtLeast57(marker.getTypeCode());
                // Hides the trailing marker of each first-node fragment when kept and shows it
                // otherwise, so marker visibility follows keepState.
                marker.setHiddenFlag(keepState > 0);
            }
        }
    }

    /**
     * A visible child marker counts as content. For cells with position type 2 or 3, the scan
     * looks at the next anchor instead, and it recurses into nested Containers.
     */
    private boolean hasContentInside() throws Exception {
        CharCursor frag = findChildMarker();
        if (null != frag && !frag.isHidden()) return true;
        for (WordNode part = (WordNode)this.getFirstChild(); null != part && !part.endsContent(); part = (WordNode)part.getNextSibling()) {
            WordNode span = part;
            if (3 == ((TableCellBox)part.getOwnerNode()).getMergeType() || 2 == ((TableCellBox)part.getOwnerNode()).getMergeType()) span = NodeUtils.nextAnchor(part);
            if (null == span) continue;
            for (DocumentNode prev = span.getFirstChild(); null != prev; prev = prev.getNextSibling()) {
                BorderBox current = NodeUtils.castOrNull(prev, BorderBox.class);
                BoxLayout other = NodeUtils.castOrNull(prev, BoxLayout.class);
                if (null != current && !((TableRow)current.getOwnerNode()).isVisible5() && !current.isPlaceholder()) return true;
                if (null != other && other.hasContentInside()) return true;
            }
        }
        return false;
    }

    /**
     * Expects at least one child; yields the CharNode ending the last child's final BorderBox, or
     * null.
     */
    private CharCursor findChildMarker() throws Exception {
        WordNode last = (WordNode) this.getLastChild();
        BorderBox border = NodeUtils.castOrNull(last.getLastChild(), BorderBox.class);
        if (null != border) {
            CharCursor frag = NodeUtils.castOrNull((InlineNode) border.getLastChild(), CharCursor.class);
            if (null != frag && 21586 != frag.getTypeCode()) {
                frag.getTypeCode();
            }
            return frag;
        }
        return null;
    }

    /**
     * Resets both results to 0 so the Math.max folds start from zero. The walk goes from the
     * holder's head through getPrevNode and stops at null or at a first node, which is itself left
     * out. Example: indent 100 with row sides 3 = 20 and 4 = 30 gives baseExtent 130 and alignment
     * 120.
     */
    private void computeColumnMetrics()  {
        this.baseExtent = 0;
        this.alignment = 0;
        int base = ((RowBox)this.getOwnerNode()).getRowProperties().getBorder().getSide(3).measure();
        int height = ((RowBox)this.getOwnerNode()).getRowProperties().getBorder().getSide(4).measure();
        RowBox holder = (RowBox)this.getOwnerNode();
        for (TableCellBox cell = (TableCellBox) holder.getHead(); null != cell && !cell.isFirstNode(); cell = (TableCellBox)cell.getPrevNode()) {
            int right = height;
            int left = base;
            BorderSpec2 border = ((IndentProps)cell.getOwner2()).getBorderSet().getSide(3);
            // a cell's own border replaces the row defaults
            if (null != border && !border.isEnabled())  {
                int segment = NodeUtils.measureBorder(cell, 3);
                right = segment;
                left = segment;
            }
            int indent = ((IndentProps)cell.getOwner2()).getIndentLeft();
            this.baseExtent = Math.max(this.baseExtent, indent + right);
            this.alignment = Math.max(this.alignment, indent + left);
        }
    }

    /**
     * headSize and ascent take the largest inner and outer border. trailExtent and descent take
     * the largest indent-plus-border minus those, clamped to 0. Example: one cell with indentRight
     * 40, inner 10 and outer 15 gives headSize 10, ascent 15, trailExtent 30 and descent 25.
     */
    private void computeRowMetrics() {
        this.maxDescent = 0;
        this.ascent = 0;
        this.trailExtent = 0;
        this.headSize = 0;
        int top = 0;
        int last = 0;
        int upper = ((RowBox)this.getOwnerNode()).getRowProperties().getBorder().getSide(0).measure();
        int bottom = ((RowBox)this.getOwnerNode()).getRowProperties().getBorder().getSide(4).measure();

        boolean merged = this.hasSpanningCell();
        RowBox holder = (RowBox)this.getOwnerNode();
        for (TableCellBox cell = (TableCellBox) holder.getHead(); null != cell && !cell.isFirstNode(); cell = (TableCellBox)cell.getPrevNode()) {
            BorderSpec2 border = ((IndentProps)cell.getOwner2()).getBorderSet().getSide(0);
            int outer = bottom;
            int effect = upper;
            if (null != border && !border.isEnabled()) {
                int segment = NodeUtils.measureBorder(cell, 0);
                // When any cell in the row has a nonzero position type, the row's side-4 width is
                // kept if larger. Otherwise the cell's own measure replaces it.
                outer = merged ? Math.max(segment, outer) : segment;
                effect = segment;
            }
            top = Math.max(top, ((IndentProps)cell.getOwner2()).getIndentRight() + effect);
            last = Math.max(last, ((IndentProps)cell.getOwner2()).getIndentRight() + outer);

            this.headSize = Math.max(this.headSize, effect);
            this.ascent = Math.max(this.ascent, outer);
        }
        this.trailExtent = Math.max(0, top - this.headSize);
        this.maxDescent = Math.max(0, last - this.ascent);
    }

    private boolean hasSpanningCell()  {
        RowBox holder = (RowBox)this.getOwnerNode();
        for (TableCellBox cell = (TableCellBox) holder.getHead(); null != cell && !cell.isFirstNode(); cell = (TableCellBox)cell.getPrevNode()) {
            if (0 != cell.getMergeType()) return true;
        }
        return false;
    }
    @Override
    final boolean isFixedLayout() {
        return ((RowBox)this.getOwnerNode()).hasFixedLayout();
    }
    /**
     * Returns the previous row, or the table's previous node from the first row; getPrevSibling
     * mirrors this forward.
     */
    @Override
    protected final LayoutNode3 getPrevious() {
        RowBox holder = (RowBox)this.getOwnerNode();
        RowBox prev = (RowBox) holder.getPrevNode();
        if (null == prev) {
            return ((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).getPrevNode();
        }
        return prev;
    }

    @Override
    protected final LayoutNode3 getNext() {
        RowBox holder = (RowBox)this.getOwnerNode();
        RowBox next = (RowBox)holder.getNextNode();
        if (null == next) {
            return ((Binding)((RowBox)this.getOwnerNode()).getOwnerNode()).getNextNode();
        }
        return next;
    }


    /**
     * Integer.MIN_VALUE marks each cache as not computed.
     */
    private int margHeight    = Integer.MIN_VALUE;
    private int naturalHeight = Integer.MIN_VALUE;
    private int keepState       = Integer.MIN_VALUE;  // 1 keep, -1 don't, MIN_VALUE not yet computed
    private int baseExtent      = Integer.MIN_VALUE;
    private int alignment   = Integer.MIN_VALUE;
    private int maxDescent        = Integer.MIN_VALUE;
    private int ascent         = Integer.MIN_VALUE;
    private int trailExtent    = Integer.MIN_VALUE;
    private int headSize       = Integer.MIN_VALUE;
}
