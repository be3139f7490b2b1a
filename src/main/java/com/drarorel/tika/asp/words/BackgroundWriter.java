/*
 * Removes the comment range start and end marks whose id does not belong to a surviving comment.
 * execute first collects the ids of every Comment node that the RevisionTracker does not hold. It
 * then deletes each CommentRangeStart and CommentRangeEnd whose id is not in that set, so marks
 * tied to tracked comments, or to no comment at all, are removed.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The step that follows BookmarkCleaner when revisions are accepted or rejected: it removes the
 * comment range marks (CommentRangeStart and CommentRangeEnd) of comments that do not stay, that
 * is comments the tracker is about to remove together with the content they sit in, and marks
 * whose comment is no longer in the document. The comments that stay keep their ranges.
 */
final class BackgroundWriter
{
    BackgroundWriter(DocumentBase document, RevisionTracker context)
    {
        this.document = document;
        this.context = context;
    }

    final void execute() throws Exception
    {
        HashSet<Integer> keptComments = new HashSet<Integer>();
        // All ids are gathered before any mark is touched, so a start and its end are judged
        // against the same set whatever order they appear in.
        for (Node node : (ArrayList<Node>) document.getChildNodes(NodeType.COMMENT, true).toList())
        {
            if (!context.containsNode(node))
                keptComments.add(((Comment) node).getId());
        }

        // The lists are taken before any removal.
        for (Node node : (ArrayList<Node>) document.getChildNodes(NodeType.COMMENT_RANGE_START, true).toList())
        {
            if (!keptComments.contains(((CommentRangeStart) node).getId()))
                node.remove();
        }
        for (Node node : (ArrayList<Node>) document.getChildNodes(NodeType.COMMENT_RANGE_END, true).toList())
        {
            if (!keptComments.contains(((CommentRangeEnd) node).getId()))
                node.remove();
        }
    }

    private final DocumentBase document;
    private final RevisionTracker context;
}
