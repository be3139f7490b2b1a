/*
 * Queues insertions and removals of spans for one story and replays them onto the story's range
 * cursor in flush. Each change is stored as an array: one element means a removal, and two
 * elements are the anchor and the new span. precedes compares two nodes by their index under a
 * shared parent.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * The pending changes to the span list (range cursor) of one story: spans laid out since the last
 * flush and spans taken out of the layout. LayoutIndexer keeps one per story and flushes them all
 * together, the main story first. The changes are applied in the order they were made.
 *
 * The static members compare the places of two spans in the span list of their story.
 */
final class FieldMatcher
{
	FieldMatcher(StoryRangeBase story)
	{
		this.story = story;
	}

	/**
	 * Records that the span end is laid out after start; a null start puts it at the start of the
	 * story.
	 */
	final void insertRange(SpanEntity start, SpanEntity end)
	{
		pending.add(new SpanEntity[] { start, end });
	}

	/**
	 * Records that the span is taken out of the story.
	 */
	final void remove(SpanEntity span)
	{
		pending.add(new SpanEntity[] { span });
	}

	/**
	 * Applies the recorded changes to the story's span list and forgets them. A span laid out
	 * after a span that is not in the list (any more) goes to the end of the list.
	 */
	final void flush()
	{
		// Changes are replayed against the list as it stands after the earlier ones, so
		// insertRange(A, B) followed by insertRange(B, C) yields A, B, C.
		ListCursor cursor = story.getRangeCursor().copy();
		for (SpanEntity[] change : pending)
		{
			if (change.length == 1)
			{
				cursor.remove(change[0]);
				continue;
			}

			SpanEntity anchor = change[0];
			SpanEntity span = change[1];
			if (anchor == null)
			{
				cursor.reset();
				cursor.insertAfterCurrent(span);
			}
			else if (cursor.tryMoveTo(anchor))
				cursor.insertAfterCurrent(span);
			else
				cursor.add(span);
		}

		// Clearing after the replay means a second flush with nothing newly recorded leaves the
		// list unchanged.
		pending.clear();
	}

	/**
	 * True when the span before comes before the span after in the span list of their story. Spans
	 * of different stories, the same span, and spans not in a list (any more) give false.
	 */
	static boolean precedes(DocumentNode before, DocumentNode after)
	{
		if (before == null || after == null || before == after)
			return false;

		if (before.isUnset() || after.isUnset() || before.getParentNode() != after.getParentNode())
			return false;

		// Example: indexes 2 and 5 under one parent give true, while 5 and 2 give false.
		return before.getIndex() < after.getIndex();
	}

	private final StoryRangeBase story;
	private final ArrayList<SpanEntity[]> pending = new ArrayList<SpanEntity[]>();
}
