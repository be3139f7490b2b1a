package tika.words;

//Called for each bookmark start in the bookmark table
//Passes the bookmark on to the content reader; the picture bullets bookmark also sets read-only
final class PictureBulletHandler extends PositionedReader
{
	@Override
	protected final void process(DocumentLoader dloader, int index)
	{
		BookmarkTable parserBookmarks = dloader.getBookmarkTable();
		BookmarkEntry bookmark = (BookmarkEntry)parserBookmarks.getStarts().get(index);
		// Unnamed bookmarks are skipped and never reach the content reader.
		if (bookmark.getName() != null)
		{
			if ("_PictureBullets".equals(bookmark.getName()))
			{
				// The bookmark is still added after read-only is set.
				dloader.setReadOnly(true);
			}
			dloader.getContentReader().addBookmark(bookmark.getName(), bookmark.getColumn());
		}
	}
}
