/*
 * Merges an edited document into the original so that the original ends up recording the
 * differences. runComparison first rejects inputs that already carry revisions. It then merges
 * styles and body nodes through the shared DocumentPairContext, and walks the sections of both
 * documents in parallel to reconcile their headers and footers. The first document's change count
 * is incremented once, after the walk ends.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.Iterator;

final class DocumentComparer {
    private DocumentPairContext comparison;

    /**
     * Static entry point; a comparer is built around a fresh pair context and used for a single
     * run.
     */
    static void compare(Document originalDoc, Document editedDoc, CompareOptions options) throws Exception {
        DocumentPairContext pair = new DocumentPairContext(originalDoc, editedDoc, options);
        DocumentComparer comparer;
        (comparer = new DocumentComparer(pair)).runComparison();
    }

    private DocumentComparer(DocumentPairContext comparison) {
        this.comparison = comparison;
    }

    private void runComparison() throws Exception {
        // The revision check runs before any merge step, so rejected inputs never reach
        // StyleMerger or DocumentMerger.
        if (this.comparison.getFirstDocument().hasRevisions() || this.comparison.getSecondDocument().hasRevisions())
            throw new IllegalStateException("Compared documents must not have revisions.");
        StyleMerger.mergeStyles(this.comparison);
        DocumentMerger.mergeNodes(this.comparison.getFirstDocument(), this.comparison.getSecondDocument(), this.comparison);
        // i indexes sections of the first document and j those of the second; they advance
        // together except after a section whose last paragraph is deleted.
        int i = 0;
        int j = 0;
        while (i < this.comparison.getFirstDocument().getSections().getCount()) {
            Section section = this.comparison.getFirstDocument().getSections().get(i);
            Section section1 = this.comparison.getSecondDocument().getSections().get(j);
            RevisionTrackable trackable;
            // A section whose last paragraph is deleted only loses its headers and footers
            if ((trackable = CollectionUtil.findAncestor(section.getBody().getLastParagraph(), RevisionTrackable.class)) != null && trackable.getDeleteRevision() != null) {
                int[] types;
                int length = (types = headerFooterTypes).length;
                for (int k = 0; k < length; k++) {
                    int type = types[k];
                    HeaderFooter byHeaderFooterType;
                    if ((byHeaderFooterType = section.getHeadersFooters().getByHeaderFooterType(type)) != null)
                        NodeUtils.clearHeaderFooter(byHeaderFooterType, this.comparison);
                }
                // j is left unchanged here, so the same section of the second document is paired
                // with the next section of the first.
                i++;
                continue;
            }
            // When headers and footers are ignored, both indices still advance, which keeps the
            // section pairing intact.
            if (!this.comparison.options.getIgnoreHeadersAndFooters()) {
                int[] types;
                int length = (types = headerFooterTypes).length;
                for (int k = 0; k < length; k++) {
                    int type = types[k];
                    HeaderFooter byHeaderFooterType = section.getHeadersFooters().getByHeaderFooterType(type);
                    HeaderFooter footer = (section1 != null ? section1.getHeadersFooters().getByHeaderFooterType(type) : null);
                    // Unequal pairs are reconciled in one of four ways. One missing from the
                    // second document is cleared. One missing from the first gets a deep copy
                    // inserted before the body. One linked to the previous section receives copies
                    // of the second's children. Otherwise the two are merged node by node.
                    if (!CollectionUtil.equalNodes(byHeaderFooterType, footer))
                        if (footer == null) {
                            NodeUtils.clearHeaderFooter(byHeaderFooterType, this.comparison);
                        } else if (byHeaderFooterType == null) {
                            section.insertBefore((HeaderFooter)NodeUtils.copyNode(footer, this.comparison, true), section.getBody());
                        } else if (byHeaderFooterType.isLinkedToPrevious()) {
                            Iterator iterator = footer.getChildNodes().iterator();
                            while (iterator.hasNext()) {
                                Node node;
                                byHeaderFooterType.appendChild(NodeUtils.copyNode(node = (Node)iterator.next(), this.comparison, true));
                            }
                        } else {
                            DocumentMerger.mergeNodes(byHeaderFooterType, footer, this.comparison);
                        }
                }
            }
            i++;
            j++;
        }
        this.comparison.getFirstDocument().incrementChangeCount();
    }

    /**
     * The six header/footer type codes visited for each section, in this order.
     */
    private static int[] headerFooterTypes = new int[] { 1, 3, 4, 0, 5, 2 };
}
