package tika.words;

/**
 * Encapsulates the bookmark lookup logic and maintains an up-to-date registry of all bookmarks in the document.
 */
final class BookmarkRegistry implements INodeChangingCallback {
    /**
     * Creates a registry for the specified document.
     */
    BookmarkRegistry(Document doc) {
        document = doc;
    }

    /**
     * Builds the name index on first use. A non-null index means the walk ran and the callback is
     * registered.
     */
    private void ensureIndexed() throws Exception {
        if (index != null) {
            // Already updated.
            return;
        }

        // Create and register the collector.
        index = new tika.words.internal.ExtensionList<BookmarkEntry>(/*ignoreCase:*/false);
        // The index is assigned before the walk because the collector writes into it through
        // registerStart and registerEnd.
        BookmarkCollector collector = new BookmarkCollector(BookmarkRegistry.this);

        document.accept(collector);

        // Only start listening for node changes when we know the registry is accurate.
        document.addNodeChangingCallback(this);
    }

    /**
     * Removes the storage for this index from the document.
     */
    final void clear() {
        // If the index was never built, no callback was added, so there is nothing to remove. The
        // next get rebuilds the index.
        if (index == null) {
            return;
        }

        document.removeNodeChangingCallback(this);
        index = null;
    }

    @Override
    public final void nodeInserting(NodeChangingArgs args) {
    }

    @Override
    public final void nodeInserted(NodeChangingArgs args) {
        // Runs only after ensureIndexed registered this callback, so index is non-null here.
        indexNode(args.getNode(), /*isInserted:*/true);
    }

    @Override
    public final void nodeRemoving(NodeChangingArgs args) {
    }

    @Override
    public final void nodeRemoved(NodeChangingArgs args) {
        indexNode(args.getNode(), /*isInserted:*/false);
    }

    /**
     * Recurses through composite nodes so bookmarks inside an inserted or removed subtree are
     * tracked. Removal stores null, so entries stay in the index.
     */
    private void indexNode(Node node, boolean isInserted) {
        if (node.isComposite()) {
            CompositeNode compositeNode = (CompositeNode) node;
            for (Node curChild = compositeNode.getFirstChild(); curChild != null; curChild = curChild.getNextSibling()) {
                indexNode(curChild, isInserted);
            }
        } else {
            // 9: bookmark start node type
            if (node.getNodeType() == 9) {
                BookmarkStart bookmarkStart = (BookmarkStart) node;
                registerStart(bookmarkStart.getName(), isInserted ? bookmarkStart : null);
            // 10: bookmark end node type
            } else if (node.getNodeType() == 10) {
                BookmarkEnd bookmarkEnd = (BookmarkEnd) node;
                registerEnd(bookmarkEnd.getName(), isInserted ? bookmarkEnd : null);
            }
        }
    }

    /**
     * Entries are keyed by name only, so a later node with the same name replaces the stored one.
     */
    private void registerStart(String bookmarkName, BookmarkStart bookmarkStart) {
        BookmarkEntry entry = getOrCreateEntry(bookmarkName, /*createIfMissing:*/true);
        entry.setStart(bookmarkStart);
    }

    private void registerEnd(String bookmarkName, BookmarkEnd bookmarkEnd) {
        BookmarkEntry entry = getOrCreateEntry(bookmarkName, /*createIfMissing:*/true);
        entry.setEnd(bookmarkEnd);
    }

    private BookmarkEntry getOrCreateEntry(String bookmarkName, boolean createIfMissing) {
        // The lookup is case-sensitive, since the list was created with ignoreCase false.
        BookmarkEntry entry = index.get(bookmarkName);

        if (entry == null && createIfMissing) {
            entry = new BookmarkEntry();
            index.set(bookmarkName, entry);
        }

        return entry;
    }

    /**
     * Retrieves the bookmark with the specified name or null if no bookmark with the specified name exists in the scope.
     */
    final Bookmark get(String bookmarkName) throws Exception {
        ensureIndexed();

        // Lookups never create entries, so unknown names leave the index unchanged.
        BookmarkEntry entry = getOrCreateEntry(bookmarkName, /*createIfMissing:*/false);
        return entry != null ? entry.getBookmark() : null;
    }

    /**
     * Collects all bookmarks in the specified scope.
     */
    static final class BookmarkCollector extends DocumentVisitor {
        BookmarkCollector(BookmarkRegistry bookmarks) {
            registry = bookmarks;
        }

        @Override
        public final int visitBookmarkStart(BookmarkStart bookmarkStart) {
            registry.registerStart(bookmarkStart.getName(), bookmarkStart);
            return 0;
        }

        @Override
        public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) {
            registry.registerEnd(bookmarkEnd.getName(), bookmarkEnd);
            return 0;
        }

        private BookmarkRegistry registry;
    }

    /**
     * Holds the start and end nodes of a bookmark.
     */
    static final class BookmarkEntry {
        /**
         * Sets the BookmarkStart node for this bookmark.
         */
        final void setStart(BookmarkStart bookmarkStart) {
            start = bookmarkStart;
        }

        /**
         * Sets the BookmarkEnd node for this bookmark.
         */
        final void setEnd(BookmarkEnd bookmarkEnd) {
            end = bookmarkEnd;
        }

        /**
         * Retrieves the Bookmark object from this pair.
         */
        final Bookmark getBookmark() {
            // Returns null until both ends are known, and a new Bookmark is made on each call.
            return start == null || end == null ? null : new Bookmark(start, end);
        }

        private BookmarkStart start;
        private BookmarkEnd end;
    }

    private Document document;

    /**
     * Maps bookmark names to found nodes. Only initialized once, then automatically maintained in an up-to-date state
     * via {@link #nodeInserted}/{@link #nodeRemoved}.
     */
    private tika.words.internal.ExtensionList<BookmarkEntry> index;
}
