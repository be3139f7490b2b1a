/*
 * Implements an inline span in a document layout tree: text measurement, edge and padding widths,
 * neighbor navigation, splitting and merging. Per-span character formatting lives in a frozen
 * CharacterProperties context. Small state is packed into one short: single-bit flags in bits 0–6,
 * a 3-bit hidden/locked/padding field in bits 7–9, and a 3-bit alignment in bits 13–15. Rarer data
 * such as the field range, parent span, linked neighbors, run properties and overflow alignment
 * goes into a FieldProperties object created on first need. The content width is cached lazily and
 * reset whenever spacing or structure changes. Changes that affect layout call applyAction(3),
 * which pushes the change to the container and marks the parent node dirty.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.Rect2;
import tika.words.internal.ArrayUtil2;
import tika.words.internal.CharEscaperUtils;
import java.util.Map;

abstract class Span extends DocumentNode implements TreeNode {
    /**
     * Integer.MIN_VALUE is the "no index" sentinel; isIndexUnset tests for it and clearIndex
     * restores it.
     */
    private int index = Integer.MIN_VALUE;
    private int indexSecondary;
    protected FieldProperties props;
    /**
     * Integer.MIN_VALUE means the width must be recomputed; setExtraSpacing, splitInto and
     * mergeWithNext reset it to that value.
     */
    protected int cachedWidth = Integer.MIN_VALUE;
    /**
     * Most width, height and spacing methods dereference this without a null check; only
     * getLineOffset tolerates null.
     */
    private CharacterProperties storyContext;
    /**
     * Held as a short, so setContentKind keeps only the low 16 bits of the int it is given.
     */
    private short contentKind;
    /**
     * Single flags 1, 2, 4, 8, 16, 32 and 64 use bits 0–6, mask 896 covers bits 7–9 and mask 57344
     * covers bits 13–15, so none of them overlap.
     */
    private short flags;
    /**
     * These TreeNode links are separate from the DocumentNode sibling chain that the navigation
     * methods use.
     */
    private TreeNode prevSibling2;
    private TreeNode nextSibling2;

    @Override
    final int getPartType() {
        return 64;
    }

    @Override
    final boolean isFlagged() {
        // Every span reports itself as flagged, and setFlagged ignores its argument, so the flag
        // cannot be cleared.
        return true;
    }

    @Override
    final void setFlagged(boolean value) {
    }

    protected void detachFromTree() throws Exception {
        // Layout and links are detached first; refreshParagraph then invalidates the paragraph
        // layout, but only when the paragraph's owner has node kind 16.
        NodeUtils.detachLayout(this);
        NodeUtils.detachLinks(this);
        this.refreshParagraph();
    }

    @Override
    void remove() throws Exception {
        // The detach runs before super.remove so that getParagraph can still reach the owning
        // paragraph while it is being refreshed.
        detachFromTree();
        super.remove();
    }

    @Override
    final DocumentNode getNextPart() {
        this.getParagraph();
        // Returns the next sibling only when it sits in the same container, so a walk over parts
        // stops at a container boundary instead of crossing it.
        if (null != (Span) this.getNextSibling() && ((Span) this.getNextSibling()).getContainer() == this.getContainer()) {
            return (Span) this.getNextSibling();
        }
        return null;
    }

    private Span getNextIfSameParent() {
        this.getParagraph();
        // Same-container test as getNextPart, but it goes through getLeftNeighbor, which prefers
        // linked neighbors stored in props over the plain sibling chain.
        if (null != this.getLeftNeighbor() && this.getLeftNeighbor().getContainer() == this.getContainer()) {
            return this.getLeftNeighbor();
        }
        return null;
    }

    @Override
    final DocumentNode getPrevPart() {
        this.getParagraph();
        // Returns the previous sibling only when it shares this span's container; otherwise
        // returns null.
        if (null != (Span) this.getPrevSibling() && ((Span) this.getPrevSibling()).getContainer() == this.getContainer()) {
            return (Span) this.getPrevSibling();
        }
        return null;
    }

    private Span getPreviousIfSameParent() {
        this.getParagraph();
        // Goes through getRightNeighbor, so linked neighbors in props take precedence over the
        // previous sibling.
        if (null != this.getRightNeighbor() && this.getRightNeighbor().getContainer() == this.getContainer()) {
            return this.getRightNeighbor();
        }
        return null;
    }

    @Override
    final boolean isFirstChild() {
        this.getParagraph();
        // True exactly when no next sibling exists, whatever sits before this span.
        return null == (Span) this.getNextSibling();
    }

    @Override
    final boolean applyAction(int action) throws Exception {
        // The Aps reference is cleared for every action. Only actions with bit 2 set, such as 3,
        // go on to the container and mark the parent dirty. The result is always false.
        this.setAps((Glyph2) null);
        if ((action & 2) != 0) {
            if (this.getContainer() != null) {
                this.getContainer().applyAction(action);
            }

            if (this.getParentNode() != null) {
                this.getParentNode().markDirty();
            }
        }

        return false;
    }

    final FontMetrics getFontMetrics() {
        // Invalid style data yields null, and callers such as computeLeadingExtra then treat the
        // inset as zero.
        if (!this.storyContext.getStyleData().isValid()) {
            return null;
        } else {
            LayoutKey key = new LayoutKey(this.storyContext);
            this.storyContext.getLayoutCache();
            // Metrics are cached per layout key, so spans whose contexts build equal keys share
            // one FontMetrics instance. A miss creates the metrics and stores them.
            FontMetrics rec = CollectionUtil.find(this.storyContext.getLayoutCache().fontMetricsCache, key);
            if (rec == null) {
                rec = FontMetrics.create(this.storyContext.getSizedFont(), this.getRoot().getContextHolder(), this.storyContext.getStyleData());
                CollectionUtil.put(this.storyContext.getLayoutCache().fontMetricsCache, key, rec);
            }

            return rec;
        }
    }

    @Override
    int getTop() throws Exception {
        // The top edge is the container's line offset minus the line's baseline top; the container
        // must be a BorderBox or the cast fails.
        return ((BorderBox) this.getContainer()).getLineOffset() - ((BorderBox) this.getContainer()).getLineMetrics().baselineTop;
    }

    @Override
    int getWidth() throws Exception {
        // Leading and trailing padding are nonzero only when flag 4 or flag 8 is set and the span
        // is not hidden.
        return this.getWidth3() + this.getLeadingSpace() + this.getTrailingPad();
    }

    @Override
    final void setWidth(int width) {
    }

    @Override
    int getHeight() throws Exception {
        this.getContainer();
        // The height always comes from the container, so every span on a line reports the
        // container's height.
        return this.getContainer().getHeightValue();
    }

    @Override
    final void setHeight(int height) {
    }

    @Override
    int getHeightValue() throws Exception {
        // Hidden spans contribute no line height; otherwise the height is the sized font's line
        // height in pixels.
        return this.isHidden() ? 0 : this.storyContext.getSizedFont().getLineHeightPixels();
    }

    @Override
    final void setParentNode(NodeBase editor) {
        // Stores the editor as the owner through the base setter, skipping this class's setOwner
        // override. The cast fails if the editor is not a NodeWriter.
        super.setOwner((NodeWriter) editor);
    }

    abstract int getTypeCode() throws Exception;

    final boolean isBorderSet() {
        // Reads the padding bit (value 4) of the packed bits 7–9 field.
        return (this.getFlagBits() & 4) != 0;
    }

    final void setPadding(boolean value) {
        // Only sets the bit, never clears it, and does nothing for hidden spans.
        if (true != this.isHidden()) {
            this.setFlagBits(this.getFlagBits() | 4);
            if (this.getContainer() != null) {
                this.getContainer().isFlagged();
            }
        }

    }

    int getLevelOverride() {
        // Zero by default; isDeleted treats 2 and isInserted treats 3 as revision markers.
        return 0;
    }

    final int getContentKind() {
        return this.contentKind;
    }

    final void setContentKind(int value) {
        this.contentKind = (short) value;
    }

    int getHashCode() throws Exception {
        return 1517976186;
    }

    String getText() throws Exception {
        return null;
    }

    int getTextLength() throws Exception {
        return 0;
    }

    int getLength() throws Exception {
        return 0;
    }

    boolean isSplittable() {
        return false;
    }

    int getTextCode() throws Exception {
        // A nonzero text code stored in props wins; otherwise the code comes from the type code's
        // category mask.
        return this.hasProps() && this.props.getTextCode() != 0 ? this.props.getTextCode() : CharKindTable.maskCategory(this.getTypeCode());
    }

    final void setExtraSpacingBase(int value) {
        this.ensureProps();
        this.props.setSpacing(5121);
    }

    int getNodeType() {
        return 0;
    }

    void refresh(int action) throws Exception {
    }

    Span getLinkedSpan() {
        return null;
    }

    void linkSpan(Span linked) {
    }

    int getLinkOffset() {
        return 0;
    }

    int getLeader() {
        return 0;
    }

    void setLeader(int value) {
    }

    Span splitAt(int offset) throws Exception {
        // The base span cannot be split, which matches isSplittable returning false.
        throw new IllegalStateException();
    }

    boolean allowSplit(boolean left) throws Exception {
        return false;
    }

    int getOffsetAt(int offset) throws Exception {
        // Example: content width 40, leading pad 3 and trailing pad 2 on a span of length 1 give
        // 45 at offset 0, because that offset is both first and last.
        return this.getWidth3() + this.getOffsetAdjust(offset);
    }

    char charAt4(int offset) throws Exception {
        // Depends on getText returning non-null text and on the offset being inside it.
        return this.getText().charAt(offset);
    }

    TabStops getTabStops() throws Exception {
        return null;
    }

    ListCursor getBorderStyle(boolean bottom) {
        throw new IllegalStateException();
    }

    Story3 getShading() {
        return null;
    }

    void setShading(Story3 shading) {
    }

    int getTrailingWidth() throws Exception {
        // Zero when hidden; otherwise ascent plus optional external leading plus the inset extra
        // computed by computeLeadingWidth.
        return this.isHidden() ? 0 : this.computeLeadingWidth();
    }

    int getLeadingWidth() throws Exception {
        if (this.isHidden()) {
            return 0;
        } else {
            // Zero when hidden or when the span starts its line; otherwise descent plus the
            // top-inset extra.
            return this.isFirstInLine() ? 0 : this.computeTrailingWidth();
        }
    }

    private int computeLeadingWidth() throws Exception {
        // With no parent node the no-leading setting is read from the container's properties
        // instead of the span's own.
        boolean nbs = this.getParentNode() == null ? ((BorderBox) this.getContainer()).getProperties().getNoLeading() : this.getProperties().getNoLeading();
        int leading = nbs ? 0 : this.storyContext.getSizedFont().getExternalLeading();
        // Example: ascent 12, external leading 2 and line height 16 with a right inset of 0.25
        // give 12 + 2 + 4 = 18.
        return this.storyContext.getSizedFont().getAscentPixels() + leading + this.computeLeadingExtra();
    }

    private int computeTrailingWidth() throws Exception {
        return this.storyContext.getSizedFont().getDescentPixels() + this.computeTrailingExtra();
    }

    private int computeLeadingExtra() throws Exception {
        FontMetrics nm;
        // The line height times the right inset of the cached metrics, truncated toward zero by
        // the int cast; zero when no metrics are available.
        return (nm = this.getFontMetrics()) == null ? 0 : (int) (this.storyContext.getSizedFont().getLineHeightPixels() * nm.getRightInset());
    }

    private int computeTrailingExtra() throws Exception {
        FontMetrics nm;
        // The same scaling as computeLeadingExtra, but using the top inset.
        return (nm = this.getFontMetrics()) == null ? 0 : (int) (this.storyContext.getSizedFont().getLineHeightPixels() * nm.getTopInset());
    }

    protected boolean isNotFirst() throws Exception {
        return !this.isFirstInLine();
    }

    final int computeTrailingWidthSum() throws Exception {
        if (this.isHidden()) {
            return 0;
        } else if (!this.isNotFirst()) {
            return 0;
        } else {
            // Only spans that are neither hidden nor first in their line count both edges, plus
            // twice the frame offset.
            return this.computeLeadingWidth() + this.computeTrailingWidth() + 2 * this.getFrameOffset();
        }
    }

    final int getLeftNeighborWidth() throws Exception {
        if (this.isFirstInLine()) {
            return this.getTrailingWidth();
        } else if (this.getNoSpaceRaiseLower()) {
            return this.getTrailingWidth() + this.getFrameOffset();
        } else {
            // The story position (raise or lower) is subtracted on this side and clamped at zero.
            // Example: width 18, frame offset 0 and position 20 give max(0, -2) = 0.
            return Math.max(0, this.getTrailingWidth() + this.getFrameOffset() - this.storyContext.getPosition());
        }
    }

    final int getRightNeighborWidth() throws Exception {
        if (this.isHidden()) {
            return 0;
        } else if (this.isFirstInLine()) {
            return this.getLeadingWidth();
        } else if (this.getNoSpaceRaiseLower()) {
            return this.getLeadingWidth() + this.getFrameOffset();
        } else {
            // Mirror of getLeftNeighborWidth: the position is added here, so a raised span widens
            // this side.
            return Math.max(0, this.getLeadingWidth() + this.getFrameOffset() + this.storyContext.getPosition());
        }
    }

    protected boolean getNoSpaceRaiseLower() {
        // The container must be a BorderBox; its properties decide whether raise or lower offsets
        // are ignored.
        return ((BorderBox) this.getContainer()).getProperties().getNoSpaceRaiseLower();
    }

    int getWidth3() throws Exception {
        if (this.isHidden()) {
            return 0;
        } else {
            // Integer.MIN_VALUE marks the cached width as not yet computed
            if (Integer.MIN_VALUE == this.cachedWidth) {
                // Hidden spans skip this, so a stale cache survives until the span is shown again
                // or the cache is reset.
                this.cachedWidth = this.computeWidth(this.computeTextWidth(), this.getLength());
            }

            return this.cachedWidth;
        }
    }

    final void setWidth2(int width) throws Exception {
        // Overwrites the cache without validation; passing Integer.MIN_VALUE forces the next
        // getWidth3 to recompute.
        this.cachedWidth = width;
    }

    int computeTextWidth() throws Exception {
        // Measures the full getText string in the context's pixel units.
        return this.storyContext.getContext().measureTextPixels(this.getText());
    }

    final int computeWidth(int textWidth, int length) throws Exception {
        // The measured width, length, base level and per-span spacing are combined in
        // NodeUtils.computeWidth.
        return NodeUtils.computeWidth(textWidth, length, this.getBaseLevel(), this.computeSpacing());
    }

    int computeSpacing() throws Exception {
        int spacing;
        if (this.getFieldRange() != null) {
            // Within a field range, the range's end span takes the remainder and every other span
            // takes the gap size.
            spacing = this.getFieldRange().getEnd() == this ? this.getFieldRange().getRemainder() : this.getFieldRange().getGapSize();
        } else {
            // Example: merged width 3 with a leading character gives 6; grid offset 2 with a
            // trailing edge gives 4; extra spacing 1 makes the spacing 11.
            int doc = this.storyContext.getMergedWidth() * (this.hasLeadingCharacter() ? 2 : 1);
            int grid = this.getGridOffset();
            grid *= this.hasTrailingEdge() ? 2 : 1;
            spacing = doc + grid + this.getExtraSpacing();
        }

        // Scaling applies only to nonzero spacing and only when text shaping is enabled.
        if (spacing != 0 && this.storyContext.isTextShapingEnabled()) {
            spacing = CollectionUtil.scale(spacing, this.storyContext.getScaleMetrics().getFactor());
        }

        return spacing;
    }

    protected final boolean hasDistinctFieldRange() {
        // True when a field range exists and is not marked unscaled.
        return this.getFieldRange() != null && !this.getFieldRange().isUnscaled();
    }

    int getBaseLevel() throws Exception {
        // A distinct field range supplies its own scale; otherwise the base level comes from the
        // context.
        return this.hasDistinctFieldRange() ? this.getFieldRange().getScale() : this.storyContext.getBaseLevel();
    }

    final int getGridOffset() {
        // Without snap-to-grid the offset is zero, even when the span has no container.
        if (!this.storyContext.getSnapToGrid()) {
            return 0;
        } else {
            if (this.getContainer() == null) {
                throw new IllegalStateException("Span.DocGridSpacing, container is null");
            }

            NodeProperties grid = this.getGridProperties();
            // Applies only when the grid properties use line spacing rule 1. Example: a line
            // spacing value of 8192 gives 8192 / 4096.0 = 2.
            return grid != null && grid.getLineSpacingRule() == 1 ? CollectionUtil.toInt(grid.getLineSpacingValue() / 4096.0) : 0;
        }
    }

    boolean hasCustomWidth() throws Exception {
        // A span counts as custom-width exactly when its context font is embedded; canMergeWith
        // refuses to join spans that differ here.
        return this.storyContext.isFontEmbedded();
    }

    final boolean isFitText() {
        return this.hasProps() ? this.props.isFitText() : false;
    }

    final void setBorderStyleFlag(boolean value) {
        this.ensureProps();
        this.props.setBorderStyleFlag(value);
    }

    final void setPageBreakFlagged(boolean value) {
        // Flag 1 must match on both spans for canMergeWith to allow a merge.
        this.setFlag((short) 1, value);
    }

    final boolean isBreakAfter() {
        // Flag 2 blocks merging inside a container-border container; see canMergeWith.
        return this.getFlag((short) 2);
    }

    final void setBreakBefore(boolean after) {
        this.setFlag((short) 2, true);
    }

    final int getExtraSpacing() {
        // The base class returns false from supportsSpacing, so extra spacing reads as zero unless
        // a subclass enables it.
        if (!this.supportsSpacing()) {
            return 0;
        } else {
            return !this.hasProps() ? 0 : this.props.getExtraSpacing();
        }
    }

    final void setExtraSpacing(int value) {
        if (this.supportsSpacing()) {
            // Setting zero on a span without props does not allocate props; any stored change
            // resets the width cache.
            if (value != 0 || this.hasProps()) {
                this.ensureProps();
                this.props.setExtraSpacing(value);
                this.cachedWidth = Integer.MIN_VALUE;
            }

        }
    }

    boolean supportsSpacing() {
        return false;
    }

    final void resetFlags() throws Exception {
        this.setExtraSpacing(0);
        // Whether to refresh is decided before the flags are cleared. hasBreakBefore also counts a
        // page break on the container, which this method does not clear.
        boolean refresh = this.getFlag((short) 4) | this.getFlag((short) 8) | this.hasBreakBefore();
        this.setFlag((short) 4, false);
        this.setFlag((short) 8, false);
        this.setFlag((short) 16, false);
        if (refresh) {
            // Action 3 includes bit 2, so the container and parent node are refreshed as well.
            this.applyAction(3);
        }

    }

    final boolean isVisibleText() throws Exception {
        // Type code 0 and special runs never count as visible text.
        if (this.getTypeCode() == 0) {
            return false;
        } else {
            return !this.isSpecialRun();
        }
    }

    final boolean isSpecialRun() throws Exception {
        // The span needs run properties with a shape, or the lookup fails.
        return this.getTypeCode() == 25604 && this.getRunProps().getShape().isFrozen();
    }

    final boolean isInTitleRegion() {
        // A context whose text differs from the KeyPair sentinel places the span in a title
        // region.
        return !KeyPair.areEqual(this.storyContext.getText(), KeyPair.SENTINEL);
    }

    final boolean isInFitTextCell() {
        // Unlike getGridOffset, this check runs unconditionally, so any call without a container
        // throws.
        if (this.getContainer() == null) {
            throw new IllegalStateException("Span.IsInCellMarkedAsFitText, container is null");
        }

        return ((BorderBox) this.getContainer()).isInFitTextCell();
    }

    final NodeRange4 getFieldRange() {
        return this.hasProps() ? this.props.getFieldRange() : null;
    }

    final void setFieldRange(NodeRange4 range) {
        // Clearing to null on a span without props does not allocate props.
        if (this.hasProps() || range != null) {
            this.ensureProps();
            this.props.setFieldRange(range);
        }

    }

    abstract Span getNextPart2() throws Exception;

    protected final void copyInto(Span dest) throws Exception {
        dest.setContext(this.storyContext);
        dest.setAlignment(this.getAlignment3());
        dest.setFlagBits(this.getFlagBits());
        // The copy gets its own FieldProperties holding only the run properties and child span.
        // Field range, parent span, neighbors, extra spacing and overflow alignment are left out.
        if (this.hasProps() && (this.props.getRunProps() != null || this.props.getChildSpan() != null)) {
            dest.props = new FieldProperties(dest);
            dest.props.setRunProps(this.props.getRunProps());
            dest.props.setChildSpan(this.props.getChildSpan());
        }

        dest.isIndexUnset();
        this.hasProps();
    }

    void relink(Map<Span, Span> table, Span original) {
        // Follows a copy: the table maps original spans to their copies, and the parent span is
        // redirected through that lookup.
        if (null != original.getParentSpan()) {
            this.setParentSpan(CollectionUtil.find(table, original.getParentSpan()));
        }

        if (null != original.getLinkedSpan()) {
            // The linked span is wired both ways, but only when the table holds a copy for it.
            Span linked = CollectionUtil.find(table, original.getLinkedSpan());
            if (linked != null) {
                this.linkSpan(linked);
                linked.linkSpan(this);
            }
        }

    }

    boolean isHorizontalRule() {
        return false;
    }

    boolean isSpecialBreak() {
        return false;
    }

    final int getAlignment3() {
        // values above 6 do not fit in the packed bits and are kept in props
        int tmp = this.getMaskedBits(57344, 13);
        // Example: after setAlignment(9), bits 13–15 hold 7, so this returns the 9 kept in props.
        return tmp > 6 ? this.props.getAlignment3() : tmp;
    }

    final void setAlignment(int value) {
        if (value >= 0 && value <= 6) {
            // Values 0 to 6 live only in the bits; a value stored in props earlier stays there but
            // is ignored, because the bits no longer read 7.
            this.setMaskedBits(57344, 13, value);
        } else {
            // 7 is the marker that sends getAlignment3 to props; setMaskedBits alone would keep
            // only the low three bits of a larger value.
            this.setMaskedBits(57344, 13, 7);
            this.ensureProps();
            this.props.setAlignment(value);
        }

    }

    final boolean isLocked() {
        return (this.getFlagBits() & 2) != 0;
    }

    final void setLocked(boolean value) {
        // -3 clears exactly the bit with value 2 in the 3-bit field.
        this.setFlagBits(value ? this.getFlagBits() | 2 : this.getFlagBits() & -3);
    }

    boolean isHidden() {
        return (this.getFlagBits() & 1) != 0;
    }

    final void setHiddenFlag(boolean value) throws Exception {
        // No change means no relayout; otherwise action 3 propagates to the container and parent.
        if (value != this.isHidden()) {
            this.setFlagBits(value ? this.getFlagBits() | 1 : this.getFlagBits() & -2);
            this.applyAction(3);
        }

    }

    final Span getParentSpan() {
        return !this.hasProps() ? null : this.props.getParentSpan();
    }

    final void setParentSpan(Span parent) {
        // Props are allocated only for a non-null parent; null clears an existing parent without
        // creating props.
        if (parent != null) {
            this.ensureProps();
        }

        if (this.hasProps()) {
            this.props.setParentSpan(parent);
        }

    }

    final boolean hasNextSpan() {
        // True when the owner can be viewed as a TableRow paragraph.
        return null != this.getParagraph();
    }

    final boolean hasContainer() {
        return null != this.getParentNode();
    }

    final Span getRightNeighbor() {
        // Once any linked neighbor exists, props take over completely; a missing right link then
        // yields null instead of the sibling.
        return this.hasLinkedNeighbors() ? this.props.getRightNeighbor() : (Span) this.getPrevSibling();
    }

    final void setRightNeighbor(Span right) {
        this.ensureProps();
        // detachNeighbors runs before the write, so on first use the other side keeps the current
        // sibling instead of becoming null.
        this.detachNeighbors();
        this.props.setRightNeighbor(right);
    }

    final Span getLeftNeighbor() {
        return this.hasLinkedNeighbors() ? this.props.getLeftNeighbor() : (Span) this.getNextSibling();
    }

    final void setLeftNeighbor(Span value) {
        this.ensureProps();
        this.detachNeighbors();
        this.props.setLeftNeighbor(value);
    }

    final boolean hasLinkedNeighbors() {
        // True when props hold either a left or a right linked neighbor.
        return this.hasProps() && (this.props.getLeftNeighbor() != null || this.props.getRightNeighbor() != null);
    }

    final void clearNeighbors() {
        // With both links null, the neighbor getters fall back to the sibling chain again.
        if (this.hasProps()) {
            this.props.setLeftNeighbor((Span) null);
            this.props.setRightNeighbor((Span) null);
        }
    }

    @Override
    final NodeWriter getOwner() {
        // Only a paragraph counts as the owner here.
        return this.getParagraph();
    }

    @Override
    final void setOwner(NodeWriter value) {
        // Setting null does not clear ownership. It moves the span up to the current owner's
        // parent node, and clears it only when no owner is set.
        super.setOwner(value == null && super.getOwner() != null ? super.getOwner().getParentNode() : value);
    }

    final TableRow getParagraph() {
        return CollectionUtil.castTo(super.getOwner(), TableRow.class);
    }

    final Span getPreviousSpan() {
        // Maps to getNextPart, the following sibling in the same container.
        return (Span) this.getNextPart();
    }

    final Span getPreviousSibling() {
        // Without linked neighbors this is getNextPart; with them it uses the left neighbor, still
        // limited to the same container.
        return !this.hasLinkedNeighbors() ? (Span) this.getNextPart() : this.getNextIfSameParent();
    }

    final Span getNextSpan() {
        // Maps to getPrevPart, the preceding sibling in the same container.
        return (Span) this.getPrevPart();
    }

    final Span getNextSibling2() {
        // With linked neighbors it uses the right neighbor, limited to the same container.
        return !this.hasLinkedNeighbors() ? (Span) this.getPrevPart() : this.getPreviousIfSameParent();
    }

    final CharacterProperties getContext() {
        return this.storyContext;
    }

    final void setContext(CharacterProperties value) throws Exception {
        if (!CollectionUtil.areEqual(value, this.storyContext)) {
            // The incoming context is frozen before being stored; an equal value is a no-op and
            // triggers no relayout.
            value.freeze();
            this.storyContext = value;
            if (this.getContainer() != null) {
                this.getContainer().applyAction(3);
            }

        }
    }

    final Shape2 getRunProps() {
        return this.hasProps() ? this.props.getRunProps() : null;
    }

    final void setRunProps(Shape2 value) {
        this.ensureProps();
        // Props are created even when the value is unchanged; a new value is frozen before being
        // stored.
        if (!CollectionUtil.areEqual(value, this.props.getRunProps())) {
            value.freeze();
            this.props.setRunProps(value);
            this.getContainer();
        }

    }

    final Span getChildSpan() {
        return this.hasProps() ? this.props.getChildSpan() : null;
    }

    final void setChildSpan(Span value) {
        // Always allocates props, even when the value is null.
        this.ensureProps();
        this.props.setChildSpan(value);
    }

    final void splitInto(Span dest) throws Exception {
        NodeCursor3 iterator;
        (iterator = this.getParentNode().getCursor()).moveTo(this);
        iterator.insertBefore(dest);
        dest.setContext(this.storyContext);
        dest.setParentSpan(this.getParentSpan());
        dest.setAlignment(this.getAlignment3());
        dest.setLocked(this.isLocked());
        dest.setLeftEdgeOffset(this.getLeftEdgeOffset());
        dest.setTop(this.getTop());
        dest.setFlag((short) 4, this.getFlag((short) 4));
        dest.setFlag((short) 8, this.getFlag((short) 8));
        // Uses the base setter so the owner is the parent node as given, not redirected by the
        // setOwner override.
        dest.superSetOwner(this.getParentNode());
        // This span's cached width is reset because part of its content now belongs to dest.
        this.cachedWidth = Integer.MIN_VALUE;
        if (this.hasNextSpan()) {
            this.getParagraph();
            // Captured before relinking, because once dest is spliced in front this span is no
            // longer first.
            boolean first = this.isFirstInParagraph();
            dest.setOwner(this.getParagraph());
            // dest is spliced between the old previous sibling and this span, keeping the doubly
            // linked chain consistent in both directions.
            dest.setNextSibling(this);
            dest.setPrevSibling(this.getPrevSibling());
            if (null != dest.getPrevSibling()) {
                ((Span) dest.getPrevSibling()).setNextSibling(dest);
            }

            this.setPrevSibling(dest);
            if (first) {
                // The paragraph's first-span pointer moves to dest only when this span was first.
                this.getParagraph().setFirstSpan(dest);
            }

            ((BorderBox) this.getContainer()).addSpan(dest);
            dest.getContainer();
            this.isLastInParagraph();
        }
    }

    protected final void mergeWithNext() throws Exception {
        // The width cache is reset because this span absorbs the following one.
        this.cachedWidth = Integer.MIN_VALUE;
        if (!this.isLocked()) {
            this.isLocked();
            ((Span) this.getNextSibling()).isLocked();
        }

        NodeCursor3 zBd;
        (zBd = this.getParentNode().getCursor().duplicate()).moveTo((Span) this.getNextSibling());
        zBd.removeCurrent();
        zBd.movePrevious();
        // This span now ends where the next one ended, so it takes over that span's flag 8, which
        // drives trailing padding.
        this.setFlag((short) 8, ((Span) this.getNextSibling()).getFlag((short) 8));
        // Container-tail and paragraph-last pointers move to this span while the next span is
        // still attached and can reach its container and paragraph.
        if (((Span) this.getNextSibling()).isContainerTail()) {
            ((BorderBox) ((Span) this.getNextSibling()).getContainer()).setLastSpan(this);
        }

        if (((Span) this.getNextSibling()).isLastInParagraph()) {
            ((Span) this.getNextSibling()).getParagraph().setLastSpan(this);
        }

        ((Span) this.getNextSibling()).setFlag((short) 64, true);
        this.getNextSibling().setContainer((CompositeLayoutEntity) null);
        this.getNextSibling().setOwner((NodeWriter) null);
        this.getNextSibling().setParentNode((NodeBase) null);
        // The chain is relinked past the absorbed span; the new next sibling, if any, points back
        // to this span.
        this.setNextSibling(this.getNextSibling().getNextSibling());
        if (null != this.getNextSibling()) {
            this.getNextSibling().setPrevSibling(this);
        }
    }

    /**
     * Every early return is false; a merge is allowed only when all checks pass.
     */
    protected final boolean canMergeWith(int nextType, boolean hasNFCTextcodeExceptionList) throws Exception {
        if (this.isContainerTail()) {
            return false;
        } else if (this.getTextCode() != 5121 && this.getTextCode() != nextType) {
            return false;
        } else if (this.isLocked()) {
            return false;
        } else if (((Span) this.getNextSibling()).getTypeCode() != this.getTypeCode()) {
            return false;
        } else if (((Span) this.getNextSibling()) instanceof HyphenSpan) {
            return false;
        } else if (((Span) this.getNextSibling()) instanceof FootnoteNode) {
            return false;
        } else if (((Span) this.getNextSibling()) instanceof IdentifiedNode) {
            return false;
        } else if (this.getTextCode() != ((Span) this.getNextSibling()).getTextCode()) {
            return false;
        } else {
            // Contexts match by CollectionUtil.areEqual or by equals.
            boolean match = CollectionUtil.areEqual(this.storyContext, ((Span) this.getNextSibling()).storyContext) || this.storyContext.equals(((Span) this.getNextSibling()).storyContext);
            if (!match) {
                return false;
            } else if (!this.hasSpacingSpan() && !((Span) this.getNextSibling()).hasSpacingSpan()) {
                if (((Span) this.getNextSibling()).isLocked() != this.isLocked()) {
                    return false;
                } else if (this.getText() != null && ((Span) this.getNextSibling()).getText() != null && this.getText().length() + ((Span) this.getNextSibling()).getText().length() > 16382) {
                    return false;
                } else if (Integer.MAX_VALUE - this.getWidth3() < ((Span) this.getNextSibling()).getWidth3()) {
                    return false;
                } else {
                    TextRun2 run;
                    if ((run = CollectionUtil.castTo(this, TextRun2.class)) != null && run.getSpacingAdjust() != 0) {
                        return false;
                    } else if ((run = CollectionUtil.castTo((Span) this.getNextSibling(), TextRun2.class)) != null && run.getSpacingAdjust() != 0) {
                        return false;
                    } else if (this.getLevelOverride() != ((Span) this.getNextSibling()).getLevelOverride() && (this.isDeleted() || ((Span) this.getNextSibling()).isDeleted() || this.isInserted() || ((Span) this.getNextSibling()).isInserted())) {
                        return false;
                    } else if (this.getContainer().isContainerBorder() && (this.getFlag((short) 2) || ((Span) this.getNextSibling()).getFlag((short) 2))) {
                        return false;
                    } else if (this.hasCustomWidth() != ((Span) this.getNextSibling()).hasCustomWidth()) {
                        return false;
                    } else if (this.getTypeCode() == 9217 && (hasNFCTextcodeExceptionList && Character.isDigit(this.getText().charAt(0)) != Character.isDigit(((Span) this.getNextSibling()).getText().charAt(0)) || (this.getText().charAt(0) == 0) != (((Span) this.getNextSibling()).getText().charAt(0) == 0))) {
                        return false;
                    } else if (this.isFitText() != ((Span) this.getNextSibling()).isFitText()) {
                        return false;
                    } else if (this.getFlag((short) 1) != ((Span) this.getNextSibling()).getFlag((short) 1)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }
    }

    final int getEndOffset() {
        // The left edge offset plus the leading pad.
        return this.getLeftEdgeOffset() + this.getLeadingSpace();
    }

    final int getOffsetAdjust(int offset) throws Exception {
        int adjust = 0;
        // Example: for length 5, offset 0 gets the leading pad and offsets 4 and above get the
        // trailing pad. For length 0 or 1, offset 0 gets both.
        if (offset == 0) {
            adjust += this.getLeadingSpace();
        }

        if (offset >= this.getLength() - 1) {
            adjust += this.getTrailingPad();
        }

        return adjust;
    }

    final int getLeadingSpace() {
        return this.getPadding(this.getFlag((short) 4));
    }

    final int getTrailingPad() {
        return this.getPadding(this.getFlag((short) 8));
    }

    private int getPadding(boolean shouldBreak) {
        // Padding is the context's scaled spacing value, and only when the flag is set and the
        // span is not hidden.
        return shouldBreak && !this.isHidden() ? this.storyContext.getSpacingMetrics().getScaledValue() : 0;
    }

    Rect2 createLayoutBox() throws Exception {
        int top = this.getTop();
        int height = ((BorderBox) this.getContainer()).getHeightValue();
        TableProps format;
        // Under line spacing rule 1 the box uses the line's baseline height and line height
        // instead of the span top and container height.
        if ((format = (TableProps) ((TableRow) ((BorderBox) this.getContainer()).getOwner()).getTableProps()).getLineSpacingRule() == 1) {
            top = ((BorderBox) this.getContainer()).getLineMetrics().baselineHeight;
            height = ((BorderBox) this.getContainer()).getLineMetrics().getLineHeight();
        }

        int inset = this.storyContext.getSpacingMetrics().getScaledValue();
        // The inset shrinks the box at top and bottom. Example: top 10, height 20 and inset 2 give
        // y 12 and height 16.
        return new Rect2(this.getLeftEdgeOffset(), top + inset, this.getWidth3(), height - 2 * inset);
    }

    int getLineOffset() throws Exception {
        int offset = 0;
        // Only visible text computes a baseline offset; otherwise it stays 0.
        if (this.isVisibleText()) {
            if (((TableProps) ((TableRow) ((BorderBox) this.getContainer()).getOwner()).getTableProps()).getLineSpacingRule() == 1) {
                ((BorderBox) this.getContainer()).getLineMetrics();
                offset = LineSpacingCalc.computeExactOffset(this);
            } else {
                offset = ((BorderBox) this.getContainer()).getLineMetrics().computeOffset(this);
            }
        }

        int halfPoints = this.storyContext == null ? 0 : this.storyContext.getFontSizeHalfPoints();
        // A null context contributes 0 half points. Example: line offset 100, 24 half points and
        // offset 18 give 106.
        return ((BorderBox) this.getContainer()).getLineOffset() + halfPoints - offset;
    }

    private int getFrameOffset() throws Exception {
        // Only boundary kinds get a frame offset, equal to the scaled spacing value.
        return !CharKindTable.isBoundaryKind(this.getTypeCode()) ? 0 : this.storyContext.getSpacingMetrics().getScaledValue();
    }

    final boolean isFloating() {
        // Flag 64 is set by mergeWithNext on the span it absorbs.
        return this.getFlag((short) 64);
    }

    final boolean isKeepNext() {
        return this.getFlag((short) 4);
    }

    final void setKeepNext(boolean set) {
        this.setFlag((short) 4, set);
    }

    final boolean isKeepLines() {
        return this.getFlag((short) 8);
    }

    final void setKeepLines(boolean value) {
        this.setFlag((short) 8, value);
    }

    final boolean hasBreakBefore() {
        // A page break before the container counts as well, without flag 16 being set.
        return null != this.getContainer() && ((BorderBox) this.getContainer()).hasPageBreakBefore() ? true : this.getFlag((short) 16);
    }

    final void setBreakAfter(boolean set) {
        this.setFlag((short) 16, set);
    }

    final boolean isPageBreak() {
        return this.getFlag((short) 32);
    }

    final void setPageBreak(boolean set) {
        this.setFlag((short) 32, set);
    }

    final FieldNode findField(boolean searchParent, int... fieldTypes) {
        // With searchParent the span itself is skipped and the walk starts at its parent.
        Span span = searchParent ? this.getParentSpan() : this;

        FieldNode field;
        do {
            if (span == null) {
                return null;
            }

            // An empty fieldTypes list matches any field; otherwise the field's type must appear
            // in the list. The walk ends with null at the top of the parent chain.
            if ((field = CollectionUtil.castTo(span, FieldNode.class)) != null && (fieldTypes.length == 0 || ArrayUtil2.indexOf(fieldTypes, field.getFieldType(), 0, fieldTypes.length) >= 0)) {
                return field;
            }

            span = span.getParentSpan();
        } while (true);
    }

    final boolean isDeleted() {
        return this.getLevelOverride() == 2;
    }

    final boolean isTrackingEnabled() {
        // The context must be non-null; tracking state comes from the context's own context
        // object.
        return this.storyContext.getContext().isTrackingEnabled();
    }

    final boolean isInserted() {
        return this.getLevelOverride() == 3;
    }

    final Span getSpecialNeighbor() throws Exception {
        Span neighbor;
        // Returns the resolved following part only when its type code is 9217.
        return (neighbor = CursorUtil.resolveForward((Span) this.getNextPart())) != null && neighbor.getTypeCode() == 9217 ? neighbor : null;
    }

    boolean hasLeadingCharacter() throws Exception {
        return false;
    }

    boolean hasTrailingEdge() throws Exception {
        return false;
    }

    boolean isFirstInLine() throws Exception {
        return false;
    }

    boolean hasRevisionMark() throws Exception {
        return false;
    }

    @Override
    public final TreeNode getPrevSibling2() {
        return this.prevSibling2;
    }

    @Override
    public final void setPrevSibling2(TreeNode value) {
        this.prevSibling2 = value;
    }

    @Override
    public final TreeNode getNextSibling4() {
        return this.nextSibling2;
    }

    @Override
    public final void setNextSibling2(TreeNode value) {
        this.nextSibling2 = value;
    }

    @Override
    public final int getIndex() {
        return this.index;
    }

    @Override
    public final void setIndex(int value) {
        this.index = value;
    }

    @Override
    public final int getIndexSecondary() {
        return this.indexSecondary;
    }

    @Override
    public final void setIndexSecondary(int value) {
        this.indexSecondary = value;
    }

    @Override
    public final boolean isIndexUnset() {
        return this.index == Integer.MIN_VALUE;
    }

    @Override
    public final void clearIndex() {
        this.index = Integer.MIN_VALUE;
    }

    private void refreshParagraph() {
        // The paragraph's owner must be non-null for the node-kind check.
        if (this.getParagraph() != null && this.getParagraph().getOwner().getNodeKind() == 16) {
            this.getParagraph().invalidateLayout();
        }

    }

    private NodeProperties getGridProperties() {
        if (this.getContainer() == null) {
            return null;
        } else {
            TableCell cell;
            // The ancestor at level 2 must be a TableCell, and its owner a ChainRoot, for the
            // casts to succeed.
            if ((cell = (TableCell) ((BorderBox) this.getContainer()).getAncestor(2)) == null) {
                return null;
            } else {
                return (NodeProperties) ((ChainRoot) cell.getOwner()).getTableProps();
            }
        }
    }

    private boolean hasSpacingSpan() throws Exception {
        // Recomputes the full spacing on every call; nothing is cached.
        return this.computeSpacing() != 0;
    }

    protected final boolean getFlag(short k) {
        // True only when every bit of k is set. Masking with 0xFFFF keeps sign extension of the
        // short from adding bits.
        return (this.flags & 65535 & k & '\uffff') == (k & '\uffff');
    }

    protected final void setFlag(short k, boolean f) {
        if (f) {
            // Sets or clears just the bits of k and leaves all other packed fields untouched.
            this.flags = (short) (this.flags & '\uffff' | k & '\uffff');
        } else {
            this.flags = (short) (~(k & '\uffff') & this.flags & '\uffff');
        }

    }

    // bits 7-9 of flags: 1 = hidden, 2 = locked, 4 = padding set
    private int getFlagBits() {
        return this.getMaskedBits(896, 7);
    }

    private void setFlagBits(int value) {
        this.setMaskedBits(896, 7, value);
    }

    protected final int getMaskedBits(int k, int shift) {
        // Example: for flags 0xA000, mask 57344 (0xE000) and shift 13, the result is 0xA000 >> 13
        // = 5.
        return (this.flags & 65535 & k) >> shift;
    }

    protected final void setMaskedBits(int k, int shift, int value) {
        // The value is shifted and then masked, so excess bits are dropped. Example: 9 in the
        // 3-bit field at shift 13 stores 1.
        this.flags = (short) (this.flags & '\uffff' & ~k | value << shift & k);
    }

    protected final void ensureProps() {
        // Allocates props lazily, once; later calls reuse the same object.
        if (!this.hasProps()) {
            this.props = new FieldProperties(this);
        }

    }

    public final boolean hasProps() {
        return this.props != null;
    }

    final boolean hasAdjacentSpecial(int mask) throws Exception {
        // The resolved previous part is checked first, then the resolved next part; the first
        // match wins.
        return matchesFlags(CursorUtil.resolveBackward((Span) this.getPrevPart()), mask) ? true : matchesFlags(CursorUtil.resolveForward((Span) this.getNextPart()), mask);
    }

    private static boolean matchesFlags(Span special, int requested) throws Exception {
        // Because && binds tighter than ||, any requested bit is enough: 1 type 10754, 2 deleted,
        // 4 type 25604, 8 footnote, 16 title region.
        return special == null ? false : (requested & 1) > 0 && special.getTypeCode() == 10754 || (requested & 2) > 0 && special.isDeleted() || (requested & 4) > 0 && special.getTypeCode() == 25604 || (requested & 8) > 0 && special instanceof FootnoteNode || (requested & 16) > 0 && special.isInTitleRegion();
    }

    final boolean hasSpecialRunNearby() throws Exception {
        return this.hasFollowingSpecial() || this.hasPrecedingSpecial();
    }

    final boolean hasFollowingSpecial() throws Exception {
        // Walks through getPrevPart, skipping transparent runs; it returns true at type 9747 and
        // stops at the first opaque run.
        for (Span run = CursorUtil.resolveBackward((Span) this.getPrevPart()); run != null; run = CursorUtil.resolveBackward((Span) run.getPrevPart())) {
            if (run.getTypeCode() == 9747) {
                return true;
            }

            if (!run.isTransparentRun()) {
                break;
            }
        }

        return false;
    }

    final boolean hasPrecedingSpecial() throws Exception {
        // Same walk in the getNextPart direction.
        for (Span run = CursorUtil.resolveForward((Span) this.getNextPart()); run != null; run = CursorUtil.resolveForward((Span) run.getNextPart())) {
            if (run.getTypeCode() == 9747) {
                return true;
            }

            if (!run.isTransparentRun()) {
                break;
            }
        }

        return false;
    }

    final boolean isSuppressed() {
        // Decided by the owner kind of the context's own context object.
        return CharEscaperUtils.isSuppressedKind(this.storyContext.getContext().getOwnerKind());
    }

    final boolean isTransparentRun() throws Exception {
        // A suppressed span is never transparent, whatever its type code.
        if (this.isSuppressed()) {
            return false;
        } else {
            switch (this.getTypeCode()) {
                case 10754:
                case 10768:
                case 10770:
                case 10782:
                case 10783:
                    return true;
                default:
                    return false;
                case 10769:
                    // For type 10769 only the nearest FieldNode ancestor is consulted; type 70
                    // makes the run opaque.
                    return !this.hasFontTypeAncestor();
            }
        }
    }

    final boolean isHiddenRun() throws Exception {
        // A non-frozen picture counts only when its text code differs from 5121.
        return this.isHiddenPicture() && this.getTextCode() != 5121;
    }

    final boolean isHiddenPicture() throws Exception {
        // Needs run properties with a shape, as isSpecialRun does; the two differ only in the
        // frozen test.
        return this.getTypeCode() == 25604 && !this.getRunProps().getShape().isFrozen();
    }

    final boolean isTextLike() throws Exception {
        // Word kinds and non-frozen pictures both count as text-like.
        return CharKindTable.isWordKind(this.getTypeCode()) || this.isHiddenPicture();
    }

    private boolean hasFontTypeAncestor() {
        Span span = this.getParentSpan();

        FieldNode field;
        do {
            if (span == null) {
                return false;
            }

            if ((field = CollectionUtil.castTo(span, FieldNode.class)) != null) {
                // The first FieldNode found ends the search even when its type differs from 70.
                return field.getFieldType() == 70;
            }

            span = span.getParentSpan();
        } while (true);
    }

    final boolean hasRevisionMarkFlag() {
        RevisionStyler styler;
        // Shows deletions or move-from text when insertions are shown without moves, and
        // insertions or move-to text when both are shown.
        boolean insrtd = (styler = this.getStyle().getRevisionStyler()).isShowInsertions() && styler.isShowMoves();
        boolean insrtdNotMvd = styler.isShowInsertions() && !styler.isShowMoves();
        // Balloon mode 2 with insertions hidden also marks delete revisions.
        boolean tmp = styler.getShowInBalloons() == 2 && !styler.isShowInsertions() && this.storyContext.isDeleteRevision();
        boolean tmpa = (this.storyContext.isDeleteRevision() || this.storyContext.isMoveFromRevision()) && insrtdNotMvd;
        boolean tmpb = (this.storyContext.isInsertRevision() || this.storyContext.isMoveToRevision()) && insrtd;
        boolean revisionflag = tmpa || tmpb;
        return revisionflag || tmp;
    }

    private void detachNeighbors() {
        // Runs before the first linked write and snapshots both current siblings, so one-sided
        // setters keep the other side; props must already exist.
        if (!this.hasLinkedNeighbors()) {
            this.props.setLeftNeighbor((Span) this.getNextSibling());
            this.props.setRightNeighbor((Span) this.getPrevSibling());
        }

    }

    boolean isRevisionAware() throws Exception {
        return false;
    }

    final StyleSource getRevisionStyle() throws Exception {
        // The paragraph's text shaper is used only when the span has a container and is
        // revision-aware; otherwise the default shaper is used.
        return this.getContainer() != null && this.isRevisionAware() ? ((TableRow) ((BorderBox) this.getContainer()).getOwner()).getTextShaper() : RangeCursor.getDefaultShaper();
    }

    private void superSetOwner(NodeWriter owner) {
        // Lets splitInto set dest's owner through the base setter without this class's null
        // redirection.
        super.setOwner(owner);
    }
}
