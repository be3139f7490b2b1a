package tika.words;

/**
* Reads a bookmark name by index and registers it with the content reader.
**/
final class PictureBulletSkipper extends PositionedReader
{
	@Override
	protected final void process(DocumentLoader loader, int index)
	{
		BookmarkTable table;
		BookmarkName bookmark;
		// An entry with a null name is skipped entirely: neither the flag nor the content reader
		// is touched.
		if ((bookmark = (BookmarkName) (table = loader.getBookmarkTable()).getNames().get(index)).getName() != null)
		{
			// Exact, case-sensitive match. The name is still registered below.
			if ("_PictureBullets".equals(bookmark.getName()))
			{
				// A picture bullets bookmark clears the read-only flag.
				loader.setReadOnly(false);
			}

			loader.getContentReader().registerName(bookmark.getName());
		}
	}
}
