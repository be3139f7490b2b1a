/*
 * Represents one line of a paragraph in the layout tree. It answers questions about the spans it
 * holds, such as which span is first or last, whether the line is empty, and where its free space
 * lies. It also answers questions about its place in the paragraph, reached through the owning
 * LineBoxNode and its neighbouring line parts. The layouter stores its results on the line through
 * the setters: metrics, spacing, extra space, start offset and display chain. resetLine clears the
 * ones a failed attempt leaves behind. The nested LineSpacing and Frame classes derive spacing and
 * border rectangles from the line's height, width and paragraph format.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Rect;

import java.util.ArrayList;

/**
 * Layout part of type 32: one line of a paragraph (its owner, a LineBoxNode) placed in a
 * container. Its children are the paragraph's spans (SpanEntity) on this line, in reading order
 * from getFirstChild through getNextSibling. The lines of a paragraph run from the owner's head to
 * its tail; getPrevious() steps to the following line, as it does for the owner's spans.
 * <p>
 * Besides the logical order of its children, a line keeps the display order of its spans
 * (firstNode to lastNode, linked by RunLayout), and the values the line layouter stores on it:
 * metrics, spacing, the extra space to distribute and the story offset of its first character.
 * Integer.MIN_VALUE marks a value that has not been set.
 */
class LineNode extends ElementNode
{
    @Override
    final int getPartType() {
        // Other checks in this class tell containers apart by part type in the same way: 16 in
        // isInTable and 2 in getColumnCount.
        return 32;
    }

    // ---- display order chain, built by RunLayout ----

    final SpanEntity getFirstNode() {
        return this.firstNode;
    }

    final void setFirstNode(SpanEntity value) {
        this.firstNode = value;
    }

    final SpanEntity getLastNode() {
        return this.lastNode;
    }

    final void setLastNode(SpanEntity value) {
        this.lastNode = value;
    }

    // ---- lookups among the spans of the line ----

    /**
     * First span in reading order, optionally skipping hidden spans and empty ones. Null when no
     * span is left.
     */
    final SpanEntity findFirstSpan(boolean skipHidden, boolean skipEmpty) throws Exception {
        // The sibling chain is followed only while the child still belongs to this line; the first
        // part with another container ends the walk. Every child walk in this class stops the same
        // way.
        for (DocumentPart child = getFirstChild(); child != null && child.getContainer() == this; child = child.getNextSibling()) {
            // Each child is cast to SpanEntity, so a child of another type throws
            // ClassCastException.
            if (accepts((SpanEntity) child, skipHidden, skipEmpty))
                return (SpanEntity) child;
        }
        return null;
    }

    /**
     * Last span in reading order, optionally skipping hidden spans and empty ones. A line whose
     * spans are all skipped still reports its last span, so callers always get the span that ends
     * the line when there is one.
     */
    final SpanEntity findLastSpan(boolean skipHidden, boolean skipEmpty) throws Exception {
        for (DocumentPart child = getLastChild(); child != null && child.getContainer() == this; child = child.getPrevSibling()) {
            if (accepts((SpanEntity) child, skipHidden, skipEmpty))
                return (SpanEntity) child;
        }
        // This fallback returns the raw last child without the container check the loop applies,
        // and it is null for a line with no children.
        return (SpanEntity) getLastChild();
    }

    private static boolean accepts(SpanEntity span, boolean skipHidden, boolean skipEmpty) throws Exception {
        if (skipHidden && span.isFieldHidden())
            return false;
        // The empty test applies only to spans of kind 0. An empty span of any other kind is still
        // accepted when skipEmpty is set.
        return !(skipEmpty && span.isEmpty() && span.getNodeKind() == 0);
    }

    /**
     * The spans of the line in reading order. With skipHidden, spans hidden by a field are left
     * out.
     */
    final ArrayList<DocumentNode> getInlineNodes(boolean skipHidden) throws Exception {
        ArrayList<DocumentNode> nodes = new ArrayList<DocumentNode>();
        for (DocumentPart child = getFirstChild(); child != null && child.getContainer() == this; child = child.getNextSibling()) {
            if (skipHidden && ((DocumentNode) child).isFieldHidden())
                continue;
            nodes.add((DocumentNode) child);
        }
        return nodes;
    }

    static boolean containsNodeOfType(LineNode line, Class<?> type) {
        for (DocumentPart child = line.getFirstChild(); child != null && child.getContainer() == line; child = child.getNextSibling()) {
            if (type.isInstance(child))
                return true;
        }
        return false;
    }

    /**
     * Right end of the spans on the line, measured from the line's left. An empty line gives 0.
     */
    static int getCellPadding(LineNode line) throws Exception {
        int right = 0;
        for (DocumentPart child = line.getFirstChild(); child != null && child.getContainer() == line; child = child.getNextSibling()) {
            // The maximum right edge is kept, so span order does not matter. For example, spans at
            // 0 with width 300 and at 400 with width 200 give 600.
            right = Math.max(right, child.getLeft() + child.getWidth());
        }
        return right;
    }

    /**
     * Free space before the first span (low 32 bits) and after the last span (high 32 bits),
     * measured inside the line.
     */
    final long getPackedMetrics() throws Exception {
        DocumentPart first = getFirstChild();
        if (first == null || first.getContainer() != this)
            return NodeUtils.makePoint(0, Math.max(0, getWidth()));
        int leading = Math.max(0, first.getLeft());
        // For example, width 1000 with spans ending at 600 gives 400 trailing; a first span at
        // left 50 gives 50 leading.
        int trailing = Math.max(0, getWidth() - getCellPadding(this));
        return NodeUtils.makePoint(leading, trailing);
    }

    /**
     * True when the line holds one span and that span is a shape whose context is a math run, so
     * the math run decides the alignment.
     */
    static boolean isSpecial(LineNode line) throws Exception {
        DocumentPart first = line.getFirstChild();
        // A line holds one span exactly when its first child is also its last child.
        if (first == null || first != line.getLastChild())
            return false;
        return first instanceof ShapeEntity && ((ShapeEntity) first).getNodeWrapper() instanceof MathRun;
    }

    /**
     * The line that stands for the given one in a table: a line outside a table stands for
     * itself; inside a table it is the first line of its cell part.
     */
    static LineNode resolveCell(LineNode line) throws Exception {
        if (!line.isInTable())
            return line;
        DocumentPart first = line.getContainer().getFirstChild();
        // If the container's first part is not a line, the line stands for itself.
        return first instanceof LineNode ? (LineNode) first : line;
    }

    final boolean endsWithBreak() throws Exception {
        SpanEntity last = findLastSpan(false, false);
        // With no skipping, the result is the last child itself, so only a break that is really
        // last counts.
        return last != null && NodeKinds.isBreakKind(last.getNodeKind());
    }

    /**
     * True when the last span with text ends in a space.
     */
    final boolean hasTrailingSpace() throws Exception {
        for (DocumentPart child = getLastChild(); child != null && child.getContainer() == this; child = child.getPrevSibling()) {
            SpanEntity span = (SpanEntity) child;
            // Kind 0 spans are skipped, so a marker after the text does not hide a trailing space.
            if (span.getNodeKind() == 0)
                continue;
            if (NodeKinds.isSpaceKind(span.getNodeKind()))
                return true;
            String text = span.getText();
            // Only the last span that is not kind 0 decides; the loop returns on the first one it
            // reaches.
            return text != null && text.length() > 0 && text.charAt(text.length() - 1) == ' ';
        }
        return false;
    }

    /**
     * A line without spans, or whose spans are all blank or of zero width.
     */
    final boolean isEmptyCell() throws Exception {
        for (DocumentPart child = getFirstChild(); child != null && child.getContainer() == this; child = child.getNextSibling()) {
            SpanEntity span = (SpanEntity) child;
            if (!span.isEmpty() && !span.isZeroWidth())
                return false;
        }
        return true;
    }

    /**
     * True when a span on the line holds complex script text.
     */
    final boolean isComplexScript() throws Exception {
        for (DocumentPart child = getFirstChild(); child != null && child.getContainer() == this; child = child.getNextSibling()) {
            if (((DocumentNode) child).isComplexScript())
                return true;
        }
        return false;
    }

    /**
     * A line made only of markers (spans of kind 0), such as field characters.
     */
    final boolean isFieldMarker() throws Exception {
        DocumentPart child = getFirstChild();
        // A line with no spans of its own is not a marker line, even though the loop below would
        // accept it.
        if (child == null || child.getContainer() != this)
            return false;
        for (; child != null && child.getContainer() == this; child = child.getNextSibling()) {
            if (((SpanEntity) child).getNodeKind() != 0)
                return false;
        }
        return true;
    }

    /**
     * A line that holds a single section or page break mark and nothing else.
     */
    final boolean isBoundary() throws Exception {
        DocumentPart first = getFirstChild();
        if (first == null || first != getLastChild())
            return false;
        // The single child is cast to SpanEntity; its kind must be a section or page kind.
        int kind = ((SpanEntity) first).getNodeKind();
        return NodeKinds.isSectionKind(kind) || NodeKinds.isPageKind(kind);
    }

    // ---- place of the line in its paragraph ----

    private LineBoxNode getParagraphBox() {
        return (LineBoxNode) getOwner();
    }

    /**
     * The following line part, or null.
     */
    private LineNode nextLine() {
        DocumentPart next = getPrevious();
        return next instanceof LineNode ? (LineNode) next : null;
    }

    /**
     * The preceding line part, or null.
     */
    private LineNode previousLine() {
        DocumentPart prev = getNext();
        return prev instanceof LineNode ? (LineNode) prev : null;
    }

    final LineNode getNextCell() {
        return nextLine();
    }

    final boolean isFirstLine() {
        // A line without an owner is neither first nor last.
        return getParagraphBox() != null && getParagraphBox().getHead() == this;
    }

    final boolean isLast() {
        return getParagraphBox() != null && getParagraphBox().getTail() == this;
    }

    /**
     * The paragraph's last line.
     */
    final LineNode getLastCell() {
        // Without an owner, the line counts as its own last line.
        return getParagraphBox() != null ? getParagraphBox().getTail() : this;
    }

    /**
     * True when the paragraph started in another container, so this line continues it.
     */
    final boolean isSplit() {
        LineBoxNode box = getParagraphBox();
        // The paragraph is split when its head line lies in a different container from this line.
        return box != null && box.getHead() != null && box.getHead().getContainer() != getContainer();
    }

    /**
     * True when the preceding line part of the paragraph sits on the same line in the same
     * container: the line was split around a floating object and this is a later piece of it.
     */
    final boolean isWrapped() throws Exception {
        LineNode prev = previousLine();
        // All three must match: same paragraph, same container and same top. Line parts that only
        // sit next to each other in different containers are separate lines.
        return prev != null && prev.getOwner() == getOwner() && prev.getContainer() == getContainer()
                && prev.getTop() == getTop();
    }

    /**
     * The first piece of a line, the one that starts at the paragraph's edge.
     */
    final boolean isRowStart() throws Exception {
        return !isWrapped();
    }

    /**
     * True when the next line part of the paragraph is a further piece of this line.
     */
    final boolean isMergedWithNext() throws Exception {
        LineNode next = nextLine();
        return next != null && next.getOwner() == getOwner() && next.getContainer() == getContainer()
                && next.getTop() == getTop();
    }

    final boolean isInTable() {
        return getContainer() != null && getContainer().getPartType() == 16;
    }

    /**
     * True for a line inside a table row whose cell ends the row's content: the last line of the
     * cell part.
     */
    final boolean isEndOfRow() {
        return isInTable() && isContainerTail();
    }

    final boolean isInFitTextCell() {
        if (!isInTable())
            return false;
        // The owner of a table container must be a TableCellBox whose frame properties are a
        // LayoutCellFormat.
        TableCellBox cell = (TableCellBox) getContainer().getOwner();
        return ((LayoutCellFormat) cell.getFrameProps()).getFitText();
    }

    final boolean isRightToLeft() {
        // This and the following paragraph-format getters use the owner without a null check,
        // unlike isFirstLine and isLast, so they need a line that has an owner.
        return ((LayoutParagraphFormat) getParagraphBox().getFrameProps()).isRightToLeft();
    }

    /**
     * A line of a heading paragraph, one with an outline level other than body text (9).
     */
    final boolean isHeaderRow() {
        return ((LayoutParagraphFormat) getParagraphBox().getFrameProps()).getOutlineLevel() != 9;
    }

    /**
     * A line whose height is exact (line spacing rule 1), so its content may not grow it.
     */
    final boolean isFixed() {
        return ((LayoutParagraphFormat) getParagraphBox().getFrameProps()).getLineSpacingRule() == LineSpacingRule.EXACTLY;
    }

    /**
     * Only the paragraph's first line carries the paragraph's page break.
     */
    final boolean hasPageBreakBefore() {
        return isFirstLine() && ((LayoutParagraphFormat) getParagraphBox().getFrameProps()).getPageBreakBefore();
    }

    /**
     * Text columns of the section when the line lies in a column container (part type 2);
     * otherwise 0.
     */
    final int getColumnCount() {
        if (getContainer() == null || getContainer().getPartType() != 2)
            return 0;
        return ((SectionStory) getContainer().getOwner()).getSectionProps().getColumnsCount();
    }

    /**
     * Vertical offset of the line's container in its section; 0 inside a table, where positions
     * are already relative to the cell.
     */
    final int getStoryOffset() throws Exception {
        if (isInTable() || getContainer() == null)
            return 0;
        // The offset is the high 32 bits of the container's packed length.
        return (int) (getContainer().getLength_Long() >> 32);
    }

    final boolean hasLayout() throws Exception {
        // A width still at Integer.MIN_VALUE means the line has not been measured.
        return getWidth() != Integer.MIN_VALUE;
    }

    /**
     * Brings a changed line up to date. Returns whether the line still belongs to a paragraph.
     */
    final boolean reflow() throws Exception {
        // Only an active line is processed; the result reflects the story link after any
        // processing.
        if (isActive())
            process(1);
        return hasStory();
    }

    /**
     * Clears what a failed layout attempt left on the line: the display chain, the extra space and
     * the metrics.
     */
    final void resetLine() {
        // The minimum width is also reset. Line number, position, start, spacing and layout
        // context are kept.
        RunLayout.unlink(this);
        this.extraSpace = 0;
        this.lineMetrics = null;
        this.minimumWidth = 0;
    }

    final String getDescription() throws Exception {
        return "Line " + this.lineNumber + " at (" + getLeft() + ", " + getTop() + "), " + getWidth() + " x " + getHeight();
    }

    // ---- values stored by the layouter ----

    final int getLineNumber() {
        return this.lineNumber;
    }

    final void setLineNumber(int value) {
        this.lineNumber = value;
    }

    final void setPosition(int value) {
        this.position = value;
    }

    final void setMinimumWidth(int value) {
        this.minimumWidth = value;
    }

    final void setKeepTogether(boolean value) {
        this.keepTogether = value;
    }

    final boolean isComplete() {
        return this.complete;
    }

    final void setLaidOut(boolean value) {
        this.complete = value;
    }

    /**
     * The layout node the line is laid out in (PathResolver: its type picks the line layouter, it
     * decides which following nodes belong to the walk); the owner document layout unless one was set.
     */
    final LayoutTreeNode getLayoutContext() {
        // Until a context is set, the owner document's layout is used, so the result is not null
        // as long as there is an owner document.
        return this.layoutContext != null ? this.layoutContext : getOwnerDocument();
    }

    final void setLayoutContext(LayoutTreeNode value) {
        this.layoutContext = value;
    }

    final LineMetrics getLineMetrics() {
        return this.lineMetrics;
    }

    final void setLineMetrics(LineMetrics value) {
        this.lineMetrics = value;
    }

    /**
     * Baseline of the line: the top of its line box plus the ascent. Before the metrics are set it
     * is the line's top.
     */
    final int getBaseline() throws Exception {
        // For example, a metrics top of 1000 and ascent 800 give a baseline of 1800, whatever the
        // line's own top is.
        return this.lineMetrics == null ? getTop() : this.lineMetrics.top + this.lineMetrics.ascent;
    }

    final int getAscent() {
        return this.lineMetrics == null ? 0 : this.lineMetrics.ascent;
    }

    final LineSpacing getSpacing() {
        return this.spacing;
    }

    final void setSpacing(int before, int after, int adjustment) {
        // Each call builds a new LineSpacing tied to this line, replacing the old one, never
        // changing it in place.
        this.spacing = new LineSpacing(before, after, adjustment, this);
    }

    /**
     * The line's height without the spacing above and below it.
     */
    final int getContentHeight() throws Exception {
        // For example, height 1400 with before 200 and after 100 leaves 1100.
        return getHeight() - this.spacing.before - this.spacing.after;
    }

    /**
     * Space the justifier spreads over the line; 0 when the line is not distributed.
     */
    final int getExtraSpace() {
        return this.extraSpace;
    }

    final void setExtraSpace(int value) {
        this.extraSpace = value;
    }

    final int getStart() {
        return this.start;
    }

    final void setStart(int value) {
        this.start = value;
    }

    /**
     * Characters on the line; Integer.MIN_VALUE for a line without spans.
     */
    final int getLineCount() throws Exception {
        DocumentPart child = getFirstChild();
        if (child == null || child.getContainer() != this)
            return Integer.MIN_VALUE;
        int count = 0;
        for (; child != null && child.getContainer() == this; child = child.getNextSibling())
            count += ((DocumentNode) child).getTextLength();
        return count;
    }

    /**
     * Story offset just past the line's last character, or Integer.MIN_VALUE while the start or
     * the characters are unknown.
     */
    final int getEnd() throws Exception {
        int count = getLineCount();
        if (this.start == Integer.MIN_VALUE || count == Integer.MIN_VALUE)
            return Integer.MIN_VALUE;
        // For example, start 120 with 35 characters gives 155.
        return this.start + count;
    }

    // ---- border frame ----

    final Frame getCellBorders() {
        // A new Frame is made on each call; its borders are read from the paragraph format each
        // time they are asked for.
        return new Frame(this);
    }

    /**
     * Spacing the layouter keeps for a line: before is the space above the text, after the space
     * below it, adjustment the part of the space below that compat mode does not take from the
     * line box.
     */
    static final class LineSpacing
    {
        LineSpacing(int before, int after, int adjustment, LineNode line) {
            this.before = before;
            this.after = after;
            // topMargin and trailingSpace are set to the same values as before and after.
            this.topMargin = before;
            this.trailingSpace = after;
            this.bottomAdjustment = adjustment;
            this.line = line;
        }

        final int getTopSpacing() {
            return this.before;
        }

        final int getBottomSpacing() {
            return this.after;
        }

        /**
         * Offset from the line's top to the bottom of its text, above the space after.
         */
        final int getBottomMargin() throws Exception {
            // Without a line this is 0; otherwise it is the line height less the space after.
            return this.line == null ? 0 : this.line.getHeight() - this.after;
        }

        /**
         * Height below the text that a container adds when the line ends it.
         */
        final int getExtraHeight() {
            return this.after;
        }

        final int before;
        final int after;
        final int topMargin;
        final int trailingSpace;
        final int bottomAdjustment;
        private final LineNode line;
    }

    /**
     * The paragraph border around one line, in coordinates relative to the line. The inner rect is
     * the text band widened by the border distances, the outer rect adds the visible border lines.
     * Positions are thousandths of a point, as the border widths are converted.
     */
    static final class Frame
    {
        Frame(LineNode line) {
            this.line = line;
        }

        // The paragraph's layout borders, by border type (BorderType.LEFT, TOP...).
        private Borders borders() {
            return ((LayoutParagraphFormat) this.line.getParagraphBox().getFrameProps()).getBorders();
        }

        final BorderStyle getLeft() throws Exception {
            return borders().getBorder(BorderType.LEFT);
        }

        final BorderStyle getRight() throws Exception {
            return borders().getBorder(BorderType.RIGHT);
        }

        final BorderStyle getTop() throws Exception {
            return borders().getBorder(BorderType.TOP);
        }

        final BorderStyle getBottom() throws Exception {
            return borders().getBorder(BorderType.BOTTOM);
        }

        private static int distance(BorderStyle border) {
            // The border distance is scaled by 1000 and rounded; a missing or invisible border
            // adds nothing. For example, spacing 4 gives 4000.
            return border != null && border.isVisible() ? (int) Math.round(border.getSpacing() * 1000.0) : 0;
        }

        // The line, doubled with a shadow, plus the distance from the text, as Border.getTotalExtent.
        private static int extent(BorderStyle border) {
            if (border == null || !border.isVisible())
                return 0;
            // For example, a thickness of 1.5 with spacing 4 gives 5500, and with a shadow 3 + 4
            // gives 7000.
            float thickness = Border.getStyleSpacing(border.getLineStyle(), border.getWidth());
            if (border.isShadow())
                thickness *= 2.0f;
            return Math.round((thickness + border.getSpacing()) * 1000.0f);
        }

        final Rect getInnerRect() throws Exception {
            int top = this.line.spacing.before;
            // The text band runs from the space before to the height less the space after. For
            // example, height 1400, before 200 and after 100 give the band 200 to 1300, which is
            // then widened by each side's distance.
            int bottom = this.line.getHeight() - this.line.spacing.after;
            return Rect.fromBounds(-distance(getLeft()), top - distance(getTop()),
                    this.line.getWidth() + distance(getRight()), bottom + distance(getBottom()));
        }

        final Rect getOuterRect() throws Exception {
            Rect inner = getInnerRect();
            // Each side of the inner rect is pushed out by that border's extent, so the outer rect
            // never lies inside the inner one.
            return Rect.fromBounds(inner.getLeft() - extent(getLeft()), inner.getTop() - extent(getTop()),
                    inner.getRight() + extent(getRight()), inner.getBottom() + extent(getBottom()));
        }

        /**
         * Vertical band of the inner rect.
         */
        final IntRange getRange() throws Exception {
            Rect inner = getInnerRect();
            return new IntRange(inner.getTop(), inner.getBottom());
        }

        /**
         * Whether the paragraph shares its border with the paragraph above (aboveRow) or below.
         */
        final boolean canMergeWith(boolean aboveRow) throws Exception {
            return this.line.getParagraphBox().canMergeWith(aboveRow);
        }

        private final LineNode line;
    }

    private SpanEntity firstNode;
    private SpanEntity lastNode;
    private int lineNumber;
    private int position = Integer.MIN_VALUE;
    private int minimumWidth;
    private boolean keepTogether;
    private boolean complete;
    private LayoutTreeNode layoutContext;
    private LineMetrics lineMetrics;
    /**
     * The line starts with zero spacing, so getContentHeight and Frame work before the layouter
     * calls setSpacing.
     */
    private LineSpacing spacing = new LineSpacing(0, 0, 0, this);
    private int extraSpace;
    private int start = Integer.MIN_VALUE;
}
