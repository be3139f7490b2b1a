/*
 * Collects one story part's text in a StringBuilder alongside the position-keyed collections that
 * StoryPartList fills while this part is current, plus a group nesting depth that enterGroup
 * raises and exitGroup lowers. writeText emits the text at two bytes per character.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class StoryPart {

    StoryPart(int index) {
        this.index = index;
    }

    final void enterGroup() {
        depth++;
    }

    final void exitGroup() {
        depth--;
    }

    /**
     * Appends this part's own text length to fields and the caller's combined length to noteIds,
     * so it belongs after all text has been appended; StoryPartList passes the sum over every
     * part.
     */
    final void addLength(int totalLength) {
        fields.add(text.length());
        noteIds.add(totalLength);
    }

    final int writeText(LittleEndianWriter writer) throws Exception {
        // Each character is written low byte first
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            writer.writeByte((byte) c);
            writer.writeByte((byte) (c >> 8));
        }
        // Returns the character count, which is half the bytes written: 5 characters write 10
        // bytes and return 5.
        return text.length();
    }

    final int getIndex() {
        return index;
    }

    final NumberingList getFields() {
        return fields;
    }

    final ElementList getRevisions() {
        return revisions;
    }

    final RangeList getNoteIds() {
        return noteIds;
    }

    final DocBookmarkTable getBookmarks() {
        return bookmarks;
    }

    final EditableRangeWriter getEditableRanges() {
        return editableRanges;
    }

    final SmartTagWriter getSmartTags() {
        return smartTags;
    }

    final SubDocumentLocations getSubDocuments() {
        return subDocuments;
    }

    /**
     * Returns the live builder, so appends made through it change what getLength and writeText
     * see.
     */
    final StringBuilder getText() {
        return text;
    }

    final int getLength() {
        return text.length();
    }

    final int getDepth() {
        return depth;
    }

    private int index;
    private NumberingList fields = new NumberingList();
    private ElementList revisions = new ElementList();
    private RangeList noteIds = new RangeList(2);
    private DocBookmarkTable bookmarks = new DocBookmarkTable();
    private EditableRangeWriter editableRanges = new EditableRangeWriter();
    private SmartTagWriter smartTags = new SmartTagWriter();
    private SubDocumentLocations subDocuments = new SubDocumentLocations();
    private StringBuilder text = new StringBuilder();
    private int depth;
}
