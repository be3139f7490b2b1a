package tika.words;

/**
 * Processes the content of a field range.
 */
final class FieldRangeCleaner extends AbstractFieldUpdater {
    /**
     * Creates field result cleaner instance.
     */
    FieldRangeCleaner(Field field, FieldRange range) {
        super(field);
        this.range = range;
    }

    /**
     * Processes the field range content up to the field end.
     */
    @Override
    protected final void updateResult() throws Exception {
        if (range == null) {
            return;
        }

        // Nothing is processed when the range has content or is empty.
        if (range.hasContent() || range.isEmpty()) {
            return;
        }

        boolean docTypeIsNumeric = FieldTypes.isNumericType(getField().getType());
        boolean docTargetIsNumeric = FieldTypes.isNumericTarget(getField().getType());
        // A numeric target keeps leading text, and a numeric type keeps trailing text.
        boolean trimStart = !docTargetIsNumeric;
        boolean trimEnd = !docTypeIsNumeric;

        FieldAwareRunProcessor contentRemover = new FieldAwareRunProcessor(range, trimStart, trimEnd);

        // The split must come before processing, and the merge must come after it.
        Paragraph lastReferencedParagraph = splitEndParagraph();

        // Process the range up to the field end, then merge the split paragraph back.
        DocumentSplitter.formatCopyDepth(range, getField().getEnd(), contentRemover, null, false, 23);

        mergeParagraph(lastReferencedParagraph);
    }

    /**
     * When the field spans paragraphs, moves the content of the field end's paragraph
     * into a copy inserted before it and returns the emptied paragraph.
     */
    private Paragraph splitEndParagraph() throws Exception {
        // When the field starts and ends in the same paragraph, no split is made and the merge is
        // skipped.
        if (getField().getStart().getParentNode() == getField().getEnd().getParentNode()) {
            return null;
        }
        if (getField().getEnd().getParentNode().getNodeType() != 8) {
            return null;
        }

        Paragraph para = (Paragraph) getField().getEnd().getParentNode();
        Paragraph isolated = (Paragraph) para.deepClone(false);

        // This moves every child, including the field end, into the copy, so the returned
        // paragraph is left empty.
        isolated.insertRangeAfter(para.getFirstChild(), null, null);
        para.getParentNode().insertBefore(isolated, para);

        return para;
    }

    /**
     * Moves the content and formatting of the field end's paragraph back into the given paragraph
     * and removes the field end's paragraph.
     */
    private void mergeParagraph(Paragraph para) throws Exception {
        if (para == null) {
            return;
        }

        // After the split, the field end's parent is the isolated copy, not the paragraph passed
        // in.
        Paragraph mergeWith = (Paragraph) getField().getEnd().getParentNode();
        para.insertRangeAfter(mergeWith.getFirstChild(), null, null);

        // Formatting is taken from the copy, so changes made while processing carry over.
        para.setParagraphBreakFormatting(mergeWith.getParagraphBreakFormatting());
        para.setParagraphFormatting(mergeWith.getParagraphFormatting());
        mergeWith.remove();
    }

    private FieldRange range;
}
