/*
 * Holds seven story parts and a stack whose top is the part currently being written. Text and each
 * position-keyed item (fields, notes, bookmarks, editable ranges, smart tags, subdocuments) go to
 * the top part at that part's current character length, so pushPart must come before any append or
 * add call. Once all text is in, updateRanges turns per-part positions into document-wide ones.
 * Fields and revisions are shifted in place by byte offsets, while bookmarks, editable ranges,
 * smart tags and subdocuments are copied into list-level collections at character offsets.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;

final class StoryPartList extends java.util.ArrayList<StoryPart> {

    StoryPartList() {
        // Creates parts 0 through 6, so each part's index matches its list position and getPart
        // expects 0..6.
        for (int i = 0; i <= 6; i++) {
            NodeUtils.addItem(this, new StoryPart(i));
        }
    }

    /**
     * Parts can nest: the pushed part receives all text and positions until popPart returns
     * control to the part beneath it.
     */
    final void pushPart(int partIndex) {
        stack.push(getPart(partIndex));
    }

    final void popPart() {
        stack.pop();
    }

    final void updateRanges(int startCp) {
        updateStartOffsets();
        // Field and revision positions are byte positions starting at startCp. With 2048, if part
        // 0 holds 10 characters, part 1 is shifted by 2048 + 20 = 2068.
        shiftRangeOffsets(startCp);
        updateBookmarkOffsets();
        updateEditableRangeOffsets();
        updateSmartTagOffsets();
        updateSubDocumentOffsets();
    }

    private void updateStartOffsets() {
        // Summed once before the loop so every part receives the same total; with parts of 10 and
        // 5 characters, both get 15.
        int totalLength = getTotalLength();

        for (StoryPart i : this) {
            i.addLength(totalLength);
        }
    }

    private void shiftRangeOffsets(int offset) {
        int position = offset;
        StoryPart storyPart;

        for (java.util.Iterator<StoryPart> i = iterator(); i.hasNext();) {
            storyPart = i.next();
            storyPart.getFields().shiftPositions(position);
            storyPart.getRevisions().shiftPositions(position);
            // Positions advance by two bytes per character
            position += (storyPart.getText().length() << 1);
        }
    }

    private void updateBookmarkOffsets() {
        // Bookmark offsets count characters from zero, unlike the byte positions above: with parts
        // of 10 and 5 characters, part 1's bookmarks are added at offset 10.
        int offset = 0;
        StoryPart storyPart;
        for (java.util.Iterator<StoryPart> i = iterator(); i.hasNext();) {
            storyPart = i.next();
            bookmarks.appendFrom(storyPart.getBookmarks(), offset);
            offset += storyPart.getText().length();
        }
    }

    private void updateEditableRangeOffsets() {
        int offset = 0;
        int nextIndex = 0;
        StoryPart storyPart;

        for (java.util.Iterator<StoryPart> i = iterator(); i.hasNext();) {
            storyPart = i.next();
            // The index that merge returns is passed into the next part's call, starting from 0.
            nextIndex = editableRanges.merge(storyPart.getEditableRanges(),
                    offset, nextIndex);
            offset += storyPart.getText().length();
        }
    }

    private void updateSmartTagOffsets() {
        int offset = 0;
        StoryPart storyPart;
        for (java.util.Iterator<StoryPart> i = iterator(); i.hasNext();) {
            storyPart = i.next();
            smartTags.merge(storyPart.getSmartTags(), offset);
            offset += storyPart.getText().length();
        }
        // Called once after every part is merged, with the document-wide character count.
        smartTags.addRanges(getTotalLength());
    }

    private void updateSubDocumentOffsets() {
        int offset = 0;
        StoryPart storyPart;

        for (java.util.Iterator<StoryPart> i = iterator(); i.hasNext();) {
            storyPart = i.next();
            subDocuments.copyFrom(storyPart.getSubDocuments(), offset);
            offset += storyPart.getText().length();
        }
        // As with smart tags, finished with the combined length once every part has been copied.
        subDocuments.addOffset(getTotalLength());
    }

    final void appendText(String text) {
        NodeUtils.append(currentPart().getText(), text);
    }

    final void addRange(int index, int length, CharacterGrpprl grpprl) {
        currentPart().getRevisions().add(index, length, grpprl);
    }

    final void addNote(DescriptorEntry entry) {
        // This and the add methods below record the current part's length, which is the character
        // offset where the next appended text will start.
        currentPart().getNoteIds().add(currentPart().getLength(), entry);
    }

    final void addBookmark(String name, int id) {
        currentPart().getBookmarks().addStart(currentPart().getLength(), name, id);
    }

    final void addBookmarkName(String name) {
        currentPart().getBookmarks().addName(currentPart().getLength(), name);
    }

    final void addEditableRangeStart(EditableRangeStart rangeStart) {
        currentPart().getEditableRanges().addStart(currentPart().getLength(), rangeStart);
    }

    final void addEditableRangeEnd(EditableRangeEnd rangeEnd) {
        currentPart().getEditableRanges().addEnd(currentPart().getLength(), rangeEnd);
    }

    final void addSmartTagStart(SmartTag start) {
        currentPart().getSmartTags().addSmartTag(currentPart().getLength(), start);
    }

    final void addSmartTagEnd(SmartTag end) {
        currentPart().getSmartTags().linkSmartTag(currentPart().getLength(), end);
    }

    final void addSubDocument(SubDocument subDocument) {
        currentPart().getSubDocuments().addSubDocument(currentPart().getLength(), subDocument);
    }

    final void addField(ParagraphGrpprl field) {
        currentPart().getFields().add(currentPart().getLength(), field);
    }

    final void beginGroup() {
        currentPart().enterGroup();
    }

    final void endGroup() {
        currentPart().exitGroup();
    }

    final int getCurrentLength() {
        return currentPart().getLength();
    }

    final int getTotalLength() {
        // Also read at the end of updateRanges; the value does not change during those steps
        // because they append no text.
        int totalLength = 0;

        for (StoryPart i : this) {
            totalLength += i.getText().length();
        }
        return totalLength;
    }

    final StoryPart getPart(int partIndex) {
        // ArrayList.get throws IndexOutOfBoundsException for an index outside the list.
        return super.get(partIndex);
    }

    final int getIndex() {
        return currentPart().getIndex();
    }

    final int getDepth() {
        return currentPart().getDepth();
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

    private StoryPart currentPart() {
        // Every append and add call goes through this peek, so each depends on an earlier
        // pushPart.
        return stack.peek();
    }

    private ObjectStack<StoryPart> stack = new ObjectStack<StoryPart>();
    /**
     * Document-wide collections filled only by updateRanges; the per-part ones remain in each
     * StoryPart.
     */
    private DocBookmarkTable bookmarks = new DocBookmarkTable();
    private EditableRangeWriter editableRanges = new EditableRangeWriter();
    private SmartTagWriter smartTags = new SmartTagWriter();
    private SubDocumentLocations subDocuments = new SubDocumentLocations();
}
