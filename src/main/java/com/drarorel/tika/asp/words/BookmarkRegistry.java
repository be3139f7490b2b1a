/*
 * Keeps a name-to-bookmark index for one Document, built lazily on the first get by walking the
 * document with BookmarkIndexer. Once indexing is done, the registry subscribes to node changes.
 * Each inserted or removed node, and every descendant of a composite one, then updates the start
 * or end recorded under its bookmark name. A name yields a Bookmark only while both its start and
 * end are recorded; clear drops the index and unsubscribes, and the next get rebuilds it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

final class BookmarkRegistry implements INodeChangingCallback {
    private Document              document;
    private EndMarkerMap<BookmarkEntry> entries;

    BookmarkRegistry(Document document) {
        this.document = document;
    }

    // Builds the bookmark index on first use and starts tracking node changes.
    private void ensureIndexed() throws Exception {
        if (entries != null) {
            return;
        }
        // The map must exist before the walk, because the indexer's registerStart and registerEnd
        // calls write straight into it.
        entries = new EndMarkerMap<BookmarkEntry>(false);
        BookmarkIndexer indexer = new BookmarkIndexer(this);
        document.accept(indexer);
        // Subscribing only after the walk, and unsubscribing in clear before entries is nulled,
        // means the change handlers run only while entries is non-null.
        document.addNodeChangingCallback(this);
    }

    final void clear() {
        if (entries == null) {
            return;
        }
        document.removeNodeChangingCallback(this);
        entries = null;
    }

    @Override
    public final void nodeInserting(NodeChangingArgs args) {
    }


    @Override
    public final void nodeInserted(NodeChangingArgs args) {
        updateBookmarks(args.getNode(), true);
    }


    @Override
    public final void nodeRemoving(NodeChangingArgs args) {
    }


    @Override
    public final void nodeRemoved(NodeChangingArgs args) {
        updateBookmarks(args.getNode(), false);
    }

    /**
     * Removal passes null as the marker, so the entry stays in the map but get reports no
     * bookmark. For example, removing a paragraph holding both the start and end of "A" nulls
     * both, and get("A") returns null until they are inserted again.
     */
    private void updateBookmarks(Node node, boolean inserted) {
        if (node.isComposite()) {
            CompositeNode parent = (CompositeNode) node;
            Node child = parent.getFirstChild();
            while (child != null) {
                updateBookmarks(child, inserted);
                child = child.getNextSibling();
            }
            return;
        }
        if (node.getNodeType() == NodeType.BOOKMARK_START) {
            BookmarkStart start = (BookmarkStart) node;
            registerStart(start.getName(), inserted ? start : null);
            return;
        }
        if (node.getNodeType() == NodeType.BOOKMARK_END) {
            BookmarkEnd end = (BookmarkEnd) node;
            registerEnd(end.getName(), inserted ? end : null);
            return;
        }
    }

    private void registerStart(String name, BookmarkStart start) {
        getEntry(name, true).setStart(start);
    }

    private void registerEnd(String name, BookmarkEnd end) {
        getEntry(name, true).setEnd(end);
    }

    /**
     * With create false a missing name gives null; the update paths always pass true, so removing
     * a marker whose name is not yet mapped still leaves an empty entry.
     */
    private BookmarkEntry getEntry(String name, boolean create) {
        BookmarkEntry entry;
        if ((entry = entries.get(name)) == null && create) {
            entry = new BookmarkEntry((byte) 0);
            entries.put(name, entry);
        }
        return entry;
    }

    final Bookmark get(String bookmarkName) throws Exception {
        ensureIndexed();
        BookmarkEntry entry;
        if ((entry = getEntry(bookmarkName, false)) != null) {
            return entry.getBookmark();
        }
        return null;
    }

    /**
     * Records every start and end met during the walk; a later marker with the same name
     * overwrites an earlier one.
     */
    static final class BookmarkIndexer extends DocumentVisitor {
        private BookmarkRegistry registry;

        BookmarkIndexer(BookmarkRegistry registry) {
            this.registry = registry;
        }


        @Override
        public final int visitBookmarkStart(BookmarkStart bookmarkStart) {
            registry.registerStart(bookmarkStart.getName(),
                    bookmarkStart);
            return 0;
        }


        @Override
        public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) {
            registry.registerEnd(bookmarkEnd.getName(), bookmarkEnd);
            return 0;
        }
    }

    static final class BookmarkEntry {
        private BookmarkStart start;
        private BookmarkEnd   end;

        private BookmarkEntry() {
        }

        final void setStart(BookmarkStart start) {
            this.start = start;
        }

        final void setEnd(BookmarkEnd end) {
            this.end = end;
        }

        // A bookmark exists only once both its start and end are known.
        final Bookmark getBookmark() {
            if (start == null || end == null) {
                return null;
            }
            return new Bookmark(start, end);
        }

        BookmarkEntry(byte marker) {
            this();
        }
    }
}
