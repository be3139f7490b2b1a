/*
 * Static helpers only. applyToNode runs for each node of a revision walk: applyToAttrs clears the
 * revision marks and reports whether the content must go, and the node is then either removed at
 * once or handed to the tracker. When resolving a whole list, applyToDocument runs afterwards and
 * performs the deferred removals group by group. Removing a paragraph means merging it into the
 * following paragraph, and removing a row may also remove the table it empties.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Accepts or rejects the tracked changes a node carries. The tracker tells which: isIncludeMoves
 * is true to accept (Revision.accept and RevisionCollection.acceptAll pass true), false to reject.
 * <p>
 * Accepting keeps inserted and moved-to content and drops deleted and moved-from content;
 * rejecting does the opposite. A format change is merged into the properties when accepted
 * (clearAttributes) and dropped when rejected, so the original values stay.
 * <p>
 * A tracker made for one revision (a full scan) has content removed at once. A tracker made for
 * a whole revision list gets the content to remove (tracker.addNode) and applyToDocument removes
 * it after BookmarkCleaner has seen it.
 */
final class RevisionResolver
{
    private RevisionResolver()
    {
    }

    /**
     * The attributes that carry the run-level revisions of a node: the run properties of an
     * inline node or of a structured document tag, the paragraph mark's run properties of a
     * paragraph, the properties of a section or row; null for any other node.
     */
    static WordAttrCollection getWordAttrCollection(Node node)
    {
        if (node instanceof Paragraph)
            return ((Paragraph) node).getParagraphBreakRunProperties();
        if (node instanceof StructuredDocumentTag)
            return ((StructuredDocumentTag) node).getRunAttrs();
        return NodeAttrUtil.getAttrs(node);
    }

    /**
     * Applies the tracker's decision to every revision the node carries.
     */
    static void applyToNode(Node node, RevisionTracker tracker) throws Exception
    {
        // The same flag is passed to every applyToAttrs call below, so all revisions on one node
        // resolve the same way.
        boolean accept = tracker.isIncludeMoves();
        boolean removeContent = false;

        WordAttrCollection attrs = getWordAttrCollection(node);
        if (attrs != null)
            removeContent = applyToAttrs(attrs, accept);

        // Only the run-level result in removeContent decides removal. The returns for the
        // paragraph properties and the tag end mark are ignored, so revisions there are cleared
        // but never delete the node.
        Paragraph paragraph = NodeUtils.tryCast(node, Paragraph.class);
        if (paragraph != null)
            applyToAttrs(paragraph.getParagraphProperties(), accept);

        StructuredDocumentTag sdt = NodeUtils.tryCast(node, StructuredDocumentTag.class);
        // The end mark of a tag goes with the tag, so only its marks are cleared here.
        if (sdt != null)
            applyToAttrs(sdt.getEndCharacterAttrs(), accept);

        if (!removeContent)
            return;

        // A full scan removes at once. Otherwise only the node kinds accepted by isTrackable are
        // deferred to the tracker, and anything else, such as a plain run, is removed immediately.
        if (tracker.isFullScan())
            removeNow(node);
        else if (isTrackable(node))
            tracker.addNode(node);
        else
            removeNow(node);
    }

    /**
     * Removes the content the tracker collected for the whole document, inline content first,
     * then paragraph marks, rows and tags; a table left without rows goes too. The move range
     * markers are dropped, since no move stays open once every revision is resolved.
     */
    static void applyToDocument(RevisionTracker tracker, DocumentBase document) throws Exception
    {
        for (Node node : tracker.getOtherNodes())
            removeIfAttached(node);

        // A paragraph already detached by an earlier removal is skipped, so its content is not
        // merged twice.
        for (Node node : tracker.getAnnotationNodes())
        {
            if (node.getParentNode() != null)
                removeParagraphMark((Paragraph) node);
        }

        for (Node node : tracker.getRangeEnds())
        {
            // The parent table is read before the row is removed, so a table left empty can still
            // be found and removed.
            Table table = ((Row) node).getParentTable();
            removeIfAttached(node);
            if (table != null && table.getParentNode() != null && !table.hasChildNodes())
                table.remove();
        }

        for (Node node : tracker.getIgnoredNodes())
            removeIfAttached(node);

        // The loop relies on the move-range node types having consecutive numbers from
        // MOVE_FROM_RANGE_START through MOVE_TO_RANGE_END.
        for (int type = NodeType.MOVE_FROM_RANGE_START; type <= NodeType.MOVE_TO_RANGE_END; type++)
        {
            // Markers are gathered from the whole document, including nested ones, before any is
            // removed.
            ArrayList<Node> markers = document.getChildNodes(type, true).toList();
            for (Node marker : markers)
                removeIfAttached(marker);
        }
    }

    /**
     * Clears the revisions of one attribute collection; returns true when the content they
     * belong to is to be removed (an insertion or move-to rejected, a deletion or move-from
     * accepted).
     */
    private static boolean applyToAttrs(WordAttrCollection attrs, boolean accept)
    {
        boolean removeContent = false;

        // Accepting drops the matching attribute and keeps the content. Rejecting leaves the
        // attributes alone and asks for removal, since the content itself goes.
        if (attrs.hasInsertRevision())
        {
            if (accept)
                attrs.remove(14);
            else
                removeContent = true;
        }

        // A deletion is the mirror case: accepting asks for removal, and rejecting drops the
        // attribute and keeps the content.
        if (attrs.hasDeleteRevision())
        {
            if (accept)
                removeContent = true;
            else
                attrs.remove(12);
        }

        if (attrs.hasMoveToRevision())
        {
            if (accept)
                attrs.remove(15);
            else
                removeContent = true;
        }

        if (attrs.hasMoveFromRevision())
        {
            if (accept)
                removeContent = true;
            else
                attrs.remove(13);
        }

        // A non-null nested collection is the recorded format change. Accepting runs
        // clearAttributes on it, and rejecting removes that entry so the current values stay.
        if (attrs.getAttrCollection() != null)
        {
            if (accept)
                attrs.clearAttributes();
            else
                attrs.remove(10010);
        }

        // Only paragraph collections can hold this entry, and it is removed whichever way the
        // revision is resolved.
        ParagraphAttrCollection paraProps = NodeUtils.tryCast(attrs, ParagraphAttrCollection.class);
        // The list format change is only a record of the old numbering.
        if (paraProps != null && paraProps.hasListFormat())
            paraProps.remove(1125);

        // Several revisions combine with OR. With both an insertion and a deletion present,
        // accepting returns true from the deletion and rejecting returns true from the insertion.
        return removeContent;
    }

    /**
     * The node kinds RevisionTracker.addNode keeps a list for.
     */
    private static boolean isTrackable(Node node)
    {
        // Runs and other inline nodes fall to the default branch and are not tracked unless they
        // are marker nodes.
        switch (node.getNodeType())
        {
            case NodeType.TABLE:
            case NodeType.ROW:
            case NodeType.CELL:
            case NodeType.PARAGRAPH:
            case NodeType.STRUCTURED_DOCUMENT_TAG:
                return true;
            default:
                return node instanceof MarkerNode;
        }
    }

    private static void removeNow(Node node) throws Exception
    {
        // A paragraph is never detached outright; its content is merged forward so the text around
        // it stays joined.
        if (node instanceof Paragraph)
        {
            removeParagraphMark((Paragraph) node);
            return;
        }

        // The table is captured before the row leaves it, as in applyToDocument.
        Table table = node instanceof Row ? ((Row) node).getParentTable() : null;
        removeIfAttached(node);
        if (table != null && table.getParentNode() != null && !table.hasChildNodes())
            table.remove();
    }

    /**
     * Removing a paragraph mark joins the paragraph with the next one: its content moves to the
     * front of the next paragraph, which keeps its own properties. The last paragraph of a story
     * has no next one and stays.
     */
    private static void removeParagraphMark(Paragraph paragraph) throws Exception
    {
        // When the next sibling is a table, another node or nothing, the paragraph stays as it is,
        // mark included.
        Paragraph next = NodeUtils.tryCast(paragraph.getNextSibling(), Paragraph.class);
        if (next == null)
            return;

        // Walking backwards and prepending keeps the order. Children A, B, C are prepended as C,
        // then B, then A, which leaves A, B, C ahead of the next paragraph's own content.
        Node child = paragraph.getLastChild();
        while (child != null)
        {
            // The previous sibling is read before the move, because prependChild relinks the child
            // into the other paragraph.
            Node previous = child.getPreviousSibling();
            next.prependChild(child);
            child = previous;
        }

        // The paragraph is empty by now, so removing it drops only its mark.
        paragraph.remove();
    }

    private static void removeIfAttached(Node node)
    {
        // Nodes that an earlier step already detached, directly or through their parent, are
        // skipped, so repeated or nested entries in the tracker lists do no harm.
        if (node.getParentNode() != null)
            node.remove();
    }
}
