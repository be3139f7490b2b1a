/*
 * Compares two footnotes from a document pair. Footnotes that agree on type, auto flag and
 * reference mark have their contents merged, unless the pair's options ignore footnotes. Footnotes
 * that differ are recorded as a change.
 */
package tika.words;

final class FootnoteComparer extends NodeComparer {
    FootnoteComparer(DocumentPairContext context) {
        this.context = context;
    }

    @Override
    protected final void compareNodes(Node node1, Node node2) throws Exception {
        Footnote footnote1 = (Footnote) node1;
        Footnote footnote2 = (Footnote) node2;
        // The formatted description is only passed to TextEscaper.validate; nothing here uses a
        // result from it.
        TextEscaper.validate(tika.words.internal.MessageFormatter.format("\n{{Footnote}} '{0}' -> '{1}'", footnote1, footnote2));
        if (isSameFootnote(footnote1, footnote2)) {
            if (!this.context.options.getIgnoreFootnotes())
                DocumentMerger.mergeNodes(footnote1, footnote2, this.context);
        } else {
            NodeUtils.recordChange(footnote1, footnote2, this.context);
        }
    }

    /**
     * All three attributes must agree; the reference marks are compared as strings with
     * stringEquals.
     */
    private static boolean isSameFootnote(Footnote footnote1, Footnote footnote2) {
        return (footnote1.getFootnoteType() == footnote2.getFootnoteType() &&
                footnote1.isAuto() == footnote2.isAuto() &&
                tika.words.internal.MessageFormatter.stringEquals(footnote1.getReferenceMark(), footnote2.getReferenceMark()));
    }

    private DocumentPairContext context;
}
