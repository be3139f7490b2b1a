/*
 * Collects the bookmark start and end nodes that lie in a field's result, between its separator
 * and its end, and moves them out of that result. While the constructor's search walks the range,
 * onMove gives each pending bookmark a position code based on what comes after it: 1 when no
 * significant node came before it, 2 when significant content lies both before and after it, and 3
 * when nothing significant follows it before the field end. moveBookmarks then puts the 1s just
 * after the separator and the 2s and 3s just before the end. All collection happens in the
 * constructor, so moveBookmarks can be called right after it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class FieldResultBookmarks
        extends RangeNodeIterator {
    /**
     * Bookmarks found in the result, in document order; each position starts at 0 and is set as
     * later nodes are reached.
     */
    private ArrayList<BookmarkEntry> bookmarks = new ArrayList<>();
    private Field field;
    /**
     * Stays true until the first significant node that is neither separator nor end is met; it
     * decides whether pending bookmarks get position 1 or 2.
     */
    private boolean leading = true;

    FieldResultBookmarks(final Field field) {
        // Without a separator there is no result range, so the iterator gets CursorRange.EMPTY
        // instead of the separator-to-end range.
        super(field.hasSeparator() ? new CursorRange(field.getSeparator(), field.getEnd()) : CursorRange.EMPTY);

        this.field = field;

        // Collection runs here, so the list and its positions are complete before moveBookmarks is
        // called.
        collectBookmarkStarts();
    }

    private void collectBookmarkStarts() {
        /**
         * 仅在域结果区内收集
         */
        while (true) {
            // The loop ends when search finds nothing more; only bookmark starts and ends are
            // kept.
            if (!search(true, true)) break;

            if (!isRootNode(getCurrentNode())) continue;

            // the _GoBack bookmark is left where it is
            if ("_GoBack".equals(((NamedItem) getCurrentNode()).getName())) {
                /* nothing to do */
            } else {
                this.bookmarks.add(new BookmarkEntry(getCurrentNode()));
            }
        }


        // Runs after the walk, when positions are final, because it matches on position 2.
        removeDuplicateBookmarks();
    }

    final void moveBookmarks()
            throws Exception {
        // The first pass moves positions 2 and 3 before the field end in list order, so they keep
        // their relative order; entries at 0 or 1 are skipped here.
        for (int i = 0; i < this.bookmarks.size(); i++) {
            BookmarkEntry entry = this.bookmarks.get(i);
            if ((entry.getPosition() != 2) && (entry.getPosition() != 3)) continue;

            this.field.getEnd().getParentNode().insertBefore(entry.getNode(), this.field.getEnd());
        }

        // Walks backward and inserts each leading bookmark right after the separator, so earlier
        // ones land in front: for A then B, B goes in first, then A, giving separator, A, B.
        for (int i = this.bookmarks.size() - 1; i >= 0; i--) {
            BookmarkEntry entry = this.bookmarks.get(i);
            if (entry.getPosition() == 1) {
                this.field.getSeparator().getParentNode().insertAfter(entry.getNode(), this.field.getSeparator());
            }
        }
    }

    private static boolean isRootNode(final Node node) {
        return (node.getNodeType() == NodeType.BOOKMARK_START) || (node.getNodeType() == NodeType.BOOKMARK_END);
    }

    @Override
    protected final void onMove(final int distance) {
        // The separator is ignored; reaching the end marks every still-pending bookmark 3, meaning
        // nothing significant followed it.
        switch (getCurrentNode().getNodeType()) {
            case NodeType.FIELD_SEPARATOR:
                break;
            case NodeType.FIELD_END:
                assignPosition(3);
                break;
            default:
                // On the first significant node, pending bookmarks become 1; markTrailing then
                // finds none pending, so 2 is given only on later significant nodes.
                markLeading();
                markTrailing();
        }
    }

    private void markLeading() {
        if (!this.leading) return;
        if (com.drarorel.tika.asp.words.NodeUtils.isInsignificant(getCurrentNode())) return;

        this.leading = false;
        assignPosition(1);
    }

    private void markTrailing() {
        if (this.leading) return;
        if (com.drarorel.tika.asp.words.NodeUtils.isInsignificant(getCurrentNode())) return;

        assignPosition(2);
    }

    /**
     * Only entries still at 0 change, so a position, once set, is final.
     */
    private void assignPosition(final int newPosition) {
        for (BookmarkEntry bookmark : this.bookmarks) {
            if (bookmark.getPosition() != 0) continue;

            bookmark.setPosition(newPosition);
        }
    }

    /**
     * A name seen twice among position-2 entries, such as a start and an end around interior
     * content, is dropped from the list entirely, so moveBookmarks leaves that pair in place.
     */
    private void removeDuplicateBookmarks() {
        ArrayList<BookmarkEntry> cleanUp = new ArrayList<>();

        // Walking backward matters here: both removed entries sit at index i or above, so i - 1
        // stays valid after the removals.
        for (int i = this.bookmarks.size() - 1; i >= 0; i--) {
            BookmarkEntry bookmark = this.bookmarks.get(i);
            if (bookmark.getPosition() != 2) continue;

            BookmarkEntry item = findBookmark(bookmark.getBookmarkName(), cleanUp);
            if (item == null) {
                NodeUtils.addItem(cleanUp, bookmark);
                continue;
            }

            cleanUp.remove(item);
            this.bookmarks.remove(item);
            this.bookmarks.remove(bookmark);
        }
    }

    /**
     * Returns the first entry whose name equals bookmarkName under MessageFormatter.areEqual, or
     * null when none does.
     */
    private static BookmarkEntry findBookmark(final String bookmarkName, final Iterable<BookmarkEntry> bookmarks) {
        for (BookmarkEntry bookmark : bookmarks) {
            if (!MessageFormatter.areEqual(bookmark.getBookmarkName(), bookmarkName)) continue;

            return bookmark;
        }

        return null;
    }

    /**
     * Pairs a bookmark node with its name, read once from the node as a NamedItem, and with its
     * position code, which stays 0 until assigned.
     */
    static final class BookmarkEntry {
        private Node node;
        private String bookmarkName;
        private int position;

        BookmarkEntry(final Node node) {
            this.node = node;
            this.position = 0;
            this.bookmarkName = ((NamedItem) node).getName();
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

        final void setPosition(final int value) {
            this.position = value;
        }
    }
}
