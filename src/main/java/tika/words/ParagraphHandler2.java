package tika.words;

/**
 * Writes paragraphs, either as list items or as regular paragraphs.
 */
abstract class ParagraphHandler2 {

    /** Writes out the paragraph. */
    final void processParagraph(Paragraph para, FrameProperties framePr,
                                int imageCounter, boolean isInSpannedRow) throws Exception {
        ListLabelInfo.forParagraph(para).isListItem();
        // A list paragraph is written as a list item and leaves the list open. Any other paragraph
        // closes the list first, so closeList must also cope with no open list.
        if (isListParagraph(para, framePr)) {
            writeListItem(para, framePr, imageCounter);
            return;
        }

        // Not a list item, so any open list ends here
        closeList();
        writeParagraph(para, framePr, imageCounter, isInSpannedRow);
    }

    /** Opens a list. */
    abstract void openList() throws Exception;

    /** Closes the open list if there is one. */
    abstract void closeList() throws Exception;

    /**
     * Writes the paragraph as a list item.
     * @param para the paragraph to write.
     */
    protected abstract void writeListItem(Paragraph para, FrameProperties framePr, int imageCounter) throws Exception;

    /**
     * Writes the paragraph as a regular paragraph.
     * @param para        the paragraph to write.
     */
    protected abstract void writeParagraph(Paragraph para, FrameProperties framePr, int imageCounter, boolean isInSpannedRow) throws Exception;

    /**
     * Decides whether the paragraph is written as a list item.
     * @param para the paragraph to check.
     * @return true if the paragraph is written as a list item, otherwise false.
     */
    protected abstract boolean isListParagraph(Paragraph para, FrameProperties framePr) throws Exception;

}
