package tika.words;

/**
* Walks a node range and records whether the named bookmark is found;
* the range is suspended from the bookmark start until its end.
**/
final class BookmarkSeeker extends RangeRemover
{
	BookmarkSeeker(NodeRange2 range, String bookmarkName)
	{
		super(range, 2, false);
		this.bookmarkName = bookmarkName;
	}

	@Override
	protected final void onLeaf()
	{
		// Suspending before and resuming after the base handling puts both the matching start and
		// the matching end inside the suspended span.
		if (isBookmarkStartMatch())
		{
			// Suspend before handling the bookmark start.
			suspend();
			super.onLeaf();
			// Set only on a matching start, so a lone matching end leaves it false.
			found = true;
		}
		else if (isBookmarkEndMatch())
		{
			// Handle the bookmark end, then resume.
			super.onLeaf();
			resume();
		}
		else
			super.onLeaf();
	}

	private boolean isBookmarkStartMatch()
	{
		if (getCurrentNode().getNodeType() == 9 /*BookmarkStart*/ &&
			tika.words.internal.MessageFormatter.isSameName(((BookmarkStart) getCurrentNode()).getName( ), bookmarkName))
		{
			return true;
		}
		return false;
	}

	private boolean isBookmarkEndMatch()
	{
		if (getCurrentNode().getNodeType() == 10 /*BookmarkEnd*/ &&
			tika.words.internal.MessageFormatter.isSameName(((BookmarkEnd) getCurrentNode()).getName( ), bookmarkName))
		{
			return true;
		}
		return false;
	}

	/**
	 * True once any start with the bookmark name was reached, whether or not its end followed.
	 */
	final boolean isFound()
	{
		return found;
	}

	private String bookmarkName;
	private boolean found;
}
