package tika.words;

final class OutlineBookmark implements OutlineEntry {
    @Override
    public final FieldRange insertBookmark(String bookmarkName) throws Exception {
        // Start and end are appended back to back at the paragraph end, so the bookmark encloses
        // nothing. The returned range is always empty.
        BookmarkStart bookmarkStart = new BookmarkStart(paragraph.getMainDocument(), bookmarkName);
        BookmarkEnd bookmarkEnd = new BookmarkEnd(paragraph.getMainDocument(), bookmarkName);
        paragraph.appendChild(bookmarkStart);
        paragraph.appendChild(bookmarkEnd);
        return FieldRange.EMPTY_RANGE;
    }

    /// <summary>
    /// Gets the outline level.
    /// </summary>
    @Override
    public final int getLevel() {
        // This is the level given to the constructor, not the level attribute used for the label.
        return level;
    }
    private int level;

    @Override
    public final boolean getOmitPageNumber() {
        return false;
    }

    /// <summary>
    /// Return a reference to the paragraph of the current entry in the list.
    /// </summary>
    @Override
    public final Paragraph getParagraph() {
        return paragraph;
    }
    private Paragraph paragraph;

    @Override
    public final String getDocumentOutlineTitle() {
        return buildLabel();
    }

    @Override
    public final FieldRange getLabelRange() {
        // The same new run is used as both ends of the range, and a fresh run is built on every
        // call.
        Run run = new Run(paragraph.getMainDocument(), buildLabel());
        return new FieldRange(run, run);
    }

    private String buildLabel() {
        // Both casts require Integer values stored under these paragraph attributes.
        int listId = (Integer)paragraph.fetchParaAttr(1120);
        int level = (Integer)paragraph.fetchParaAttr(1110);
        List ls = paragraph.getDocument().getLists().getListById(listId);
        // A fresh counter is advanced once at the paragraph's level, so the label is built without
        // counting earlier paragraphs.
        ListCounterState listCounter = new ListCounterState(ls);
        listCounter.advance(ls, level, true);
        return ListLabelBuilder.buildLabelText(listCounter, 0, null, null);
    }

    /// <summary>
    /// Gets whether this Outline Entry object is inside a field code.
    /// </summary>
    @Override
    public final boolean isInFieldCode() {
        return true;
    }



    /// <summary>
    /// Instantiates a new Outline Entry object.
    /// </summary>
    /// <param name="paragraph">The paragraph.</param>
    /// <param name="level">The level.</param>
    OutlineBookmark(Paragraph paragraph, int level) {
        // The paragraph is validated before this entry keeps a reference to it.
        paragraph.validate();
        this.paragraph = paragraph;
        this.level = level;
    }
}
