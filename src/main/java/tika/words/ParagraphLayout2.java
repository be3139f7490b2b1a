/*
 * Lays out the spans of a line box horizontally and then applies the paragraph alignment to them.
 * layoutParagraph first places the spans end to end, from the right edge for right-to-left boxes
 * and from zero otherwise, and then computes the free width left over. Merged boxes spread that
 * width over their space runs; otherwise the alignment value chooses between shifting all spans,
 * justifying characters, or passing the work to SpacingAdjuster. scanLine is the shared pass that
 * sums space runs, also used by the two measure methods. Separately, the class acts as a
 * NodeListHolder that allocates a fresh id for each list it creates.
 */
package tika.words;

// Positions the spans of a line box and applies the paragraph alignment to them.

class ParagraphLayout2 implements NodeListHolder {
    /**
     * Result of scanLine: the first space run found and the summed lengths, border offsets and
     * indents of the space runs committed by a later content span.
     */
    static final class LineSpacing {
        LineSpacing(SpacesEntity node, int leading, int trailing, int total) {
            this.node = node;
            this.leading = leading;
            this.trailing = trailing;
            this.total = total;
        }

        final SpacesEntity getNode() {
            return node;
        }

        final int getLeading() {
            return leading;
        }

        final int getTrailing() {
            return trailing;
        }

        final int getTotal() {
            return total;
        }

        private SpacesEntity node;
        private int leading;
        private int trailing;
        private int total;
    }

    static void layoutParagraph(BorderBox box) throws Exception {
        TableRow paragraph = (TableRow) box.getOwner();

        // Boxes whose flag run type has flag 256 set are left unpositioned.
        final FlagRun flagRun = box.getFlagRun(true, true);

        if (CharKindTable.hasFlag256(flagRun.getTypeCode()))
            return;

        boolean rightToLeft = true;

        // The assignment inside the condition keeps the box direction for the alignment cases
        // below.
        if (rightToLeft = box.isRightToLeft()) {
            positionFromEnd(box);
        } else {
            positionFromStart(box);
        }

        // Free width on the line; for a left-to-right box of width 1000 whose last content span
        // ends at 700 this is 300.
        int offset = computeOffset(box);

        if (box.getMergeCount() != 0) {
            // The side index passed is the merge count, and the line is scanned from the last span
            // to the first.
            final LineSpacing spacing = scanLine(box.getLastSpan(), box.getFirstSpan(), box.getMergeCount());
            if (spacing.getNode() != null)
                applySpacing(box, offset, spacing.getNode(), spacing.getLeading(), spacing.getTrailing());
            return;
        }

        int value = 0;

        // With no free width the alignment is treated as 0, so nothing further moves.
        if (offset <= 0) {
            value = 0;
        } else {
            value = getAlignment4(box);
        }

        if (value == 0)
            return;
        // Values 3 and 9, and value 4 in right-to-left boxes, are handled by SpacingAdjuster
        // instead of the switch.
        if ((value == 3) || (value == 9) ||
                ((value == 4) && rightToLeft)) {
            SpacingAdjuster.adjustSpacing(box, offset);
            return;
        }

        switch (value) {
            case 1:
                // Centring: a free width of 300 shifts spans by 150, or by -150 in a right-to-left
                // box.
                if (rightToLeft)
                    offset = -offset;
                offset /= 2;
                break;
            case 2:
                // Value 2 shifts by the full free width, negated for right-to-left.
                if (rightToLeft)
                    offset = -offset;
                break;
            case 4:
                justifyText(box, offset);
                return;
            default:
                return;
        }
        // Every span reachable through getNextPart from the first child is moved by the same
        // amount.
        shiftPositions((SpanEntity) box.getFirstChild(), offset);

    }

    private static void shiftPositions(SpanEntity start, int shift) {
        for (SpanEntity span = start; span != null; span = (SpanEntity) span.getNextPart()) {
            int valueLeft = span.getLeft() + shift;
            span.setLeft(valueLeft);
        }
    }

    private static int computeOffset(BorderBox box) throws Exception {
        TableRow paragraph = (TableRow) box.getOwner();
        CellProperties props = null;

        if (paragraph != null)
            props = (CellProperties) paragraph.getCellProps();

        boolean rightToLeft = box.isRightToLeft();

        SpanEntity found = null;

        // Finds the first span that isSkippable accepts, which is the span whose edge defines the
        // used width.
        for (SpanEntity span = box.getFirstSpan(); span != null; span = span.getNextSibling2()) {
            if (isSkippable(span)) {
                found = span;
                break;
            }
        }

        int offset = 0;
        if (found == null) {
            // With no such span, a right-to-left box counts as fully free and a left-to-right box
            // as fully used before the subtraction below.
            if (rightToLeft)
                offset = box.getWidth();
        } else {
            if (rightToLeft)
                offset = found.getLeft();
            else
                offset = found.getRight();
            if (box.isEndOfCell())
                offset -= found.getOffsetAt(found.getTextLength() - 1);
        }

        SpanEntity first;
        if ((first = box.getFirstSpan()).getTypeCode() == 11799)
            offset += ((SymbolEntity) first).getLayoutWidth();
        if (rightToLeft)
            return offset;
        else
            return box.getWidth() - offset;
    }

    static int measureSpacing(SpanEntity start, SpanEntity end, int sideIndex) throws Exception {
        final LineSpacing spacing = scanLine(start, end, sideIndex);
        // Returns the summed border offsets of the committed space runs for the given side.
        return spacing.getTrailing();
    }

    static int measureExtraSpacing(SpanEntity start, SpanEntity end) throws Exception {
        final LineSpacing spacing = scanLine(start, end, 1);
        // Returns the summed indents of the committed space runs, always with side index 1.
        return spacing.getTotal();
    }

    private static LineSpacing scanLine(SpanEntity start, SpanEntity end, int sideIndex) throws Exception {
        // Inside one flagged box the walk follows left neighbours; otherwise it follows next
        // siblings.
        boolean sameFlaggedBox = ((BorderBox) start.getContainer()) == ((BorderBox) end.getContainer()) &&
                ((BorderBox) start.getContainer()).isFlagged();

        SpacesEntity firstSpaces = null;

        int length = 0;
        int borderOffset = 0;
        int indent = 0;

        int pendingLength = 0;
        int pendingBorderOffset = 0;
        int pendingIndent = 0;
        SpanEntity span = start;
        boolean counting = false;

        while (true) {
            // Nothing counts until a word-kind or hidden span has been passed; that span itself is
            // not examined by the switch.
            if (counting) {
                switch (span.getTypeCode()) {
                    case 10754:
                        // Only space runs of type 10754 with no style source add to the pending
                        // sums.
                        if (span.getStyleSource() == null) {
                            final SpacesEntity spaces = (SpacesEntity) span;

                            // The first space run is recorded only when walking inside one flagged
                            // box.
                            if (firstSpaces == null && sameFlaggedBox)
                                firstSpaces = spaces;

                            int spaceBorderOffset = spaces.getBorderOffset(sideIndex);
                            int spaceIndent = spaces.getIndent(sideIndex);
                            pendingBorderOffset += spaceBorderOffset;
                            pendingIndent += spaceIndent;
                            pendingLength += span.getLength();
                        }
                        break;
                    case 12803:
                        // Type 12803 drops all collected length and border offset and stops
                        // counting until the next word-kind span.
                        pendingLength = 0;
                        length = 0;
                        pendingBorderOffset = 0;
                        borderOffset = 0;
                        firstSpaces = null;
                        counting = false;
                        break;
                    default:
                        // a content span commits the spaces collected before it
                        if (isSkippable(span)) {
                            // The pending sums are cumulative, so each commit covers every space
                            // run since counting began; runs after the last content span stay
                            // pending and are left out. For word, spaces(length 2, border 10),
                            // word, spaces(length 1, border 5) the result is length 2 and border
                            // 10.
                            length = pendingLength;
                            borderOffset = pendingBorderOffset;
                            indent = pendingIndent;
                        }
                        break;
                }
            } else if (CharKindTable.isWordKind(span.getTypeCode()) || span.isHiddenRun())
                counting = true;

            if (span != end) {
                if (sameFlaggedBox)
                    span = (SpanEntity) span.getLeftNeighbor();
                else
                    span = (SpanEntity) span.getNextSibling();

                // The walk also stops when it runs out of spans before reaching end.
                if (span != null)
                    continue;
            }
            return new LineSpacing(firstSpaces, length, borderOffset, indent);
        }

    }

    static void positionFromStart(BorderBox box) throws Exception {
        int position = 0;
        // Walks from the box's last span through previous siblings, so the starting position is 0
        // here.
        SpanEntity span = box.getLastSpan();
        if (box.getLastSpan() == span)
            position = 0;
        else
            position = ((SpanEntity) span.getPrevSibling()).getRight();
        for (; span != null; span = span.getPreviousSibling()) {
            if (span.isSpecialRun())
                continue;
            // Each placed span loses any extra spacing from an earlier pass, and the next span
            // starts at its right edge; special runs are skipped and keep their position.
            span.setLeft(position);
            span.setExtraSpacing(0);
            position = span.getRight();
        }

    }

    private static void positionFromEnd(BorderBox box) throws Exception {
        int position = 0;
        SpanEntity span = box.getLastSpan();
        // The first span ends at the box's right edge minus its left twips value.
        if (box.getLastSpan() == span)
            position = box.getRight() - (int) box.getLeftTwips();
        else
            position = ((SpanEntity) span.getPrevSibling()).getRight();
        for (; span != null; span = span.getPreviousSibling()) {
            if (span.isSpecialRun())
                continue;
            // Each span ends where the previous one began: from position 1000 a span of width 200
            // gets left 800, and the next ends at 800.
            span.setLeft(position - span.getWidth());
            span.setExtraSpacing(0);
            position = span.getLeft();
        }

    }

    private static void applySpacing(BorderBox box, int offset, SpacesEntity spaces, int delta,
                                     int sideWidth) throws Exception {
        int position = 0;

        if (box.isRightToLeft()) {
            // In a right-to-left box the walk starts from the left of the span after the spaces
            // run.
            position = spaces.getNextSibling2().getLeft();
        } else {
            position = spaces.getLeft();
        }

        int remaining = delta;

        for (SpanEntity span = spaces; span != null; span = span.getPreviousSibling()) {
            // Space runs get extra spacing until their lengths add up to delta; later space runs
            // only move.
            if (remaining > 0 && span.getTypeCode() == 10754) {
                int consumed = distributeSpace(box.getMergeCount(), offset, sideWidth,
                        (SpacesEntity) span);
                remaining -= consumed;
            }
            if (box.isRightToLeft()) {
                span.setLeft(position - span.getWidth());
                position = span.getLeft();
                continue;
            }
            span.setLeft(position);
            // FieldCodes decides where the next span starts in a left-to-right box.
            position = FieldCodes.positionAfter(span);
        }

    }

    private static int distributeSpace(int mergeCount, int offset, int sideWidth,
                                       SpacesEntity spaces) throws Exception {
        int borderOffset = spaces.getBorderOffset(mergeCount);

        // A space run with zero border offset gets no extra spacing and consumes none of the
        // length.
        if (borderOffset == 0)
            return 0;

        // Float division truncated to int: offset 300, sideWidth 10, length 2 and border offset 4
        // give 300 / 10 / 2 * 4 = 60.
        int value = (int) ((float) offset / sideWidth / spaces.getLength() * borderOffset);
        spaces.setExtraSpacing(value);

        return spaces.getLength();
    }

    private static void justifyText(BorderBox box, int offset) throws Exception {
        SpanEntity shift = null;
        SpanEntity first = box.getLastSpan();
        // The spacing added after each justifiable character.
        int unit = countJustifiableChars(box, first, offset);
        int position = first.getLeft();
        for (SpanEntity span = first; span != null; span = span.getPreviousSibling()) {
            span.setLeft(position);
            // Only spans with visible text that are not of text kind get the extra spacing unit.
            if (tika.words.internal.StringUtil.hasVisibleText(span.getText()) &&
                    !CharKindTable.isTextKind(span.getTypeCode())) {
                span.setExtraSpacing(unit);
                shift = span;
            }
            position = FieldCodes.positionAfter(span);
        }

        if (shift != null)
            shift.setWidth2(shift.getWidth3() - unit);
    }

    private static int countJustifiableChars(BorderBox box, SpanEntity start, int offset)
            throws Exception {
        int i = 0;
        for (SpanEntity span = RangeCursor.findNext(start, (SpanEntity) box.getLastChild()); span != null;
             span = span.getPreviousSibling()) {
            if (tika.words.internal.StringUtil.hasVisibleText(span.getText()) &&
                    !CharKindTable.isTextKind(span.getTypeCode())) {
                boolean trailingSpaces;
                // A space run that is the box's last child is not counted.
                if (trailingSpaces = span.getTypeCode() == 10754)
                    trailingSpaces = box.getLastChild() == span;
                if (!trailingSpaces)
                    i += span.getText().length();
            }
        }

        // The free width is split over the gaps between characters: 90 over 10 characters gives 10
        // each; one character or none gives 0.
        if (i > 1)
            return offset / (i - 1);
        else
            return 0;
    }

    static boolean isSkippable(SpanEntity span) throws Exception {
        TableRow paragraph = span.getParagraph();
        // The span must belong to a paragraph whose cell properties carry the word wrap setting.
        CellProperties props = (CellProperties) paragraph.getCellProps();

        boolean wordWrap = props.getWordWrap();

        // True for spans that are not text kind, not special runs, not of type 0 or 10528, and not
        // transparent runs while word wrap is on.
        if ((!span.isTransparentRun() || !wordWrap) && !CharKindTable.isTextKind(span.getTypeCode()) &&
                !span.isSpecialRun() && span.getTypeCode() != 0 && span.getTypeCode() != 10528)
            return true;
        else
            return false;
    }

    static int getAlignment4(BorderBox box) throws Exception {
        if (BorderBox.isSpecialBox(box)) {
            // The flag run is cast to ShapeEntity, and its wrapper is assumed to be a MathFrame
            // whose alignment is used.
            ShapeEntity shape = tika.words.internal.CollectionUtil.cast(box.getFlagRun(true, true),
                    ShapeEntity.class);
            return ((MathFrame) shape.getWrapper()).getAlignment();
        } else if (box.isEndOfCell()) {
            // End-of-cell boxes use alignment 3, which layoutParagraph sends to SpacingAdjuster.
            return 3;
        } else {
            TableRow paragraph = (TableRow) box.getOwner();
            CellProperties props = (CellProperties) paragraph.getCellProps();
            return props.getAlignment();
        }
    }

    public ParagraphLayout2(WriterState source, tika.words.internal.NodeBase sink, String name) {
        this.source = source;
        this.sink = sink;
        this.name = name;
    }

    @Override
    public tika.words.internal.ContainerNode getNodeList() {
        // Each call allocates a new id from the writer state and appends another indexed child
        // that refers to it in the sink.
        tika.words.internal.BooleanAttrValue node =
                new tika.words.internal.BooleanAttrValue(name, source.allocateId());
        sink.addChild(new tika.words.internal.IndexedNode(node.getId()));
        return node;
    }

    private WriterState source;
    private tika.words.internal.NodeBase sink;
    private String name;

}
