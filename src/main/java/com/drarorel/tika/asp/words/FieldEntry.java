package com.drarorel.tika.asp.words;

/**
 * An entry of a field. An index entry (from create) holds the page numbers of an XE field; a
 * switch entry holds a field code switch: its name, its node range and its optional argument.
 * Switch entries are immutable; the with methods return new entries and leave this one unchanged.
 */
final class FieldEntry {
    
    /**
     * Start and end are page numbers. With a page-range bookmark the end comes from the bookmark's
     * parent. Otherwise the end is -1, and the start is 0 when no field entity is found for the
     * field start.
     */
    static FieldEntry create(FieldXE xe, XeIndexEntry indexEntry) throws Exception {
        xe.isValidFor(indexEntry);
        int startIndex;
        int endIndex;
        BookmarkMarker bookmark = xe.getPageRangeBookmark(indexEntry);
        if (bookmark != null) {
            startIndex = FieldEntity.getPageNumber(bookmark);
            endIndex = FieldEntity.getPageNumber(bookmark.getParent());
        } else {
            FieldEntity entity = xe.getStart().getMainDocument().getPageLayoutOrBuild().findEntity(xe.getStart());
            startIndex = entity != null ? FieldEntity.getPageNumber(entity) : 0;
            // -1 means "no end"; hasEnd tests for exactly this value.
            endIndex = -1;
        }
        return new FieldEntry(startIndex, endIndex, indexEntry, xe);
    }

    private FieldEntry(int startIndex, int endIndex, XeIndexEntry indexEntry, FieldXE field) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.indexEntry = indexEntry;
        this.field = field;
    }

    FieldEntry(CursorRange range, String name, ArgumentEntry data) {
        this.range = range;
        this.name = name;
        this.data = data;
    }

    final int getStartIndex() { return startIndex; }
    final int getEndIndex() { return endIndex; }
    final boolean hasEnd() { return endIndex != -1; }
    /**
     * returns true if startIndex == endIndex.
     */
    final boolean isEmpty() { return startIndex == endIndex; }
    final XeIndexEntry getIndexEntry() { return indexEntry; }
    final FieldXE getField() { return field; }

    final String getName() {
        return this.name;
    }

    final CursorRange getRange() {
        return this.range;
    }

    final ArgumentEntry getData() {
        return this.data;
    }

    /**
     * The data is optional; callers check here before using getData.
     */
    final boolean hasData() {
        return this.data != null;
    }

    final FieldEntry withRange(CursorRange range) {
        return new FieldEntry(range, this.name, this.data);
    }

    final FieldEntry withData(ArgumentEntry data) {
        return new FieldEntry(this.range, this.name, data);
    }

    private int startIndex;
    private int endIndex;
    private XeIndexEntry indexEntry;
    private FieldXE field;

    private String name;
    private CursorRange range;
    private ArgumentEntry data;

}
