/*
 * Abstract callbacks for bookmark starts and ends, and an open-bookmark query.
 */
package tika.words;

abstract class BookmarkHandler
{
    abstract void startBookmark(BookmarkStart bookmark) throws Exception;
    abstract void endBookmark(BookmarkEnd bookmark) throws Exception;
    abstract boolean hasOpenBookmark();
}
