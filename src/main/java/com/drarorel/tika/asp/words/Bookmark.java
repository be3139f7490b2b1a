/*
 * Manages a named bookmark as a pair of marker nodes: the start marker passed to the constructor
 * and an end marker that is either given or found by name on first use and then cached. Reading
 * text resolves a boundary at each marker, or a table cell for column bookmarks, and extracts the
 * text between them. Writing text first moves both markers inward past neighbouring markers of
 * other bookmarks, saves the run formatting, deletes the content between the boundaries and puts
 * back any marker that deletion detached. It then writes the new text with a DocumentBuilder at
 * the anchor that normalizeMarkers returns. Column bookmarks skip all of this and rebuild the text
 * of a single cell instead.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

public class Bookmark {
    /**
     * The name is read from the start marker only; setName keeps the end marker's copy in step.
     */
    public String getName() {
        return this.getBookmarkStart().getName();
    }

    /**
     * The end is renamed first because getBookmarkEnd may still have to search for it by the start
     * marker's current name; renaming the start first would make that search miss.
     */
    public void setName(String value) throws Exception {
        NodeUtils.requireNonNull((Object) value, "value");
        this.getBookmarkEnd().updateName(value);
        this.getBookmarkStart().setNameChecked(value);
    }

    public String getText() throws Exception {
        return this.readText(false);
    }

    /**
     * Null is rejected before branching. A column bookmark replaces the text of one cell, and any
     * other bookmark replaces the content between its markers.
     */
    public void setText(String value) throws Exception {
        NodeUtils.requireNonNull((Object) value, "value");
        if (this.isColumn()) {
            this.writeCellText(value);
        } else {
            this.writeText(value);
        }

    }

    /**
     * Each step depends on the one before it: markers are normalized before formatting and
     * boundaries are taken, formatting is saved before the runs it comes from are deleted, and
     * markers are relocated before the write anchor is chosen.
     */
    private void writeText(String value) throws Exception {
        // Start is moved after, and end moved before, the markers of other bookmarks that sit
        // right next to them, so those markers fall outside the range about to be deleted.
        this.normalizeStartPosition();
        this.normalizeEndPosition();
        // Captured now because the runs it reads are removed by NodeRemover below.
        RunAttrCollection format = this.getFormatting();
        NodeSnapshot startBoundary;
        // When no start boundary is found, the start's raw displaced value is set to 2 and the
        // lookup is tried once more; it may still return null.
        if ((startBoundary = NodeUtils.findSnapshot(this.getBookmarkStart(), true)) == null) {
            this.getBookmarkStart().setDisplacedRaw(2);
            startBoundary = NodeUtils.findSnapshot(this.getBookmarkStart(), true);
        }

        NodeSnapshot endBoundary;
        // The end marker gets the same treatment, using its displacement state.
        if ((endBoundary = NodeUtils.findSnapshot(this.getBookmarkEnd(), false)) == null) {
            this.getBookmarkEnd().setDisplacementState(2);
            endBoundary = NodeUtils.findSnapshot(this.getBookmarkEnd(), false);
        }

        // If either boundary stays null nothing is deleted, and the text is written at the end
        // marker.
        Node nextNode = this.getBookmarkEnd();

        if (startBoundary != null && endBoundary != null) {
            // The end marker is unwrapped only when it is its own boundary node, its state is 2,
            // its layout level is not 6, and its next non-markup sibling differs from the start
            // boundary's.
            if (endBoundary.getNode() == this.getBookmarkEnd() && this.getBookmarkEnd().getDisplacementState() == 2 && this.getBookmarkEnd().getLayoutLevel() != 6
                    && endBoundary.getNode().getNextNonMarkupSibling() != startBoundary.getNode().getNextNonMarkupSibling()) {
                unwrapNode(this.getBookmarkEnd());
            }

            // No start-marker hint is passed, unlike computeRange.
            CursorRange range = createRange(startBoundary, endBoundary, null);
            NodeRemover.execute(range, 1, true);
            // Removing the range can detach the bookmark's own markers; they are reinserted at the
            // recorded boundaries before an anchor is chosen.
            this.relocateMarkers(startBoundary, endBoundary);
            nextNode = this.normalizeMarkers();
        }

        // The builder writes before the returned anchor, using the formatting saved earlier.
        DocumentBuilder builder = new DocumentBuilder(this.getBookmarkStart().getMainDocument());
        builder.moveTo(nextNode);
        builder.setRunAttrs(format, true);
        builder.write(value);
    }

    /**
     * Cell separators are stripped from the value. Only the start marker's row is used, and
     * nothing happens when it has no row. When both column indices are at or past the row's cell
     * count the method returns; otherwise the smaller index always lies inside the row. Example: 3
     * cells, first 5, last 1 gives index 1.
     */
    private void writeCellText(String value) throws Exception {
        String normalized = value.replace(ControlChar.CELL, "");
        Row row;
        if ((row = NodeUtils.asType(this.getBookmarkStart().getAncestor(NodeType.ROW), Row.class)) != null) {
            if (this.getFirstColumn() >= row.getCells().getCount() && this.getLastColumn() >= row.getCells().getCount()) {
                return;
            }

            int columnIndex = this.getLastColumn() > this.getFirstColumn() ? this.getFirstColumn() : this.getLastColumn();
            Cell cell = row.getCells().get(columnIndex);
            Paragraph paragraph = cell.getFirstParagraph();
            // Formatting comes from the cell's first run, or is empty when the first paragraph has
            // no runs.
            RunAttrCollection format = paragraph.getRuns().getCount() > 0 ? paragraph.getFirstRun().getRunProperties() : new RunAttrCollection();
            // This detaches every paragraph, the first one included, and leaves only bookmark
            // starts in the first paragraph.
            mergeCellParagraphs(cell);
            if (!MessageFormatter.isNullOrEmpty(normalized)) {
                paragraph.appendChild(new Run(this.getBookmarkStart().getDocument(), normalized, format));
            }

            // The kept first paragraph, now holding the preserved bookmark starts and any new run,
            // is put back into the emptied cell.
            cell.insertAfter(paragraph, null);
        }

    }

    /**
     * Bookmark starts from the cell's later paragraphs are gathered into the first paragraph. The
     * cell is then emptied, and everything in that first paragraph except bookmark starts is
     * removed.
     */
    private static void mergeCellParagraphs(Cell cell) throws Exception {
        Paragraph target = cell.getFirstParagraph();

        for (int index = 1; index < cell.getParagraphs().getCount(); ++index) {
            Paragraph source = cell.getParagraphs().get(index);
            // Iterates over a list copy because appendChild moves each bookmark start out of the
            // source paragraph while the loop runs.
            Iterator childIterator = source.getChildNodes().toList().iterator();

            while (childIterator.hasNext()) {
                Node child = (Node) childIterator.next();
                if (child.getNodeType() == NodeType.BOOKMARK_START) {
                    target.appendChild(child);
                }
            }
        }

        cell.getChildNodes().clear();
        Iterator remainingIterator = target.getChildNodes().iterator();

        while (remainingIterator.hasNext()) {
            Node child = (Node) remainingIterator.next();
            if (child.getNodeType() != NodeType.BOOKMARK_START) {
                child.remove();
            }
        }

    }

    /**
     * Column bookmarks get a whole-cell snapshot; other bookmarks get the marker's own snapshot.
     */
    private NodeSnapshot getBoundary(boolean start) throws Exception {
        Node marker = start ? this.getBookmarkStart() : this.getBookmarkEnd();
        return this.isColumn() ? this.getColumnBoundary(start) : NodeUtils.findSnapshot(marker, start);
    }

    private NodeSnapshot getColumnBoundary(boolean start) throws Exception {
        this.isColumn();
        Cell cell;
        // Null when no cell can be resolved, which makes readText return an empty string.
        if ((cell = start ? this.getFirstCell() : this.getLastCell()) == null) {
            return null;
        } else {
            return new NodeSnapshot(cell, true, null, null);
        }
    }

    /**
     * The row comes from the end marker's row ancestor, then the row just before the end marker,
     * then the last row of the start marker's table. The cell is the one at the last column, or
     * the row's last cell when the row is too short.
     */
    private Cell getLastCell() throws Exception {
        Cell column = null;
        Row row;
        if ((row = NodeUtils.asType(this.getBookmarkEnd().getAncestor(NodeType.ROW), Row.class)) == null && (row = NodeUtils.asType(this.getBookmarkEnd().getPreviousNonMarkupSibling(), Row.class)) == null) {
            Table t;
            if ((t = NodeUtils.asType(this.getBookmarkStart().getAncestor(NodeType.TABLE), Table.class)) != null) {
                row = t.getLastRow();
            }
        }

        if (row != null) {
            if (this.getFirstColumn() >= row.getCells().getCount() && this.getLastColumn() >= row.getCells().getCount()) {
                return null;
            }

            boolean endsWithoutColumn = row.getCells().getCount() <= this.getLastColumn();
            column = endsWithoutColumn ? row.getLastCell() : row.getCells().get(this.getLastColumn());
            Row endRow;
            // endRow is the start marker's row. When it precedes the chosen row and the end marker
            // lies before the chosen cell, the cell is taken from the previous row instead.
            if ((endRow = NodeUtils.asType(this.getBookmarkStart().getAncestor(NodeType.ROW), Row.class)) != null && Node.isBeforeInDocument(endRow, row) && Node.isBeforeInDocument(this.getBookmarkEnd(), column)) {
                Row rPrev = (Row) row.getPreviousCompositeNode();
                column = endsWithoutColumn ? rPrev.getLastCell() : rPrev.getCells().get(this.getLastColumn());
            }
        }

        return column;
    }

    /**
     * Looks only at the start marker's row and takes the cell at the smaller of the two column
     * indices; null when there is no row or both indices are out of range.
     */
    private Cell getFirstCell() {
        Cell column = null;
        Row row;
        if ((row = NodeUtils.asType(this.getBookmarkStart().getAncestor(NodeType.ROW), Row.class)) != null) {
            if (this.getFirstColumn() >= row.getCells().getCount() && this.getLastColumn() >= row.getCells().getCount()) {
                return null;
            }

            column = this.getLastColumn() < this.getFirstColumn() ? row.getCells().get(this.getLastColumn()) : row.getCells().get(this.getFirstColumn());
        }

        return column;
    }

    /**
     * Returns an empty string when either boundary is missing; each snapshot's marked flag is
     * passed to the extractor unchanged.
     */
    final String readText(boolean forFind) throws Exception {
        NodeSnapshot startBoundary = this.getBoundary(true);
        NodeSnapshot endBoundary = this.getBoundary(false);
        return startBoundary != null && endBoundary != null ? TextExtractor.extractTextFromNodes(startBoundary.getNode(), startBoundary.isMarked(), endBoundary.getNode(), endBoundary.isMarked(), forFind) : "";
    }

    private void normalizeStartPosition() throws Exception {
        if (this.getBookmarkStart() == null) {
            return;
        }

        Node next = this.getBookmarkStart();

        do {
            // Stops at the first sibling that is not another bookmark's marker, or at null past
            // the last sibling.
            if ((next = next.getNextSibling()) == null || !this.isOtherBookmarkMarker(next)) {
                // The start is moved only when that sibling is not already directly after it.
                if (this.getBookmarkStart().getNextSibling() != next) {
                    this.getBookmarkStart().getParentNode().insertBefore(this.getBookmarkStart(), next);
                }

                return;
            }
        } while (true);
    }

    private void normalizeEndPosition() throws Exception {
        Node node = this.getBookmarkEnd();

        do {
            // Mirror of normalizeStartPosition: walks backward and places the end just after the
            // first sibling that is not another bookmark's marker.
            if ((node = node.getPreviousSibling()) == null || !this.isOtherBookmarkMarker(node)) {
                if (this.getBookmarkEnd().getPreviousSibling() != node) {
                    this.getBookmarkEnd().getParentNode().insertAfter(this.getBookmarkEnd(), node);
                }

                return;
            }
        } while (true);
    }

    /**
     * Names are compared with MessageFormatter.areEqual. A start or end matching this bookmark's name
     * does not count as another marker.
     */
    private boolean isOtherBookmarkMarker(Node node) {
        BookmarkStart start;
        if ((start = NodeUtils.asType(node, BookmarkStart.class)) != null && !MessageFormatter.areEqual(this.getName(), start.getName())) {
            return true;
        } else {
            BookmarkEnd end;
            if ((end = NodeUtils.asType(node, BookmarkEnd.class)) != null && !MessageFormatter.areEqual(this.getName(), end.getName())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Layout level 6 takes the first Inline after the start within its outer paragraph. Otherwise
     * it takes the first Inline from the paragraph's first non-blank child. The paragraph mark's run properties
     * are used when no Inline exists; empty properties when no paragraph exists.
     */
    private RunAttrCollection getFormatting() {
        Paragraph paragraph;
        RunAttrCollection format;
        Node test;
        if (this.startMarker.getLayoutLevel() != 6) {
            if ((paragraph = NodeUtils.getParagraph(this.startMarker)) == null) {
                return new RunAttrCollection();
            }

            // The loop has no body; its header advances test until it holds an Inline or becomes
            // null.
            for (test = paragraph.getFirstNonBlankChild(); test != null && !(test instanceof Inline); test = test.getNextSiblingOrAncestor()) {
            }

            if (test != null) {
                format = ((Inline) test).getRunProperties();
                return format;
            } else {
                return paragraph.getParagraphBreakRunProperties();
            }
        } else {
            // At layout level 6 the outer parent is cast straight to Paragraph, with no null
            // check.
            paragraph = (Paragraph) this.startMarker.getOuterParentNode();

            for (test = this.startMarker.getNextSiblingOrAncestor(); test != null && !(test instanceof Inline); test = test.getNextSiblingOrAncestor()) {
            }

            if (test != null) {
                format = ((Inline) test).getRunProperties();
                return format;
            } else {
                return paragraph.getParagraphBreakRunProperties();
            }
        }
    }

    /**
     * The end marker is left null here and is found later by getBookmarkEnd.
     */
    Bookmark(BookmarkStart startMarker) {
        NodeUtils.requireNonNull(startMarker, "bookmarkStart");
        this.startMarker = startMarker;
    }

    Bookmark(BookmarkStart startMarker, BookmarkEnd endMarker) {
        this(startMarker);
        NodeUtils.requireNonNull(endMarker, "bookmarkEnd");
        this.endMarker = endMarker;
    }

    public BookmarkStart getBookmarkStart() {
        return this.startMarker;
    }

    /**
     * Searches from the start marker's root by the bookmark name, beginning at the start marker.
     * The result is cached, so later renames of the start do not trigger another search.
     */
    public BookmarkEnd getBookmarkEnd() throws Exception {
        if (this.endMarker == null) {
            this.endMarker = BookmarkFinder.findBookmarkEndOrThrow(this.startMarker.getRootNode(), this.getName(), this.startMarker);
        }

        return this.endMarker;
    }

    public boolean isColumn() {
        return this.startMarker.isColumn();
    }

    public int getFirstColumn() {
        return this.startMarker.getFirstColumn();
    }

    public int getLastColumn() {
        return this.startMarker.getLastColumn();
    }

    /**
     * The end is removed first, because finding an uncached end needs the start to still be in its
     * tree.
     */
    public void remove() throws Exception {
        this.getBookmarkEnd().remove();
        this.getBookmarkStart().remove();
    }


    final CursorRange getRange() throws Exception {
        return computeRange(this.getBookmarkStart(), this.getBookmarkEnd());
    }

    /**
     * Widens the range to take in neighbouring bookmark starts before it (column starts excluded)
     * and bookmark ends after it. The marked flags are true only when the new edge node is such a
     * marker. Example: siblings S1 S2 S3 … E3 E1, where the range begins at S3 and ends at E3,
     * widen to S1 … E1.
     */
    final CursorRange getExpandedRange() throws Exception {
        CursorRange range = this.getRange();
        Node start;
        if ((start = range.getStartPosition().getNode()).getNodeType() == NodeType.BOOKMARK_START && !((BookmarkStart) start).isColumn()) {
            while (start.getPreviousSibling() != null && start.getPreviousSibling().getNodeType() == NodeType.BOOKMARK_START && !((BookmarkStart) start.getPreviousSibling()).isColumn()) {
                start = start.getPreviousSibling();
            }
        }

        Node end;
        if ((end = range.getEndPosition().getNode()).getNodeType() == NodeType.BOOKMARK_END) {
            while (end.getNextSibling() != null && end.getNextSibling().getNodeType() == NodeType.BOOKMARK_END) {
                end = end.getNextSibling();
            }
        }

        return new CursorRange(start, start.getNodeType() == NodeType.BOOKMARK_START, end, end.getNodeType() == NodeType.BOOKMARK_END, NodeUtils.asType(start, BookmarkStart.class));
    }

    static CursorRange computeRange(BookmarkStart startNode, BookmarkEnd endNode) {
        NodeSnapshot startBoundary = NodeUtils.findSnapshot(startNode, true);
        // An end in state 2 is anchored through findEndAnchor; any other state uses its snapshot.
        NodeSnapshot endBoundary = endNode.getDisplacementState() != 2 ? NodeUtils.findSnapshot(endNode, false) : new NodeSnapshot(findEndAnchor(startNode, endNode), false);
        if (startBoundary != null && endBoundary != null) {
            CursorRange range = createRange(startBoundary, endBoundary, startNode);
            // Tracks field nesting inside the range. A closing node met at depth 0 means the range
            // starts inside a field, so the start moves back to that field's opener. Example:
            // [text, separator, result, end] hits the separator at depth 0, while a nested start,
            // separator, end sequence returns to depth 0 and triggers nothing.
            int depth = 0;
            Iterator iterator = range.iterator();

            while (iterator.hasNext()) {
                Node node = (Node) iterator.next();
                boolean resolved;

                // Type 22 opens a nested field; 23, or 24 without a separator, closes one.
                switch (node.getNodeType()) {
                    case NodeType.FIELD_START:
                        resolved = false;
                        ++depth;
                        break;
                    case NodeType.FIELD_SEPARATOR:
                        resolved = true;
                        break;
                    case NodeType.FIELD_END:
                        resolved = !((FieldEnd) node).hasSeparator();
                        break;
                    default:
                        resolved = false;
                }

                if (resolved) {
                    if (depth == 0) {
                        Node opener = findStartNode(startBoundary, node);
                        return new CursorRange(opener, true, endBoundary.getNode(), endBoundary.isMarked(), startNode);
                    }

                    --depth;
                }
            }

            return range;
        } else {
            // Returned when either boundary cannot be resolved.
            return CursorRange.EMPTY;
        }
    }

    private static CursorRange createRange(NodeSnapshot startBoundary, NodeSnapshot endBoundary, BookmarkStart startMarkerHint) {
        return new CursorRange(startBoundary.getNode(), startBoundary.isMarked(), endBoundary.getNode(), endBoundary.isMarked(), startMarkerHint);
    }

    /**
     * The end marker is its own anchor unless its parent is a paragraph directly inside a block
     * container, or the parent is itself a block container or transparent, or its layout level is
     * 4. In those cases the search climbs: at each level, if any earlier sibling is the start
     * marker or is not an empty marker, the current node is returned; otherwise the search moves
     * up to the parent.
     */
    private static Node findEndAnchor(BookmarkStart startNode, BookmarkEnd endNode) {
        if ((endNode.getParentNode().getNodeType() != NodeType.PARAGRAPH || !NodeUtils.isBlockContainer(endNode.getParentNode().getParentNode())) && !NodeUtils.isBlockContainer(endNode.getParentNode()) && !NodeUtils.isTransparentParent(endNode.getParentNode()) && endNode.getLayoutLevel() != 4) {
            return endNode;
        } else {
            Node node = endNode;

            while (true) {
                Node test;
                for (test = node.getParentNode().getFirstChild(); test != node; test = test.getNextSibling()) {
                    if (test == startNode || !NodeUtils.isEmptyMarker(test)) {
                        return node;
                    }
                }

                node = node.getParentNode();
            }
        }
    }

    /**
     * Walks from the anchor, starting at its start when it is marked and at its end otherwise,
     * past non-content nodes and empty markers. The first node left over is returned if it is a
     * field start; otherwise defaultNode is returned, and also when the cursor cannot move.
     */
    private static Node findStartNode(NodeSnapshot anchor, Node defaultNode) {
        NodeCursor cursor = anchor.isMarked() ? NodeCursor.startAt(anchor.getNode()) : NodeCursor.endAt(anchor.getNode());

        Node node;
        do {
            if (!cursor.moveWithOptions(null, false, true, true, false, false)) {
                return defaultNode;
            }

            node = cursor.getNode();
        } while (!NodeUtils.isContentNode(node) || NodeUtils.isEmptyMarker(node));

        return node.getNodeType() == NodeType.FIELD_START ? node : defaultNode;
    }

    /**
     * Only detached markers are touched. If the snapshot's structured tag is still attached,
     * placement follows the marker's displaced value; otherwise the marker goes next to its
     * boundary and its state is set to 2.
     */
    private void relocateMarkers(NodeSnapshot start, NodeSnapshot end) throws Exception {
        StructuredDocumentTag tag;
        if (isDetached(this.getBookmarkStart())) {
            if ((tag = start.getStructuredTag()) != null && !isDetached(tag)) {
                insertDisplaced(this.getBookmarkStart(), tag, start.isDisplaced());
            } else {
                boolean after = start.isMarked();
                start.getParentNode().insertNodeInternal(this.getBookmarkStart(), after ? start.getPreviousSibling() : start.getNode(), true);
                this.getBookmarkStart().setDisplacedRaw(2);
            }
        }

        if (isDetached(this.getBookmarkEnd())) {
            if ((tag = end.getStructuredTag()) != null && !isDetached(tag)) {
                insertDisplaced(this.getBookmarkEnd(), tag, end.isDisplaced());
            } else {
                boolean after = end.isMarked();
                end.getParentNode().insertNodeInternal(this.getBookmarkEnd(), after ? end.getNextSibling() : end.getNode(), false);
                this.getBookmarkEnd().setDisplacementState(2);
            }
        }

    }

    private static boolean isDetached(Node node) {
        return node.getAncestor(NodeType.DOCUMENT) == null;
    }

    /**
     * Moves the siblings from just after the previous non-markup sibling (or from the parent's
     * first child) up to the next non-markup sibling. They go into the first non-blank node of the
     * next composite node when that node is a non-empty composite, and otherwise in front of it
     * within its parent. Nothing moves when there is no such target.
     */
    private static void unwrapNode(Node node) throws Exception {
        NodeUtils.isEmptyMarker(node);
        node.getLayoutLevel();
        Node previousSibling;
        Node firstMoved = (previousSibling = node.getPreviousNonMarkupSibling()) == null ? node.getParentNode().getFirstChild() : previousSibling.getNextSibling();

        Node nextSibling = node.getNextNonMarkupSibling();
        CompositeNode nextParagraph;
        Node target = (nextParagraph = node.getNextCompositeNode()) != null ? NodeUtils.firstNonBlank(nextParagraph, true) : null;
        if (target != null) {
            if (target.isComposite() && !NodeUtils.isCompositeEmpty(target)) {
                ((CompositeNode) target).moveRangeAfter(firstMoved, nextSibling, null);
            } else {

                target.getParentNode().moveRangeBefore(firstMoved, nextSibling, target);
            }

        }
    }

    /**
     * Returns the node the new text is written before; it starts as the end marker.
     */
    private Node normalizeMarkers() throws Exception {
        NodeSnapshot anchor;
        Node anchorNode = this.getBookmarkEnd();
        if (this.getBookmarkEnd().getDisplacementState() != 2 && (anchor = NodeUtils.findSnapshot(this.getBookmarkEnd(), false)) != null) {
            Node candidate = anchor.getNode();
            boolean atEnd = anchor.isMarked();
            if (candidate != this.getBookmarkEnd()) {
                // The end is reinserted at its snapshot node when its displacement value (0 or 1)
                // disagrees with whether it is inside the snapshot's structured tag. Otherwise the
                // snapshot node, or the node after it when marked, becomes the anchor.
                if (this.getBookmarkEnd().getDisplacementState() == 0 && anchor.getStructuredTag() != null && !this.getBookmarkEnd().hasAncestorNode(anchor.getStructuredTag()) || this.getBookmarkEnd().getDisplacementState() == 1 && anchor.getStructuredTag() != null && this.getBookmarkEnd().hasAncestorNode(anchor.getStructuredTag())) {
                    candidate.getParentNode().insertNodeInternal(this.getBookmarkEnd(), candidate, atEnd);
                    this.getBookmarkEnd().setDisplacementState(2);
                } else {
                    anchorNode = anchor.getNode();
                    if (atEnd) {
                        anchorNode = anchorNode.getNextOrParent();
                    }
                }
            }
        }

        if ((anchor = NodeUtils.findSnapshot(this.getBookmarkStart(), true)) != null) {
            Node startAnchor = anchor.isMarked() ? anchor.getNode() : anchor.getNode().getNextOrParent();
            // The start marker must not land after the write anchor: it is relocated when the
            // anchor precedes it and is not its ancestor. When the two coincide, the start's
            // displaced value is compared with its tag membership in the same way.
            boolean needsRelocate = Node.isBeforeInDocument(anchorNode, startAnchor) && !startAnchor.hasAncestorNode(anchorNode);
            if (!needsRelocate && anchorNode == startAnchor) {
                needsRelocate = this.getBookmarkStart().getDisplacedByCustomXml() == 1 && anchor.getStructuredTag() != null && !this.getBookmarkStart().hasAncestorNode(anchor.getStructuredTag()) || this.getBookmarkStart().getDisplacedByCustomXml() == 0 && anchor.getStructuredTag() != null && this.getBookmarkStart().hasAncestorNode(anchor.getStructuredTag());
            }

            if (needsRelocate) {
                if (anchorNode.isComposite()) {
                    ((CompositeNode) anchorNode).appendChild(this.getBookmarkStart());
                } else {
                    anchorNode.getParentNode().insertNodeInternal(this.getBookmarkStart(), anchorNode, false);
                }

                this.getBookmarkStart().setDisplacedRaw(2);
            }
        }

        // When the anchor is neither a paragraph nor at layout level 6, the end marker is put into
        // the anchor's paragraph. If there is none, it goes into a new paragraph appended to an
        // ancestor of type 3, or else of type 0, but only when that ancestor accepts a paragraph.
        if (anchorNode.getNodeType() != NodeType.PARAGRAPH && anchorNode.getLayoutLevel() != 6) {
            Paragraph paragraph;
            if ((paragraph = NodeUtils.getParagraph(anchorNode)) == null) {
                Node blockAnchor;
                if ((blockAnchor = anchorNode.getAncestorOfType(3)) == null) {
                    blockAnchor = anchorNode.getAncestorOfType(0);
                }
                if (blockAnchor != null && blockAnchor.isComposite()) {
                    CompositeNode composite = (CompositeNode) blockAnchor;
                    paragraph = new Paragraph(this.getBookmarkEnd().getDocument());
                    if (composite.isValidChild(paragraph)) {
                        composite.appendChild(paragraph);
                    } else {
                        paragraph = null;
                    }
                }
            }

            if (paragraph != null) {
                paragraph.insertNodeInternal(this.getBookmarkEnd(), null, true);
                this.getBookmarkEnd().setDisplacementState(2);
            }
        }

        return anchorNode;
    }

    /**
     * Acts only for displaced values 0 and 1; every other value leaves the node where it is. The
     * node goes inside the composite when atEnd is true, and otherwise beside it in the
     * composite's parent.
     */
    private static void insertDisplaced(Node node, CompositeNode composite, boolean atEnd) throws Exception {
        int displacedByCustomXml;
        switch (displacedByCustomXml = ((DisplacedByCustomXmlAware) node).getDisplacedByCustomXml()) {
            case 0:
            case 1:
                if (atEnd) {
                    composite.insertNodeInternal(node, null, displacedByCustomXml == 1);
                } else {
                    composite.getParentNode().insertNodeInternal(node, composite, displacedByCustomXml == 1);
                }
            default:
        }
    }

    /**
     * Null until passed to the constructor or found by getBookmarkEnd.
     */
    private BookmarkEnd endMarker;
    private BookmarkStart startMarker;
}
