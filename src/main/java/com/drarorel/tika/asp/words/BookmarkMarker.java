/*
 * Wraps a bookmark start or end node as a layout marker. The marker type is 2 when the wrapped
 * node is a BookmarkStart and 3 otherwise, and the name is read from whichever of the two it
 * wraps. The start and end markers of one bookmark are linked through the parent field, which is
 * set from outside this class.
 */
package com.drarorel.tika.asp.words;

final class BookmarkMarker extends MarkerEntity {
    private Node node;
    private BookmarkMarker parent;

    BookmarkMarker(Node node) {
        super(0);
        this.node = node;
    }
    
    /**
     * The other marker of the bookmark, where its range ends for the start marker; null until
     * the bookmark table has paired them.
     */
    final BookmarkMarker getParent() {
        return parent;
    }

    final void setParent(DocumentNode value) {
        // The cast throws ClassCastException when value is a DocumentNode other than a
        // BookmarkMarker.
        parent = (BookmarkMarker) value;
    }

    final boolean isMarker() {
        return true;
    }

    @Override
    final int getMarkerType() {
        if (null != getBookmarkStart())
            return 2;
        
        return 3;
    }

    @Override
    final DocumentNode copy() throws Exception {
        BookmarkMarker copy = new BookmarkMarker(node);
        copyBaseTo(copy);
        
        return copy;
    }

    final String getName() {
        if (null != getBookmarkStart())
            return getBookmarkStart().getName();
        
        return getBookmarkEnd().getName();
    }

    private BookmarkStart getBookmarkStart() {
        if (node instanceof BookmarkStart)
            return (BookmarkStart) node;
        
        return null;
    }
    
    private BookmarkEnd getBookmarkEnd() {
        if (node instanceof BookmarkEnd)
            return (BookmarkEnd) node;
        
        return null;
    }
    
    final Node getNode() {
        return node;
    }
}
