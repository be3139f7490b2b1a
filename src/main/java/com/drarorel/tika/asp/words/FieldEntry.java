package com.drarorel.tika.asp.words;

final class FieldEntry {
    
    /**
     * Start and end are page numbers. With a page-range bookmark the end comes from the bookmark's
     * parent. Otherwise the end is -1, and the start is 0 when no field entity is found for the
     * field start.
     */
    static FieldEntry create(FieldXE xe, IndexEntry2 indexEntry) throws Exception {
        xe.isValidFor(indexEntry);
        int startIndex;
        int endIndex;
        BookmarkEntity bookmark = xe.getPageRangeBookmark(indexEntry);
        if (bookmark != null) {
            startIndex = FieldEntity.getPageNumber(bookmark);
            endIndex = FieldEntity.getPageNumber(bookmark.getParent());
        } else {
            FieldEntity entity = xe.getStart().getMainDocument().getFieldEntities().findEntity(xe.getStart());
            startIndex = entity != null ? FieldEntity.getPageNumber(entity) : 0;
            // -1 means "no end"; hasEnd tests for exactly this value.
            endIndex = -1;
        }
        return new FieldEntry(startIndex, endIndex, indexEntry, xe);
    }

    private FieldEntry(int startIndex, int endIndex, IndexEntry2 range, FieldXE field) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.range = range;
        this.field = field;
    }

    final int getStartIndex() { return startIndex; }
    final int getEndIndex() { return endIndex; }
    final boolean hasEnd() { return endIndex != -1; }
    /**
     * returns true if startIndex == endIndex.
     */
    final boolean isEmpty() { return startIndex == endIndex; }
    final IndexEntry2 getRange() { return range; }
    final FieldXE getField() { return field; }

    private int startIndex;
    private int endIndex;
    private IndexEntry2 range;
    private FieldXE field;

}
