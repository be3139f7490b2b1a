/*
 * Reconciles comment and editable-range markers met during a walk over the document, then repairs
 * them once the walk ends. The visit methods record each Comment, range start and range end under
 * the id read from the node. They remove duplicates, and they remove ends that arrive before their
 * start. finishRanges must run after the walk: it drops bad comment ranges with a warning,
 * rewrites parent ids, then checks editable ranges.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class CommentRangeResolver
{
    /**
     * The counter is reset before any range is created, because every new entry and every
     * renumbered duplicate Comment takes its id from nextRevisionId.
     */
    CommentRangeResolver(DocumentBase doc, DocumentShapeState state, IWarningCallback warnings)
    {
        this.document = doc;
        this.idListener = state;
        this.document.resetRevisionCounter();
        this.warningCallback = warnings;
    }

    final void finishRanges()
    {
        this.validateCommentRanges();
        this.assignCommentIds();
        this.validateEditableRanges();
    }

    /**
     * A second Comment with an id already taken gets a fresh revision id and is not stored, so
     * only the first Comment per id is paired with markers; the result is always 0.
     */
    final int visitComment(Comment comment) throws Exception
    {
        comment.ensureMinimum();
        CommentMarkers range = this.getCommentRange(comment.getId());
        if (range.comment != null)
        {
            comment.setIdInternal(this.document.nextRevisionId());
            return 0;
        }
        range.comment = comment;
        return 0;
    }

    /**
     * Returns 1 when the node is removed as a second start for its id, 0 when it is recorded.
     */
    final int visitCommentRangeStart(CommentRangeStart commentRangeStart)
    {
        CommentMarkers range = this.getCommentRange(commentRangeStart.getId());
        if (range.hasStart())
        {
            commentRangeStart.remove();
            return 1;
        }
        range.rangeStart = commentRangeStart;
        return 0;
    }

    final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd)
    {
        CommentMarkers range = this.getCommentRange(commentRangeEnd.getId());
        // An end is removed if its id has no start yet, so an end that precedes its start in walk
        // order is dropped even when a start follows.
        if (range.hasEnd() || !range.hasStart())
        {
            commentRangeEnd.remove();
            return 1;
        }
        range.rangeEnd = commentRangeEnd;
        return 0;
    }

    final int visitEditableRangeStart(EditableRangeStart rangeStart)
    {
        EditableRangePair range = this.getEditableRange(rangeStart.getId());
        // getEditableRange returns an open pair for this id if one exists, so a second start while
        // that pair is open is removed; after the pair closes, the same id opens a new pair.
        if (range.hasStart())
        {
            rangeStart.remove();
            return 1;
        }
        range.rangeStart = rangeStart;
        return 0;
    }

    final int visitEditableRangeEnd(EditableRangeEnd rangeEnd)
    {
        EditableRangePair range = this.getEditableRange(rangeEnd.getId());
        // With no open start for this id, getEditableRange returns a new empty pair, so the end is
        // removed and that empty pair stays in the list.
        if (range.hasEnd() || !range.hasStart())
        {
            rangeEnd.remove();
            return 1;
        }
        range.rangeEnd = rangeEnd;
        return 0;
    }

    private void validateEditableRanges()
    {
        for (EditableRangePair range : this.editableRanges)
        {
            if (range.hasStart() && !range.hasEnd())
            {
                this.addWarning("EditableRangeStart without corresponding EditableRangeEnd was removed.");
                range.removeNodes();
            }
            if (!range.hasStart() && range.hasEnd())
            {
                this.addWarning("EditableRangeEnd without corresponding EditableRangeStart was removed.");
                range.removeNodes();
            }
            // syncIds runs for every pair, whether or not it was removed above.
            range.syncIds();
        }
    }

    private void validateCommentRanges()
    {
        for (CommentMarkers marker : this.commentRanges.values())
        {
            if (marker.hasStart() && !marker.hasEnd())
            {
                this.addWarning("CommentStart without corresponding CommentEnd was removed.");
                marker.removeMarkers();
            }
            if (!marker.hasStart() && marker.hasEnd())
            {
                this.addWarning("CommentEnd without corresponding CommentStart was removed.");
                marker.removeMarkers();
            }
            if (marker.comment == null && marker.hasStart() && marker.hasEnd())
            {
                this.addWarning("CommentRange without corresponding Comment was removed.");
                marker.removeMarkers();
            }
            if (marker.isEmptyRange())
            {
                this.addWarning("Empty comment range was removed.");
                marker.removeMarkers();
            }
            else if (marker.comment != null && marker.hasStart() && Node.isBeforeInDocument(marker.comment, marker.rangeStart))
            {
                this.addWarning("Comment range was removed because located below its Comment node.");
                marker.removeMarkers();
            }
            // hasStart and hasEnd are read again after the removals above, and only comments that
            // still pass are reported to the listener.
            if (marker.comment != null && this.idListener != null && marker.hasStart() && marker.hasEnd())
                this.idListener.addComment(marker.comment);

            marker.syncIds();
        }
    }

    /**
     * The entry is created on first sight of an id and given a new revision id, while the map key
     * stays the document id, so every later lookup by that id returns the same entry.
     */
    private CommentMarkers getCommentRange(int id)
    {
        CommentMarkers range;
        if ((range = this.commentRanges.get(id)) == null)
        {
            range = new CommentMarkers();
            range.id = this.document.nextRevisionId();
            this.commentRanges.set(id, range);
        }
        return range;
    }

    /**
     * Pairs are kept in a list and searched linearly for an open pair with this id, so one id can
     * head several closed pairs one after another.
     */
    private EditableRangePair getEditableRange(int id)
    {
        EditableRangePair range = null;
        for (EditableRangePair pair : this.editableRanges)
        {
            if (pair.hasStart() && pair.rangeStart.getId() == id && !pair.hasEnd())
            {
                range = pair;
                break;
            }
        }

        if (range == null)
        {
            range = new EditableRangePair();
            range.rangeId = this.document.nextRevisionId();
            NodeUtils.add(this.editableRanges, range);
        }
        return range;
    }

    private void assignCommentIds()
    {
        // Parent ids still hold document ids, so each is mapped through commentRanges to the
        // parent's new id. Example: parent 7 whose entry got id 3 becomes 3, and parent 9 with no
        // entry becomes -1.
        IdMap2.GlyphCursor pos = this.commentRanges.cursor();
        while (pos.moveNext())
        {
            CommentMarkers range;
            if ((range = (CommentMarkers) pos.getValue()).comment != null)
            {
                int id = -1;
                if (range.comment.getParentId() != -1)
                {
                    int parentId = range.comment.getParentId();
                    CommentMarkers parentRange;
                    if ((parentRange = this.commentRanges.get(parentId)) != null)
                        id = parentRange.id;
                }
                range.comment.setParentId(id);
            }
        }
    }

    private void addWarning(String text)
    {
        // Warnings are dropped when no callback was given.
        if (this.warningCallback != null)
            this.warningCallback.warning(new WarningInfo(1 << 24, WarningSource.UNKNOWN, text));
    }

    private IdMap2<CommentMarkers> commentRanges = new IdMap2<CommentMarkers>();
    private ArrayList<EditableRangePair> editableRanges = new ArrayList<EditableRangePair>();
    private DocumentBase document;
    private IWarningCallback warningCallback;
    private DocumentShapeState idListener;
}
