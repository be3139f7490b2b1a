package com.drarorel.tika.asp.words;

/**
 * The cursor is created lazily as a copy of the range start. reset makes the next advance start
 * over.
 */
final class RangeCursor
{
	private CursorRange range;
	private NodeCursor cursor;

	RangeCursor(CursorRange range)
	{
		this.range = range;
	}

	/**
	 * Advances the cursor through the range; returns false when there is nothing more to visit.
	 */
	final boolean advance(boolean includeFieldChars)
	{
		// Ranges with content and empty ranges are never walked.
		if (range.hasContent() || range.isEmpty())
		{
			return false;
		}

		if (cursor == null)
		{
			cursor = range.getStartPosition().copy();
			// On the first call, a start before a run end counts as the first position without
			// moving.
			if (range.isStartBeforeRunEnd())
			{
				return true;
			}
		}
		// The end position is exclusive, except at the end of a composite node.
		if (isExcluded())
		{
			return false;
		}

		boolean success = false;

		 success = cursor.moveWithOptions(null, true, true, true, !includeFieldChars, true);
		 /// Move once more when the first move stopped at a leaf end.
		if (success && !isExcluded() && cursor.isAtLeafEnd())
		{
		    // A stop at a leaf end is not reported; the cursor moves on to the next position.
		    success = cursor.moveWithOptions(null, true, true, true, !includeFieldChars, true);
		}

		if (!success)
		{
			return false;
		}

		if (!isExcluded())
		{
			return true;
		}
		else
		{
		    /// The end position is still accepted when the cursor is at the end of a composite node.
		    if (cursor.isAtEnd() && cursor.getNode().isComposite())
		    {
		        return true;
		    }
		}
		return false;
	}

	final void reset()
	{
		cursor = null;
	}

	private boolean isExcluded()
	{
		return range.getEndPosition().isSamePosition(cursor);
	}

	final NodeCursor getCursor()
	{
		return cursor;
	}
}
