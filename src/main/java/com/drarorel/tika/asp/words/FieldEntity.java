/*
 * Represents one field character (start, separator or end) as a one-character span in a story, and
 * runs the field's update when the start is processed. The characters of one field are tied
 * together by prev and next: start and end point at each other through next, and separator and end
 * through prev. getNeighbor, getFieldStart and getSeparator hop along these links to reach any
 * part. A Field built lazily from the three characters supplies the type, hyperlink names and
 * numeric values such as page ordinals and counts. An update asks FieldUpdater for a result range,
 * chooses which existing spans to replace, lays out new spans from that range and then deletes the
 * old ones.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.Map;

/**
 * HyperlinkSource is served by getFirstName and getSecondName. Role, text and neighbor come only
 * from the node type of the field character.
 */
class FieldEntity extends MarkerEntity implements HyperlinkSource {
    /**
     * On an end entity, next is the field start and prev is the separator; linkNext and linkPrev
     * set both sides of each pair.
     */
    private FieldEntity prev;
    private FieldEntity next;
    /**
     * Its node type selects role, text and neighbor. Any type other than 22, 23 or 24 makes those
     * methods throw, except getText, which returns a space.
     */
    private FieldChar fieldChar;
    private String text;
    /**
     * Cached by getField on first use; copy shares the same object, and setField replaces it.
     */
    private Field field;

    FieldEntity(FieldChar fieldChar) {
        super(0);
        this.fieldChar = fieldChar;
    }

    @Override
    final int getLength() {
        return 1;
    }

    @Override
    final int getRole() {
        // Type 22 gets role 2, type 23 role 1 and type 24 role 3. updateField acts only for role
        // 2, and getField checks what is reachable per role.
        return switch (fieldChar.getNodeType()) {
            case 22 -> 2;
            case 23 -> 1;
            case 24 -> 3;
            default -> throw new IllegalStateException("Unexpected node type.");
        };
    }

    @Override
    final String getText() {
        return switch (this.fieldChar.getNodeType()) {
            case 22 -> "[";
            case 24 -> "]";
            case 23 -> "|";
            default -> " ";
        };
    }

    @Override
    final void updateField(int paragraphState) {
        // Checked exceptions from any step are rethrown wrapped in an unchecked RuntimeException.
        try {
            if (this.getRole() != 2) {
                return;
            }

            if (this.hasFlag((short) 1024)) {
                return;
            }

            // The flag is set before the skip check, so each entity tries this at most once, and a
            // skipped field is never tried again either.
            this.setFlag((short) 1024, true);
            if (this.shouldSkip()) {
                return;
            }

            CursorRange range;
            boolean removeContent;
            // While form fields are preserved, a FORMDROPDOWN (83) gets no display range, so its
            // current result is left in place.
            if (removeContent = this.getStyleSheetRef().getPreserveFormFields() && this.getFieldType() == 83) {
                range = null;
            } else {
                range = this.getField().getDisplayRange();
            }

            // With a range, the marked spans right after the field end are replaced by the new
            // result. The new spans are inserted detached and registered in no scope, and then
            // pending layouts are flushed.
            if (range != null) {
                Ref<SpanEntity> startNode = new Ref<>(null);
                Ref<SpanEntity> endNode = new Ref<>(null);
                this.findNextRuns(startNode, endNode);
                this.insertResult(startNode.get(), endNode.get(), range, true, null);
                this.getParentNode().getOwnerDocument().getStoryLayout().flushLayouts();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    final boolean shouldSkip() throws Exception {
        // Special types are decided by FieldTypes.isSpecialFlag on the type alone; every other
        // type is decided by FieldTypes.isSkippedField on the built Field.
        return FieldTypes.isSpecialType(this.getFieldType()) ? FieldTypes.isSpecialFlag(this.getFieldType()) : FieldTypes.isSkippedField(this.getField());
    }

    @Override
    final SpanEntity copy() throws Exception {
        FieldEntity copy = new FieldEntity(this.fieldChar);
        copy.text = this.text;
        copy.field = this.field;
        this.copyBaseTo(copy);
        return copy;
    }

    @Override
    final void remapLinks(Map<DocumentNode, DocumentNode> map, DocumentNode source) {
        super.remapLinks(map, source);
        FieldEntity src = (FieldEntity) source;
        if (null != src.next) {
            FieldEntity mappedNext = NodeUtils.castNode(NodeUtils.getValue(map, src.next), FieldEntity.class);
            if (mappedNext != null) {
                this.next = mappedNext;
                // The partner's next points back here, keeping the start/end pair mutual, as
                // linkNext does.
                mappedNext.next = this;
            }
        }

        if (null == src.prev) {
            return;
        }

        FieldEntity mappedPrev = NodeUtils.castNode(NodeUtils.getValue(map, src.prev), FieldEntity.class);
        if (mappedPrev == null) {
            return;
        } else {
            this.prev = mappedPrev;
            mappedPrev.prev = this;
        }
    }

    /**
     * Uses a ChildFieldScope, which receives the new result spans, and flushes layouts afterwards.
     */
    final void accept(FieldUpdateEnvironment context) throws Exception {
        this.fieldChar.getAncestor(NodeType.HEADER_FOOTER);
        ChildFieldScope scope = new ChildFieldScope(this, context);
        this.walk(this.getField(), scope, true);
    }

    final void walk(Field field, FieldScope scope, boolean updateLayout) throws Exception {
        // A null range means there is nothing to insert, and the existing spans stay untouched.
        FieldUpdateRange range = FieldUpdater.prepareField(field, scope);
        if (range == null) {
            return;
        }

        boolean detach = false;
        FieldScope dupScope = scope;
        SpanEntity startNode;
        SpanEntity endNode;
        // The index picks what is replaced. 0 replaces the current result between separator and
        // end, and 1 replaces everything from the start through the end. 2 replaces the marked
        // spans after the end; these are inserted detached and kept out of the scope.
        switch (range.getIndex()) {
            case 0: {
                Ref<SpanEntity> startRef = new Ref<>(null);
                Ref<SpanEntity> endRef = new Ref<>(null);
                this.findPrevRuns(startRef, endRef);
                startNode = startRef.get();
                endNode = endRef.get();
                break;
            }
            case 1:
                startNode = this.getFieldStart();
                endNode = this.getNeighbor();
                break;
            case 2: {
                Ref<SpanEntity> startRef = new Ref<>(null);
                Ref<SpanEntity> endRef = new Ref<>(null);
                this.findNextRuns(startRef, endRef);
                startNode = startRef.get();
                endNode = endRef.get();
                detach = true;
                dupScope = null;
                break;
            }
            default:
                throw new IllegalStateException("Unexpected field range type.");
        }

        // Boundary types never have a result, so their new spans are marked as inserted whichever
        // case was chosen.
        if (this.getNeighbor().isBoundary()) {
            detach = true;
        }
        // Before insertion, the line of the first replaced span's container is reset and its
        // enclosing container is refreshed.
        releaseResources(startNode);
        refreshStatus(startNode);
        this.insertResult(startNode, endNode, range.getRange(), detach, dupScope);
        // With false, the pending layouts are left for the caller to flush.
        if (updateLayout) {
            this.getParentNode().getOwnerDocument().getStoryLayout().flushLayouts();
        }
    }

    // Brings the enclosing container up to date and unlocks its parent container if it is locked.
    private static void refreshStatus(SpanEntity node) throws Exception {
        ContainerEntity container;
        // findAncestor(2) must yield a ContainerEntity or null; any other ancestor type fails the
        // cast.
        if ((container = (ContainerEntity) node.findAncestor(2)) == null) {
            return;
        }

        if (!container.isActive()) {
            return;
        }

        if (!container.isLocked()) {
            container.isSuppressed();
        }

        // Only the next container is re-laid out, and only when it is locked.
        if (container.getNext() != null
                && ((ContainerEntity) container.getNext()).isLocked()) {
            container.getNext().refreshLayout();
        }
    }

    private static void releaseResources(SpanEntity node) throws Exception {
        LineNode cell;
        // The span's container is cast to LineNode; with no container, there is no line to reset.
        if ((cell = (LineNode) node.getContainer()) != null) {
            cell.resetLine();
        }
    }

    /**
     * From a separator it hops to the end, and from the end it follows next; for example,
     * separator, then end, then end.next gives the start in two steps. The result is null when the
     * end has no next link, and getFieldType then fails on it.
     */
    final FieldEntity getFieldStart() {
        FieldEntity current;
        FieldEntity res;

        for (current = this; ; current = res) {
            switch (current.fieldChar.getNodeType()) {
                case NodeType.FIELD_START:
                    return current;
                case NodeType.FIELD_SEPARATOR:
                    current.getNeighbor();
                    res = current.getNeighbor();
                    break;
                case NodeType.FIELD_END:
                    return current.next;
                default:
                    throw new IllegalStateException("Unexpected node type.");
            }
        }
    }

    /**
     * Pairs node with this field's end as mutual next links. Called on a separator it delegates to
     * the end; called on a start it throws.
     */
    final void linkNext(FieldEntity node) {
        switch (this.fieldChar.getNodeType()) {
            case NodeType.FIELD_SEPARATOR:
                this.getNeighbor().linkNext(node);
                node.next = this.getNeighbor();
                break;
            case NodeType.FIELD_END:
                this.next = node;
                node.next = this;
                break;
            default:
                throw new IllegalStateException("Unexpected node type.");
        }
    }

    /**
     * Follows prev links the way getFieldStart follows next: start, then end, then end.prev. The
     * result is null when the end has no separator, which is how hasResult detects a field without
     * a result.
     */
    final FieldEntity getSeparator() {
        FieldEntity res;

        FieldEntity current;
        for (current = this; ; current = res) {
            switch (current.fieldChar.getNodeType()) {
                case NodeType.FIELD_START:
                    res = current.getNeighbor();
                    break;
                case NodeType.FIELD_SEPARATOR:
                    return current;
                case NodeType.FIELD_END:
                    return current.prev;
                default:
                    throw new IllegalStateException("Unexpected node type.");
            }
        }
    }

    /**
     * Pairs node with this field's end as mutual prev links. On a start it delegates to the end;
     * on a separator it throws.
     */
    final void linkPrev(FieldEntity node) {
        switch (this.fieldChar.getNodeType()) {
            case NodeType.FIELD_START:
                this.getNeighbor().linkPrev(node);
                node.prev = this.getNeighbor();
                break;
            case NodeType.FIELD_END:
                this.prev = node;
                node.prev = this;
                break;
            default:
                throw new IllegalStateException("Unexpected node type.");
        }
    }

    /**
     * Every role resolves to the field end: the start through next, the separator through prev,
     * and the end returns itself.
     */
    final FieldEntity getNeighbor() {
        return switch (this.fieldChar.getNodeType()) {
            case 22 -> this.next;
            case 23 -> this.prev;
            case 24 -> this;
            default -> throw new IllegalStateException("Unexpected node type.");
        };
    }

    /**
     * The type is always read from the start's character, so all three parts of one field report
     * the same type.
     */
    final int getFieldType() {
        return this.getFieldStart().fieldChar.getFieldType();
    }

    /**
     * True when the field's type never has a result, so its characters delimit code only.
     */
    final boolean isBoundary() {
        return FieldTypes.isBoundaryType(this.getFieldType());
    }

    /**
     * True when the field has a separator, so a result follows its code.
     */
    final boolean hasResult() {
        return this.getSeparator() != null;
    }

    final FieldChar getFieldChar() {
        return this.fieldChar;
    }

    private Field getField() throws Exception {
        // Built once and cached. It returns null without caching when the start or end cannot be
        // reached from this part, for example a start with no next link. Once cached, it is not
        // rebuilt if the links change later.
        if (this.field == null) {
            switch (this.getRole()) {
                case 1:
                    if (this.getNeighbor() == null || this.getFieldStart() == null) {
                        return null;
                    }
                    break;
                case 2:
                    if (this.getNeighbor() == null) {
                        return null;
                    }
                    break;
                case 3:
                    if (this.getFieldStart() == null) {
                        return null;
                    }
                    break;
                default:
                    return null;
            }

            FieldStart fieldStart = (FieldStart) this.getFieldStart().fieldChar;
            FieldEnd fieldEnd = (FieldEnd) this.getNeighbor().fieldChar;
            // The separator is optional; a field without a result is built with null in its place.
            FieldSeparator fieldSeparator = null != this.getSeparator() ? (FieldSeparator) this.getSeparator().fieldChar : null;
            this.field = com.drarorel.tika.asp.words.NodeUtils.createField(fieldStart, fieldSeparator, fieldEnd);
        }

        return this.field;
    }

    final void setField(Field field) {
        this.field = field;
    }

    @Override
    public final String getFirstName() throws Exception {
        // Types 3, 37 and 72 return "#" plus the bookmark name, but only when their field asks to
        // insert a hyperlink; type 88 returns its href. Every other case returns null, including
        // those three types without the flag. Each cast assumes the built Field matches the type.
        switch (this.getFieldType()) {
            case 3:
                FieldRef fieldRef = (FieldRef) this.getField();
                if (fieldRef.getInsertHyperlink()) {
                    return "#" + fieldRef.getBookmarkName();
                }
                break;
            case 37:
                FieldPageRef pageRef = (FieldPageRef) this.getField();
                if (pageRef.getInsertHyperlink()) {
                    return "#" + pageRef.getBookmarkName();
                }
                break;
            case 72:
                FieldNoteRef noteRef = (FieldNoteRef) this.getField();
                if (noteRef.getInsertHyperlink()) {
                    return "#" + noteRef.getBookmarkName();
                }
                break;
            case 88:
                FieldHyperlink hyperlink = (FieldHyperlink) this.getField();
                return hyperlink.getHRef();
        }

        return null;
    }

    @Override
    public final String getSecondName() throws Exception {
        // Only type 88 has a second name, its target; other types give an empty string rather than
        // null.
        return this.getFieldType() == 88 ? ((FieldHyperlink) this.getField()).getTarget() : "";
    }

    final int getFieldValue() throws Exception {
        // Type 26 gives the main story's node count, and 33 gives the ordinal from getPageNumber
        // for this span. 37 does the same for the referenced bookmark, 65 counts SectionStory
        // blocks from here to the last, and 66 counts line boxes in the current block. Any other
        // type, or a failed lookup, gives -1.
        return switch (this.getFieldType()) {
            case 26 -> this.getCount2();
            case 33 -> getPageNumber(this);
            case 37 -> this.getPageRefValue();
            case 65 -> countBlocks(this);
            case 66 -> countRunsInBlock(this);
            default -> -1;
        };
    }

    private void findNextRuns(Ref<SpanEntity> startNode, Ref<SpanEntity> endNode) throws Exception {
        // Works on a copy of the parent's range cursor. The copy must land on the field end and
        // step once, or IllegalStateException is thrown.
        ListCursor cursor = this.getParentNode().getRangeCursor().copy();
        if (!cursor.tryMoveTo(this.getNeighbor()) || !cursor.moveNext()) {
            throw new IllegalStateException();
        }

        // The first span after the end is the start node, and endNode advances over consecutive
        // spans with an adjacent marker. For example, after the end, A(marked), B(marked), C gives
        // start A and end B; if A is unmarked, end stays null and nothing is removed. Running out
        // of spans while on marked ones throws.
        startNode.set((SpanEntity) cursor.getCurrentSkipped());
        endNode.set(null);

        while (((SpanEntity) cursor.getCurrentSkipped()).hasAdjacentMarker()) {
            endNode.set((SpanEntity) cursor.getCurrentSkipped());
            if (!cursor.moveNext()) {
                throw new IllegalStateException();
            }
        }
    }

    private void findPrevRuns(Ref<SpanEntity> startNode, Ref<SpanEntity> endNode) {
        this.getSeparator();
        ListCursor cursor = this.getParentNode().getRangeCursor().copy();
        if (!cursor.tryMoveTo(this.getSeparator()) || !cursor.moveNext()) {
            throw new IllegalStateException();
        }

        // The span after the separator starts the old result. When it is the end itself the result
        // is empty and endNode stays null; otherwise endNode is the span just before the end.
        startNode.set((SpanEntity) cursor.getCurrentSkipped());
        if (startNode.get() == this.getNeighbor()) {
            endNode.set(null);
        } else if (cursor.tryMoveTo(this.getNeighbor()) && cursor.movePrevious()) {
            endNode.set((SpanEntity) cursor.getCurrentSkipped());
            endNode.get();
            this.getSeparator();
        } else {
            throw new IllegalStateException();
        }
    }

    private SpanEntity insertResult(SpanEntity startNode, SpanEntity endNode, CursorRange range, boolean detach, FieldScope scope) throws Exception {
        // New spans are created at startNode before the old range from startNode to endNode is
        // deleted, so the anchor is still in place during layout. With a null endNode, nothing is
        // deleted.
        SpanEntity result = this.createNodes(range, startNode, detach, scope);
        removeBetween(startNode, endNode);
        return result;
    }

    private static void removeBetween(SpanEntity startNode, SpanEntity endNode) throws Exception {
        if (endNode == null) {
            return;
        }

        LayoutIndexer layoutIndexer = startNode.getOwnerDocument().getStoryLayout();
        endNode.remove();

        // nextNode is the span after endNode, or null when none follows; deletion runs from
        // startNode until that span is reached.
        SpanEntity nextNode = null;
        ListCursor cursor = startNode.getParentNode().getRangeCursor().copy();
        cursor.moveToNode(endNode);
        if (cursor.moveNext()) {
            nextNode = (SpanEntity) cursor.getCurrentSkipped();
        }

        cursor.moveToNode(startNode);
        while (!NodeUtils.referenceEquals(cursor.getCurrentSkipped(), nextNode)) {
            layoutIndexer.deleteNode((SpanEntity) cursor.getCurrentSkipped());
        }
    }

    private SpanEntity createNodes(CursorRange range, SpanEntity anchor, boolean detach, FieldScope scope) throws Exception {
        // Only a range that reports neither content nor emptiness is walked; otherwise no spans
        // are made and null is returned.
        if (!range.hasContent() && !range.isEmpty()) {
            StoryWalker iterator = new StoryWalker(range, anchor);
            SpanEntity start = null;

            while (iterator.moveNext()) {
                if (start == null) {
                    // The walk's spans go into this entity's story (cached on the walker's cursor).
                    iterator.getCursorNode().pending = this.getParentNode();
                    start = iterator.getCurrentNode();
                }

                // Detached insertion marks each new span as inserted. Every span is laid out as it
                // is produced and, when a scope is given, registered with it.
                if (detach) {
                    iterator.getCurrentNode().setInserted(true);
                }

                this.getOwnerDocument().getStoryLayout().layoutStory(iterator.getCursorNode(), iterator.getCurrentNode());
                if (scope != null) {
                    scope.registerNode(iterator.getCurrentNode());
                }
            }

            // The first span produced, or null if the walk yielded none.
            return start;
        } else {
            return null;
        }
    }

    private int getCount2() {
        // Counts the main story's node list, whichever story holds this field.
        return this.getOwnerDocument().getMainStory().getNodeList().getCount();
    }

    private int getPageRefValue() throws Exception {
        FieldPageRef field = (FieldPageRef) this.getField();
        // A missing bookmark gives -1. Otherwise the bookmark's node is recorded on the field
        // before its ordinal is returned.
        BookmarkMarker bookmark = this.getOwnerDocument().getBookmarks().get(field.getBookmarkName());
        if (bookmark == null) {
            new StringBuilder("Bookmark '").append(field.getBookmarkName())
                    .append("' was ignored because it's either missing from the document, or start/end is inside field code.");
            return -1;
        } else {
            field.setBookmarkStartNode(bookmark.getNode());
            return getPageNumber(bookmark);
        }
    }

    /**
     * Finds the anchor span and returns the ordinal of its line box, or -1 when either is missing.
     */
    static int getPageNumber(SpanEntity node) throws Exception {
        LineBoxNode paragraph;
        if ((node = findAnchor(node)) == null) {
            return -1;
        } else {
            return (paragraph = node.getLineBox()) == null ? -1 : paragraph.getOrdinal();
        }
    }

    private static int countRunsInBlock(SpanEntity node) throws Exception {
        if ((node = findAnchor(node)) == null) {
            return -1;
        } else {
            LineBoxNode paragraph = node.getLineBox();
            // The line box's owner is cast to SectionStory. The count is 1 for a non-empty block,
            // plus each line box after the head that the block still owns. For example, head H
            // followed by P1 and P2 of this block and then P3 of another gives 1 + 2 = 3.
            SectionStory block = (SectionStory) paragraph.getOwner();
            boolean hasContent = !block.isListEmpty();
            int count = hasContent ? 1 : 0;

            paragraph = hasContent ? (LineBoxNode) block.getHead().getNext() : null;
            while (paragraph != null && paragraph.getOwner() == block) {
                ++count;
                paragraph = (LineBoxNode) paragraph.getNext();
            }

            return count;
        }
    }

    private static int countBlocks(SpanEntity node) throws Exception {
        if ((node = findAnchor(node)) == null) {
            return -1;
        }

        // Uses the owner's section when it is a SectionStory, else the owner of the anchor's line
        // box.
        SectionStory section = NodeUtils.castNode(node.getOwner().getSection(), SectionStory.class) != null
                ? NodeUtils.castNode(node.getOwner().getSection(), SectionStory.class)
                : (SectionStory) node.getLineBox().getOwner();

        int count = 0;
        // Counts this block and every block after it, not those before it; for example, the second
        // of four blocks gives 3.
        for (SectionStory block = section; block != null; block = (SectionStory) block.getNext()) {
            ++count;
        }

        return count;
    }

    /**
     * Inside a NoteStoryBase, a field boundary resolves to the section's field anchor. Any other
     * node searches backward for the nearest boundary, then forward with a fresh cursor. It is
     * null when neither search finds one.
     */
    private static SpanEntity findAnchor(SpanEntity node) throws Exception {
        if (node.hasAdjacentMarker()) {
            return node.getParentNode() instanceof NoteStoryBase ? ((NoteLayoutStory) node.getOwner().getSection()).getStartNode() : node;
        } else {
            ListCursor cursor = node.getParentNode().getRangeCursor().copy();
            if (!cursor.tryMoveTo(node)) {
                return null;
            } else {
                while (cursor.movePrevious()) {
                    node = (SpanEntity) cursor.getCurrentSkipped();
                    if (node.hasAdjacentMarker()) {
                        return node;
                    }
                }

                // The forward pass starts from a fresh cursor copy, taken from the parent of the
                // last span visited backward, not from node's own position.
                cursor = node.getParentNode().getRangeCursor().copy();
                while (cursor.moveNext()) {
                    node = (SpanEntity) cursor.getCurrentSkipped();
                    if (node.hasAdjacentMarker()) {
                        return node;
                    }
                }

                return null;
            }
        }
    }
}
