/*
 * Exposes the bookmark-start nodes that a parent node yields as Bookmark objects, each obtained
 * through BookmarkStart.getBookmark. Lookups by name compare with MessageFormatter.areEqual and
 * return the first match. Every removal path ends in Bookmark.remove, which detaches both markers.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

public class BookmarkCollection implements Iterable<Bookmark> {
    public int getCount() {
        return this.nodes.getCount();
    }

    public Bookmark get(int index) {
        BookmarkStart startMarker = (BookmarkStart) this.nodes.get(index);
        return startMarker.getBookmark();
    }

    /**
     * Returns the first name match under MessageFormatter.areEqual, or null.
     */
    public Bookmark get(String bookmarkName) {
        NodeUtils.requireNonNull((Object) bookmarkName, "bookmarkName");
        Iterator iterator = this.nodes.iterator();

        BookmarkStart bookmarkStart;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            bookmarkStart = (BookmarkStart) iterator.next();
        } while (!MessageFormatter.areEqual(bookmarkName, bookmarkStart.getName()));

        return bookmarkStart.getBookmark();
    }

    /**
     * Counts positions in iteration order and returns -1 when no start matches.
     */
    final int indexOf(String bookmarkName) {
        int index = 0;

        BookmarkStart bookmarkStart;
        for (Iterator iterator = this.nodes.iterator(); iterator.hasNext(); ++index) {
            bookmarkStart = (BookmarkStart) iterator.next();
            if (MessageFormatter.areEqual(bookmarkName, bookmarkStart.getName())) {
                return index;
            }
        }

        return -1;
    }

    public void remove(Bookmark bookmark) throws Exception {
        if (bookmark == null) {
            throw new NullPointerException("bookmark");
        } else {
            bookmark.remove();
        }
    }

    /**
     * An unmatched name gives get a null result, so remove(Bookmark) throws NullPointerException.
     */
    public void remove(String bookmarkName) throws Exception {
        NodeUtils.requireNonNull((Object) bookmarkName, "bookmarkName");
        this.remove(this.get(bookmarkName));
    }

    public void removeAt(int index) throws Exception {
        this.remove(this.get(index));
    }

    public void clear() throws Exception {
        // Removes index 0 as many times as the count read at the start, which relies on each
        // removal dropping that start from the node collection.
        for (int count = this.getCount(); count > 0; --count) {
            this.removeAt(0);
        }

    }

    @Override
    public Iterator<Bookmark> iterator() {
        return new BookmarkCollection.BookmarkIterator(this.nodes);
    }

    /**
     * A non-composite parent gives the shared empty collection, so the count is 0.
     */
    BookmarkCollection(Node parent) {
        if (parent.isComposite()) {
            this.nodes = ((CompositeNode) parent).getChildNodes(NodeType.BOOKMARK_START, true);
        } else {
            this.nodes = EmptyChildNodes.childNodes;
        }

    }

    private NodeCollection nodes;

    /**
     * Yields each Bookmark lazily from the start nodes and rejects remove.
     */
    final static class BookmarkIterator implements Iterator {
        BookmarkIterator(NodeCollection nodes) {
            this.nodeIterator = nodes.iterator();
        }


        private Bookmark nextBookmark() {
            BookmarkStart startMarker = (BookmarkStart) this.nodeIterator.next();
            return startMarker != null ? startMarker.getBookmark() : null;
        }

        @Override
        public final boolean hasNext() {
            return this.nodeIterator.hasNext();
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return this.nextBookmark();
        }

        private Iterator<Node> nodeIterator;
    }
}
