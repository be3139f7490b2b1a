package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

/**
 * Provides access to a collection of bookmarks.
 **/

public class BookmarkCollection implements Iterable<Bookmark> {
    BookmarkCollection(Node parent) {
        // Only composite parents hold children; any other parent shares the empty node list, so
        // the count is 0, name lookups return null and indexOf returns -1.
        if (parent.isComposite())
            nodes = ((CompositeNode) parent).getChildNodes(9, true);
        else
            nodes = ChildNodesHolder.EMPTY_NODES;
    }

    ///<summary>
    /// Returns the number of bookmarks in the collection.
    ///</summary>
    public int getCount() {
        return nodes.getCount();
    }

    ///<summary>
    /// Returns the bookmark at the specified index.
    ///</summary>
    public Bookmark get(int index) {
        return ((BookmarkStart) nodes.get(index)).getBookmark();
    }

    ///<summary>
    /// Gets the bookmark with the specified name. Returns null
    /// if a bookmark with the specified name does not exist.
    ///</summary>
    public Bookmark get(String bookmarkName) {
        CollectionUtil.checkNotNull((Object) bookmarkName, "bookmarkName");

        // Linear scan in node order; when names repeat, the first matching bookmark wins.
        for (BookmarkStart bookmarkStart : (NodeCollection<BookmarkStart>) nodes) {
            if (StringUtil.areEqual(bookmarkName, bookmarkStart.getName()))
                return bookmarkStart.getBookmark();
        }

        return null;
    }

    final int indexOf(String bookmarkName) {
        int index = 0;

        for (BookmarkStart bookmarkStart : (NodeCollection<BookmarkStart>) nodes) {
            if (StringUtil.areEqual(bookmarkName, bookmarkStart.getName()))
                return index;

            index++;
        }

        // -1 means no bookmark start carries that name; a null name is not rejected here, unlike
        // get.
        return -1;
    }

    ///<summary>
    /// Removes the specified bookmark from the collection.
    ///</summary>
    ///<param name="bookmark">The bookmark to remove.</param>
    public void remove(Bookmark bookmark) throws Exception {
        if (bookmark == null)
            throw new NullPointerException("bookmark");

        bookmark.remove();
    }

    ///<summary>
    /// Removes the bookmark with the specified name from the collection.
    ///</summary>
    ///<param name="bookmarkName">The name of the bookmark to remove.</param>
    public void remove(String bookmarkName) throws Exception {
        CollectionUtil.checkNotNull((Object) bookmarkName, "bookmarkName");
        // An unknown name makes get return null, so this call then throws NullPointerException
        // from remove(Bookmark) rather than doing nothing.
        remove(get(bookmarkName));
    }

    ///<summary>
    /// Removes a bookmark from the collection at the specified index.
    ///</summary>
    ///<param name="index">The zero-based index of the bookmark to remove.</param>
    public void removeAt(int index) throws Exception {
        remove(get(index));
    }

    ///<summary>
    /// Removes all bookmarks from the collection. This method is slow as it removes each bookmarks individually.
    ///</summary>
    public void clear() throws Exception {
        // The count is read once, and each removeAt(0) is expected to drop the first entry from
        // nodes, so index 0 keeps naming the next remaining bookmark until none are left.
        for (int i = getCount(); i > 0; i--)
            removeAt(0);
    }

    private NodeCollection nodes;

    /// <summary>
    /// Enumerator class.
    /// </summary>
    static final class BookmarkIterator implements java.util.Iterator {
        BookmarkIterator(NodeCollection nodes) {
            nodeIterator = nodes.iterator();
        }

        private Bookmark nextBookmark() {
            BookmarkStart bookmarkStart;

            // A null node yields a null bookmark instead of a dereference.
            if ((bookmarkStart = (BookmarkStart) nodeIterator.next()) != null)
                return bookmarkStart.getBookmark();
            else
                return null;
        }

        @Override
        public final boolean hasNext() {
            return nodeIterator.hasNext();
        }

        @Override
        public final void remove() {
            throw new java.lang.UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return nextBookmark();
        }

        private java.util.Iterator<Node> nodeIterator;
    }

    @Override
    public java.util.Iterator<Bookmark> iterator() {
        // Each next() builds a fresh Bookmark through getBookmark, so two passes never hand out
        // the same instances.
        return new BookmarkIterator(nodes);
    }
}
