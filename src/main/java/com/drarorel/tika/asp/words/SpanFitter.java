/*
 * Fits the footnote area of the layout's current column container under a height limit, by
 * shrinking that area through NodeSpanRemover and moving notes into the container reached through
 * getPrevious. fit is the entry point: it stores the pass, remover and limit, and collects the
 * container's note markers into nodes. It then loops over measuring, fitBack and trimToFit until
 * the area fits or no progress is made. Markers whose notes must leave the container gather in
 * removed; flushRemoved moves those notes, and restoreRemoved rebuilds the list from nodes.
 * finishFit and tryPlace then place the container, with the fit* helpers applying paragraph split
 * rules.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;

/**
 * Drives span-wise content removal/restoration to fit a column's height limit,
 * moving content back (fit back) or forward (fit to limit).
 */
final class SpanFitter {

    private ContainerLayoutPass layout;

    private NodeSpanRemover line;

    /**
     * Height that the footnote offset plus the footnote span must not exceed.
     */
    private int limit;

    /**
     * Markers found in the current container when fit starts. restoreRemoved moves the ones that
     * have left the container into removed.
     */
    private ArrayList<NoteReferenceEntity> nodes;

    /**
     * Markers whose notes must move out of the current container. flushRemoved moves them and
     * empties the list.
     */
    private ArrayList<NoteReferenceEntity> removed;

    /**
     * Returns true only when fitBack or tryPlace succeeds. False means the container could not be
     * placed at any height that was tried.
     */
    final boolean fit(ContainerLayoutPass layout, NodeSpanRemover line, int limit)
            throws Exception {
        init(line, layout, limit);
        // With no markers but content left in the remover, the first child moves to the container
        // reached through getPrevious and no fitting is tried.
        if (nodes.size() == 0 && line.hasContent()) {
            this.current().getFirstChild().insertTo(
                    (ContainerEntity) this.current().getPrevious());
            return false;
        }
        while (true) {
            int value = FootnoteArea.computeOffset(this.current());
            // When the offset plus the footnote span fits, fitting finishes at that offset, unless
            // getPrevious gives no further container.
            if (value + NodeUtils.measureSpan(this.current().getFootnotePart(), true) <= this.limit) {
                if (this.current().getPrevious() == null) {
                    return false;
                }
            } else {
                // Overflow. Unless the offset is already 0 or below, first try shrinking through
                // fitBack; flag ends true when that did not lower the used height.
                boolean flag = value <= 0;
                if (!flag) {
                    int value2 = this.layout.getUsedHeight();
                    if (this.fitBack()) {
                        return true;
                    }
                    flag = value2 <= this.layout.getUsedHeight();
                }
                if (flag) {
                    // nothing could be moved back: every marker is treated as removed
                    this.removed.size();
                    for (int i = 0; i < this.nodes.size(); i++) {
                        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.removed, this.nodes.get(i));
                    }
                    this.current().isEmpty();
                } else {
                    // Progress was made, so trimming starts from the new used height.
                    value = this.layout.getUsedHeight();
                }
                // When trimming fails, give up if nothing moved back. Otherwise measure again and
                // repeat.
                if (!this.trimToFit(value)) {
                    if (flag) {
                        return false;
                    }
                    continue;
                }
            }
            return this.finishFit(value);
        }
    }

    /**
     * A locked container is placed only when its last note crosses containers. Otherwise the keep
     * flag is set and fitPart may allow placing at marginTop, isAtEnd may allow placing at the
     * used height, and pending removals are flushed before returning false.
     */
    private boolean finishFit(int marginTop)
            throws Exception {
        if (this.current().isLocked()) {
            this.layout.beginPass();
            if (this.current().getFootnotePart() == null) {
                return false;
            }
            if (!this.sameContainer()) {
                return this.tryPlace(marginTop);
            }
            return false;
        }
        this.layout.setKeepFlag(true);
        if (this.fitPart(marginTop)) {
            return this.tryPlace(marginTop);
        }
        if (this.isAtEnd()) {
            return this.tryPlace(this.layout.getUsedHeight());
        }
        if (this.removed.size() > 0) {
            this.flushRemoved();
        }
        return false;
    }

    /**
     * Starts a layout pass and asks it to fit the container at marginTop. On failure, markers that
     * have left the container become removed again and are flushed.
     */
    private boolean tryPlace(int marginTop)
            throws Exception {
        this.layout.beginPass();
        if (this.layout.tryFit(this.current(), marginTop, true, false)) {
            return true;
        }
        this.restoreRemoved();
        if (this.removed.size() > 0) {
            this.flushRemoved();
        }
        return false;
    }

    /**
     * True when there is no footnote part or the last note lies within one container.
     */
    private boolean isAtEnd() {
        this.current().isLocked();
        if (this.current().getFootnotePart() == null) {
            return true;
        }
        if (this.sameContainer()) {
            return true;
        }
        return false;
    }

    /**
     * In a section with several columns, a note that spans containers is accepted. Otherwise the
     * first part of the container reached through getPrevious decides: a line (type 32) goes
     * through fitBlock and a box (type 8) through fitCells.
     */
    private boolean fitPart(int marginTop)
            throws Exception {
        this.current().isLocked();
        if (this.current().getFootnotePart() == null) {
            return false;
        }
        LayoutSectionFormat section = ((SectionStory) this.current()
                .getOwner()).getSectionProps();
        if (section.getColumnOffsets().length > 1 && !this.sameContainer()) {
            return true;
        }
        if ((ElementNode) ((ContainerEntity) this.current().getPrevious()).getFirstChild() == null) {
            this.removed.clear();
            return false;
        }
        ElementNode part = (ElementNode) ((ContainerEntity) this.current().getPrevious()).getFirstChild();
        switch (part.getPartType()) {
            case 32:
                return this.fitBlock((LineNode) part, marginTop);
            case 8:
                return this.fitCells((BoxLayout) part, marginTop);
            default:
                throw new IllegalStateException("Unexpected part type.");
        }
    }

    /**
     * A row that passes FloatRuleHandler.isValidPart is refused. Otherwise the first non-empty,
     * non-continuation cell that fitCell accepts makes the row fit.
     */
    private boolean fitCells(BoxLayout row, int marginTop)
            throws Exception {
        this.current().isLocked();
        if (FloatRuleHandler.isValidPart(row)) {
            return false;
        }
        for (ResizableEntity cell = (ResizableEntity) row.getFirstChild(); cell != null;
                cell = (ResizableEntity) cell.getNextSibling()) {
            if (!cell.isEmpty() && !cell.isContinuation() && this.fitCell(cell, marginTop)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a cell that starts with a line whose paragraph holds a marker can fit. A cell that
     * starts with a box never does.
     */
    private boolean fitCell(ResizableEntity cell, int marginTop)
            throws Exception {
        this.current().isLocked();
        ElementNode part = (ElementNode) cell.getFirstChild();
        switch (part.getPartType()) {
            case 32:
                if (containsMarker(com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(part
                        .getOwner(), LineBoxNode.class))) {
                    return this.fitBlock((LineNode) part, marginTop);
                } else {
                    return false;
                }

            case 8:
                return false;
            default:
                throw new IllegalStateException("Unexpected part type.");
        }
    }

    /**
     * Paragraphs without markers always fit. A note that spans containers fits if the paragraph
     * may not split or this part is its split tail. Otherwise a tail fits when the offset, the
     * footnote span and its own content height together stay within the limit.
     */
    private boolean fitBlock(LineNode part, int marginTop)
            throws Exception {
        this.current().isLocked();
        LineBoxNode lineBox = (LineBoxNode) part.getOwner();
        if (!containsMarker(lineBox)) {
            return true;
        }
        boolean isTail = part.isSplit() && lineBox.getTail() == part;
        if (!this.sameContainer()) {
            if (!((LayoutParagraphFormat) lineBox.getFrameProps()).allowsSplit() || isTail) {
                return true;
            }
        }
        if (isTail) {
            return FootnoteArea.computeOffset(this.current())
                    + NodeUtils.measureSpan(this.current().getFootnotePart(), true)
                    + part.getContentHeight() <= this.limit;
        }
        // The paragraph's split mode picks the check. No split, or a type 16 container, refuses;
        // split by line uses canMerge, by span uses fitSpan, and anything else uses sameOwner.
        LayoutParagraphFormat format = (LayoutParagraphFormat) lineBox.getFrameProps();
        if (!format.allowsSplit()) {
            return false;
        } else if (part.getContainer().getPartType() == 16) {
            return false;
        } else if (format.isSplitByLine()) {
            return this.canMerge(lineBox);
        } else if (format.isSplitBySpan()) {
            return this.fitSpan(lineBox, marginTop);
        }
        format.isSplitByOwner();
        return this.sameOwner();
    }

    /**
     * The fields must be set before collectMarkers, which reads the current container through
     * layout.
     */
    private void init(NodeSpanRemover line,
            ContainerLayoutPass layout, int limit) throws Exception {
        this.line = line;
        this.layout = layout;
        this.limit = limit;
        if (!this.current().isEmpty()) {
            this.current().getFootnotePart();
        }
        this.removed = new ArrayList<NoteReferenceEntity>();
        this.nodes = this.collectMarkers();
    }

    /**
     * Length of the span remover, or 0 when there is no footnote part.
     */
    private int currentWidth()
            throws Exception {
        if (this.current().getFootnotePart() == null) {
            return 0;
        }
        return this.line.getLength();
    }

    private ContainerEntity current() {
        return (ContainerEntity) this.layout.getCurrentContainer();
    }

    /**
     * Shrinks the footnote span while marginTop plus its length exceeds the limit, as long as the
     * last note belongs to a removed marker. A note that is not in removed, or a locked container,
     * flushes the pending removals and stops. The final check uses the current offset rather than
     * marginTop.
     */
    private boolean trimToFit(int marginTop)
            throws Exception {
        if (this.removed.size() <= 0) {
            return false;
        }
        while (this.limit < marginTop + this.currentWidth()) {
            NoteLayoutStory fieldStart = (NoteLayoutStory)
                    this.current().getFootnotePart().getLastChild().getOwner().findAncestor(2);

            NoteReferenceEntity refNode = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(fieldStart.getStartNode(), NoteReferenceEntity.class);

            if (refNode == null
                    || !this.removed.contains(refNode)) {
                this.flushRemoved();
                break;
            }
            // When advance leaves the same note last, the loop checks the height again.
            if (!this.advance()) {
                continue;
            }
            if (this.current().getFootnotePart() == null || this.removed.size() == 0) {
                break;
            }
            if (this.current().isLocked()) {
                this.flushRemoved();
                break;
            }
        }
        return this.limit >= FootnoteArea.computeOffset(this.current()) + this.currentWidth();
    }

    /**
     * Asks the layout to fit the container one unit below its measured height, e.g. 240 becomes
     * 239. If that fails after the used height dropped below the measured height, the marker lists
     * are rebuilt.
     */
    private boolean fitBack()
            throws Exception {
        this.syncFlags();
        int value = NodeUtils.measureContainer(this.current(), false);
        if (this.layout.tryFit(
                this.current(),
                value - 1,
                this.current().isContainerHead(),
                true)) {
            return true;
        }
        if (value > this.layout.getUsedHeight()) {
            this.restoreRemoved();
        }
        return false;
    }

    /**
     * Collects every marker that NoteReferenceFinder returns for the current container, in the
     * finder's order.
     */
    private ArrayList<NoteReferenceEntity> collectMarkers() throws Exception {
        ArrayList<NoteReferenceEntity> result = new ArrayList<NoteReferenceEntity>();
        NoteReferenceFinder iterator = new NoteReferenceFinder(this.current(),
                2, true, null);

        NoteReferenceEntity noteRef;
        while ((noteRef = iterator.next()) != null) {
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(result, noteRef);
        }
        return result;
    }

    /**
     * Shrinks the footnote span by one unit. Returns true when the footnote part disappeared,
     * which clears removed, or when a different note is now last, whose marker then leaves
     * removed.
     */
    private boolean advance()
            throws Exception {
        this.current().getFootnotePart();
        NoteLayoutStory fieldStart = (NoteLayoutStory) this.current().getFootnotePart()
                .getLastChild().getOwner().findAncestor(2);
        NoteReferenceEntity noteMarker = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(fieldStart.getStartNode(), NoteReferenceEntity.class);
        this.line.advance(this.current().getFootnotePart(), this.currentWidth()
                - 1, false, true);
        if (this.current().getFootnotePart() == null) {
            this.removed.clear();
            return true;
        }
        if (fieldStart != (NoteLayoutStory) this.current().getFootnotePart()
                .getLastChild().getOwner().findAncestor(2)) {
            this.removed.contains(noteMarker);
            this.removed.remove(noteMarker);
            return true;
        }
        return false;
    }

    /**
     * Moves each removed note that still ends in the current container into the footnote part of
     * the container reached through getPrevious, building that part if absent. It then shortens
     * the span by the moved height, e.g. a length of 120 with 45 moved advances to 75.
     */
    private void flushRemoved()
            throws Exception {
        this.removed.size();
        int value = 0;
        int value2 = this.currentWidth();

        for (int i = 0; i <= this.removed.size() - 1; i++) {
            NoteReferenceEntity noteRef = this.removed.get(i);
            NoteLayoutStory referenceChar = noteRef.getReferenceChar();
            NoteLayoutStory fieldStart = referenceChar;
            DocumentPart cursor = referenceChar.getLastChild();
            if (cursor.findAncestor(2) == this.current()) {
                ContainerEntity next = (ContainerEntity) this.current().getPrevious();
                NoteArea target;
                if (next.getFootnotePart() != null) {
                    target = next.getFootnotePart();
                } else {
                    target = ((NoteStoryBase) fieldStart.getOwner()).build(next, true);
                }
                // move every cursor of this field into the span of the next column
                DocumentPart following;
                for (; cursor != null
                        && cursor.getOwner().findAncestor(2) == fieldStart; cursor = following) {
                    value += cursor.getHeight();
                    following = cursor.getNextSibling();
                    cursor.insertTo(target);
                }
            }
        }
        this.removed.clear();
        // Flag 4 and the shorter span are applied only when something moved and the footnote part
        // remains.
        if (value != 0 && this.current().getFootnotePart() != null) {
            this.current().getFootnotePart().addFlags(4);
            this.line.advance(this.current()
                    .getFootnotePart(), value2 - value, false, true);
        }
    }

    /**
     * Sets the keep flag unless the last or second-to-last child passes
     * FloatRuleHandler.isValidPart. Nothing changes when the parent is locked.
     */
    private void syncFlags()
            throws Exception {
        if (this.current().getParentNode().isLocked()) {
            return;
        }
        ElementNode last = (ElementNode) this.current().getLastChild();
        ElementNode previous = (ElementNode) last.getPrevSibling();

        boolean flag = FloatRuleHandler.isValidPart(last)
                || previous != null && FloatRuleHandler.isValidPart(previous);

        this.layout.setKeepFlag(!flag);
    }

    /**
     * Runs backwards so that nodes.remove(i) does not shift indices not yet visited. Each marker
     * no longer inside the current container moves from nodes to removed.
     */
    private void restoreRemoved() {
        this.removed.clear();
        for (int i = this.nodes.size() - 1; i >= 0; i--) {
            NoteReferenceEntity noteRef = this.nodes.get(i);
            if (noteRef.findAncestor(2) != this.current()) {
                com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.removed, noteRef);
                this.nodes.remove(i);
            }
        }
    }

    /**
     * True when the last note here and the first note of the container reached through getPrevious
     * are the same story, or when their markers sit in the same line.
     */
    private boolean sameOwner() {
        if (((ContainerEntity) this.current().getPrevious()).getFootnotePart() == null) {
            return false;
        }
        NoteLayoutStory ch = (NoteLayoutStory) this.current()
                .getFootnotePart().getLastChild().getOwner().findAncestor(2);

        NoteLayoutStory ch2 = (NoteLayoutStory) ((ContainerEntity) this.current()
                .getPrevious()).getFootnotePart().getFirstChild().getOwner().findAncestor(2);

        if (ch == ch2) {
            return true;
        }
        NoteReferenceEntity startNode = ch2.getStartNode();
        NoteReferenceEntity ownerNode = ch.getStartNode();
        if ((LineNode) startNode.getContainer() == (LineNode) ownerNode.getContainer()) {
            return true;
        }
        return false;
    }

    /**
     * Split by owner always merges. Otherwise the last note here must be the first note of the
     * container reached through getPrevious.
     */
    private boolean canMerge(LineBoxNode line) {
        LayoutParagraphFormat format = (LayoutParagraphFormat) line
                .getFrameProps();
        format.isSplitByLine();
        if (format.isSplitByOwner()) {
            return true;
        }
        NoteLayoutStory fieldStart = (NoteLayoutStory) this.current().getFootnotePart()
                .getLastChild().getOwner().findAncestor(2);
        NoteLayoutStory fieldEnd = (NoteLayoutStory) ((ContainerEntity) this.current().getPrevious())
                .getFootnotePart().getFirstChild().getOwner().findAncestor(2);
        return fieldStart == fieldEnd;
    }

    /**
     * For a note within one container on a paragraph of four or more spans, refuses when the head
     * and tail share a container or when the third- and second-to-last spans differ in container.
     * It then requires marginTop plus the span length to be strictly under the limit, e.g. 400 +
     * 80 < 500 fits but 400 + 100 does not.
     */
    private boolean fitSpan(LineBoxNode line, int marginTop)
            throws Exception {
        ArrayList spans = line.collectChildren((DocumentPart) null, (DocumentPart) null);
        if (spans.size() >= 4 &&
                this.sameContainer()) {
            if (line.getHead().getContainer() == line
                    .getTail().getContainer()) {
                return false;
            } else if (((DocumentPart) spans.get(spans.size() - 3)).getContainer()
                    != ((DocumentPart) spans.get(spans.size() - 2)).getContainer()) {
                return false;
            }
        }
        return marginTop + this.currentWidth() < this.limit;
    }

    /**
     * True when the last note's start marker and its last child have the same findAncestor(2).
     */
    private boolean sameContainer() {
        NoteLayoutStory ch = (NoteLayoutStory) this.current()
                .getFootnotePart().getLastChild().getOwner().findAncestor(2);
        if (ch.getStartNode().findAncestor(2) == ch
                .getLastChild().findAncestor(2)) {
            return true;
        }
        return false;
    }

    /**
     * True when any line of the paragraph contains a NoteReferenceEntity.
     */
    private static boolean containsMarker(LineBoxNode line) {
        for (DocumentPart cursor : line.collectChildren(
                (DocumentPart) null, (DocumentPart) null)) {
            if (LineNode.containsNodeOfType((LineNode) cursor, NoteReferenceEntity.class)) {
                return true;
            }
        }
        return false;
    }
}
