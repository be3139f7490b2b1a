/*
 * Moves bookmark nodes found between a field's separator and end to the edges of that result. As
 * the cursor moves, each collected bookmark still at 0 is tagged by what follows it: 1 before the
 * first non-structural node, 2 after that, and 3 when a type-24 node follows. relocateBookmarks
 * then moves tag-1 nodes just after the separator and tag-2 or tag-3 nodes just before the end,
 * keeping their order; untagged nodes stay where they are.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.TextUtil;

import java.util.ArrayList;

final class ResultBookmarkRelocator extends NodeCursor {
    static final class BookmarkEntry {
        BookmarkEntry(Node node) {
            this.node = node;
            this.position = 0;
            this.bookmarkName = ((BookmarkNode)node).getName();
        }

        final Node getNode() {
            return this.node;
        }

        final String getBookmarkName() {
            return this.bookmarkName;
        }

        final int getPosition() {
            return this.position;
        }

        final void setPosition(int position) {
            this.position = position;
        }

        private Node node;

        private String bookmarkName;

        private int position;
    }

    ResultBookmarkRelocator(Field field) {
        // With no separator, the cursor is given the empty range.
        super(field.hasSeparator() ? new NodeRange(field.getSeparator(), field
                    .getEnd()) : NodeRange.EMPTY_RANGE);
        this.field = field;
        collectBookmarks();
    }

    private void collectBookmarks() {
        while (true) {
            if (!advance(true, true))
                break;
            if (!isContainerNode(getCurrentNode()))
                continue;
            // Bookmarks named _GoBack are never relocated.
            if ("_GoBack".equals(((BookmarkNode)getCurrentNode()).getName()))
                continue;
            this.bookmarks.add(new BookmarkEntry(getCurrentNode()));
        }
        removeDuplicateBookmarks();
    }

    final void relocateBookmarks() throws Exception {
        int i;
        for (i = 0; i < this.bookmarks.size(); i++) {
            BookmarkEntry entry;
            // Tags 2 and 3 are inserted before the field end in list order, so they keep their
            // relative order.
            if ((entry = this.bookmarks.get(i)).getPosition() != 2 && entry
                    .getPosition() != 3)
                continue;
            this.field.getEnd().getParentNode().insertBefore(entry.getNode(), this.field
                    .getEnd());
        }
        // Walking tag-1 entries backward while inserting after the separator keeps their order: A
        // then B gives separator, B, then separator, A, B.
        for (i = this.bookmarks.size() - 1; i >= 0; i--) {
            BookmarkEntry entry;
            if ((entry = this.bookmarks.get(i)).getPosition() != 1)
                continue;
            this.field.getSeparator().getParentNode().insertAfter(entry.getNode(), this.field
                    .getSeparator());
        }
    }

    private static boolean isContainerNode(Node node) {
        if (node.getNodeType() == 9)
            return true;
        if (node.getNodeType() == 10)
            return true;
        return false;
    }

    @Override
    protected final void onCursorMove(int direction) {
        switch (getCurrentNode().getNodeType()) {
            case 23:
                return;
            case 24:
                assignPosition(3);
                return;
        }
        updateLeadingPosition();
        updateTrailingPosition();
    }

    /**
     * Structural nodes never end the leading edge. The first non-structural node tags pending
     * entries 1 and clears the flag, so updateTrailingPosition finds nothing still at 0 for that
     * node.
     */
    private void updateLeadingPosition() {
        if (!this.atLeadingEdge)
            return;
        if (NodeUtil.isStructural(getCurrentNode()))
            return;
        this.atLeadingEdge = false;
        assignPosition(1);
    }

    private void updateTrailingPosition() {
        if (this.atLeadingEdge)
            return;
        if (NodeUtil.isStructural(getCurrentNode()))
            return;
        assignPosition(2);
    }

    /**
     * Only entries still at 0 are tagged, so each entry keeps the first tag it gets.
     */
    private void assignPosition(int position) {
        for (BookmarkEntry entry : this.bookmarks) {
            if (entry.getPosition() != 0)
                continue;
            entry.setPosition(position);
        }
    }

    /**
     * Among tag-2 entries, a pair with matching names is dropped from relocation and left in
     * place. The walk goes downward and any match lies at a higher index, so removals never shift
     * the indexes still to visit.
     */
    private void removeDuplicateBookmarks() {
        ArrayList<BookmarkEntry> list = new ArrayList<>();
        for (int i = this.bookmarks.size() - 1; i >= 0; i--) {
            BookmarkEntry entry;
            if ((entry = this.bookmarks.get(i)).getPosition() != 2)
                continue;
            BookmarkEntry match;
            if ((match = findBookmark(entry.getBookmarkName(), list)) == null) {
                CollectionUtil.add(list, entry);
                continue;
            }
            list.remove(match);
            this.bookmarks.remove(match);
            this.bookmarks.remove(entry);
        }
    }

    private static BookmarkEntry findBookmark(String bookmarkName, Iterable<BookmarkEntry> entries) {
        for (BookmarkEntry entry : entries) {
            if (!TextUtil.matchesName(entry.getBookmarkName(), bookmarkName))
                continue;
            return entry;
        }
        return null;
    }

    private ArrayList<BookmarkEntry> bookmarks = new ArrayList<>();

    /**
     * Stays true until the first non-structural node is reached.
     */
    private boolean atLeadingEdge = true;

    private Field field;
}
