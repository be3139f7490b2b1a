/*
 * Matches comment and editable range markers to each other by id during a walk over the document,
 * then repairs whatever could not be paired. Each visit method is called once per node. It records
 * the first comment, start and end seen for each id, and returns 1 when it removes the node or 0
 * when it keeps it. Comment state lives in the markers map, keyed by source id. Editable state
 * lives in the rangePairs list. validate must run after the walk: it drops unmatched, empty or
 * misplaced comment ranges, passes complete comments to the export context, maps parent ids onto
 * the new ids, and finally drops unmatched editable ranges.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;

/**
 * Iterates over the document and fixes comment ranges as required
 */
final class CommentRangeVisitor
{
	/**
	 * Opens a range visitor on a document.
	 */
	CommentRangeVisitor(DocumentBase doc,
			ShapeSaver ctx, IWarningCallback callback) {
		document = doc;
		exportContext = ctx;
		// The reset must happen before any visit call, because visitComment, commentState and
		// editableState all draw new ids from nextBookmarkIndex.
		document.resetBookmarkIndex();
		warningCallback = callback;
	}
    
	/**
	 * Executes the fixing
	 */
	final void validate()
	{
		// Call this only after every node has been visited, because each step works on the state
		// that the visits collected.
		fixCommentRanges();
		resolveCommentParents();
		fixEditableRanges();
	}

	final int visitComment(Comment comment) throws Exception
	{
		comment.ensureMinimum();

		CommentMarkers state = commentState(comment.getId());

        // A second Comment with an id that has already been seen stays in the document but gets a
        // fresh id. Only the first Comment is tracked for that id.
        if (state.comment != null)
        {
            comment.setIdInternal(document.nextBookmarkIndex());
        }
        else 
        	state.comment = comment;

        // never a correction.
        return 0;
	}

    final int visitCommentRangeStart(CommentRangeStart rangeStart)
    {
    	CommentMarkers state = commentState(rangeStart.getId());
    	
    	// Only the first start for an id is kept. Any later duplicate is removed and reported with
    	// 1.
    	if (state.hasRangeStart())
        {
            rangeStart.remove();
            return 1;
        }
    	else
    	{
            state.rangeStart = rangeStart;
            return 0;
    	}
    }

    final int visitCommentRangeEnd(CommentRangeEnd rangeEnd)
    {
        CommentMarkers state = commentState(rangeEnd.getId());


        // An end is removed if an end is already recorded or no start has been seen yet. An end
        // visited before its start is therefore removed.
        if (state.hasRangeEnd() || !state.hasRangeStart())
        {
            rangeEnd.remove();
            return 1;
        }
        else
        {
            state.rangeEnd = rangeEnd;
            return 0;
        }
    }

    final int visitEditableRangeStart(EditableRangeStart rangeStart)
    {
        // editableState returns the open pair for this id, meaning one with a start but no end. If
        // there is none, it appends a new pair.
        RangePair pair = editableState(rangeStart.getId());

        // A second start while the same id is still open is removed. Once that pair has been
        // closed, the id can start a new pair.
        if (pair.hasStart())
        {
            rangeStart.remove();
            return 1;
        }
        else
        {
            pair.start = rangeStart;
            return 0;
        }
    }

    final int visitEditableRangeEnd(EditableRangeEnd rangeEnd)
    {
        RangePair pair = editableState(rangeEnd.getId());


        // If no pair is open for this id, editableState hands back a new pair with no start, so
        // the end is removed.
        if (pair.hasEnd() || !pair.hasStart())
        {
            rangeEnd.remove();
            return 1;
        }
        else
        {
            pair.end = rangeEnd;
            return 0;
        }
    }

    private void fixEditableRanges()
    {
        for (RangePair pair : rangePairs )
        {
            // A pair that is still open when the walk ends has lost its end, so its start is
            // removed.
            if (pair.hasStart() && !pair.hasEnd()) 
            {
                warn("EditableRangeStart without corresponding EditableRangeEnd was removed.");
                pair.removeRanges();
            }

            if (!pair.hasStart() && pair.hasEnd()) 
            {
                warn("EditableRangeEnd without corresponding EditableRangeStart was removed.");
                pair.removeRanges();
            }

            pair.updateIds();
        }
    }

    private void fixCommentRanges()
    {
        // The checks run in a fixed order for each id: a start without an end, an end without a
        // start, a complete range without a Comment, then an empty range or one that begins after
        // its Comment.
        for (CommentMarkers t : markers.values())
        {
            if (t.hasRangeStart() && !t.hasRangeEnd() )
            {
                warn("CommentStart without corresponding CommentEnd was removed.");
                t.removeRangeMarkers();
            }

            if (!t.hasRangeStart() && t.hasRangeEnd() )
            {
                warn("CommentEnd without corresponding CommentStart was removed.");
                t.removeRangeMarkers();
            }

            // The range is complete, but no Comment node with this id was visited.
            if ( t.comment == null && t.hasRangeStart() && t.hasRangeEnd())
            {
                warn("CommentRange without corresponding Comment was removed.");
                t.removeRangeMarkers();
            }

            if ( t.isRangeEmpty()) 
            {
                warn("Empty comment range was removed.");
                t.removeRangeMarkers();
            } 
            else 
            { 
            	if (t.comment != null 
            			&& t.hasRangeStart()) 
            	{
                Comment comment = t.comment;
                CommentRangeStart rangeStart = t.rangeStart;

                // The range is removed when isNodeBefore reports that the Comment node comes
                // before the range start.
                if ( 
                		Node.isNodeBefore(comment, rangeStart)
                		)
                {
                    warn("Comment range was removed because located below its Comment node.");
                    t.removeRangeMarkers();
                }
            	}
            }

            // hand complete comments over to the export context
            if (
                t.comment != null &&
                exportContext != null &&
                t.hasRangeStart() && t.hasRangeEnd() 
                )
            {

                exportContext.addComment(t.comment);
            }

            t.syncIds();
        }
    }

    private CommentMarkers commentState(int cid)
    {
    	CommentMarkers result;

        // Each distinct source id takes exactly one new id, on first use. Every later call with
        // the same id returns the same entry.
        if ((result = markers.get(cid)) == null)
        {
            result = new CommentMarkers();
            result.id = document.nextBookmarkIndex();
            markers.set(cid, result);
        }

        return result;
    }

    private RangePair editableState(int cid)
    {
        RangePair result = null;

        // This is a linear scan, and it matches only a pair that is still open. Closed pairs with
        // the same id are skipped, so ids can be reused one after another.
        for (RangePair pair : rangePairs )
        {
            if (pair.hasStart() && pair.start.getId() == cid && !pair.hasEnd())
            {
                result = pair;
                break;
            }
        }

        if (result == null)
        {
            result = new RangePair();
            result.id = document.nextBookmarkIndex();

            CollectionUtil.add(rangePairs, result);
        }

        return result;
    }

    private void resolveCommentParents()
    {

    	FloatArrayMap.ValueIterator iter = markers.valueIterator();
    	// A comment whose parent id is -1 keeps -1.
    	while (iter.moveNext())
        {
    		CommentMarkers t = (CommentMarkers) iter.current();
            if (t.comment != null)
            {
                int convertedId = -1;

                // translate the parent id into the new id of the parent comment

                if (t.comment.getParentId() != -1)
                {
                    {
                        CommentMarkers pt;
                        int parentid = t.comment.getParentId();
                        pt = markers.get(parentid);
                        // For example, parent id 7 whose entry received the new id 3 becomes 3. A
                        // parent id with no entry in markers becomes -1.
                        convertedId = (pt != null ? pt.id : -1);
                    }
                }

                t.comment.setParentId(convertedId);
            }
        }
    }

    private void warn(String text)
    {
        // Without a callback, warnings are silently dropped. Each warning carries the fixed code
        // 16777216 and 0.
        if (warningCallback != null)
        {
            warningCallback.warning(
                new WarningInfo(16777216,
                0, text));
        }
    }

    private IWarningCallback warningCallback;
    private DocumentBase document;
    private ShapeSaver exportContext;
    /**
     * Keyed by the source comment id. Each entry holds that id's Comment, its range markers, and
     * the new id.
     */
    private FloatArrayMap<CommentMarkers> markers = new FloatArrayMap<CommentMarkers>();
    /**
     * Kept in visit order. It may hold several pairs for the same id once earlier pairs have
     * closed.
     */
    private ArrayList<RangePair> rangePairs = new ArrayList<RangePair>();
}
