/*
 * Compares two documents by changing the old one in place so that it ends up holding the
 * differences as revisions. compare builds a CompareContext and runs a comparer that holds it. run
 * first rejects documents that already carry revisions, then merges styles and diffs the body
 * nodes, and only then walks the sections to patch each header and footer. At the end the old
 * document is touched.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.Iterator;

final class DocumentComparer {
    /**
     * Holds both documents and the options; every helper call receives it.
     */
    private CompareContext context;
    // Header/footer type values, visited in this order.
    private static int[] headerFooterTypes = new int[] { 1, 3, 4, 0, 5, 2 };

    static void compare(Document oldDoc, Document newDoc, CompareOptions options) throws Exception {
        CompareContext context = new CompareContext(oldDoc, newDoc, options);
        DocumentComparer comparer = new DocumentComparer(context);
        comparer.run();
    }

    private DocumentComparer(CompareContext context) {
        this.context = context;
    }

    /**
     * Old sections drive the loop and iNew follows them. Only a kept section moves iNew, so
     * deleted old sections pair with nothing. Example: old sections A, B, C with B deleted pair as
     * A→0, skip B, C→1.
     */
    private void run() throws Exception {
        if (context.getOldDocument().hasRevisions() || context.getNewDocument().hasRevisions()) {
            throw new IllegalStateException("Compared documents must not have revisions.");
        }

        // Styles are merged before nodes are diffed, so the compared and cloned nodes work with
        // the merged styles.
        StyleMerger.merge(context);
        NodeTextDiffer.compareNodes(context.getOldDocument(), context.getNewDocument(), context);

        // Patch headers/footers section by section.
        Section sectionOld;
        Section sectionNew;
        HeaderFooter footerOld;
        HeaderFooter footerNew;
        Paragraph paragraph;
        RevisionTrackable tracked;
        for (int iOld = 0, iNew = 0; iOld < context.getOldDocument().getSections().getCount(); iOld++) {
            sectionOld = context.getOldDocument().getSections().get(iOld);
            sectionNew = context.getNewDocument().getSections().get(iNew);
            // For section deletion, delete header/footer contents instead of
            // replacing them. A deleted section has no counterpart in the new
            // document, so the new index stays.
            paragraph = sectionOld.getBody().getLastParagraph();
            // A section counts as deleted when the last paragraph of its body carries a delete
            // revision, which the body diff has already applied.
            tracked = NodeUtils.asType(paragraph, RevisionTrackable.class);
            if (tracked != null && tracked.getDeleteRevision() != null) {
                for (int type : headerFooterTypes) {
                    footerOld = sectionOld.getHeadersFooters().getByHeaderFooterType(type);
                    if (footerOld != null) {
                        com.drarorel.tika.asp.words.NodeUtils.markDeleted(footerOld, context);
                    }
                }

                continue;
            }

            if (!context.options.getIgnoreHeadersAndFooters()) {
                for (int type : headerFooterTypes) {
                    footerOld = sectionOld.getHeadersFooters().getByHeaderFooterType(type);
                    // When sectionNew is null, footerNew is null for each type, so a differing old
                    // header or footer takes the markDeleted branch.
                    footerNew = sectionNew != null ? sectionNew.getHeadersFooters().getByHeaderFooterType(type)
                            : null;
                    // Header and footer types whose content already matches are left untouched.
                    if (com.drarorel.tika.asp.words.NodeUtils.sameContent(footerOld, footerNew)) {
                        continue;
                    }

                    if (footerNew == null) {
                        com.drarorel.tika.asp.words.NodeUtils.markDeleted(footerOld, context);
                    } else if (footerOld == null) {
                        // An old header or footer that is missing becomes a clone of the new one,
                        // inserted before the body so that it sits ahead of the body among the
                        // section's children.
                        footerOld = (HeaderFooter) com.drarorel.tika.asp.words.NodeUtils.cloneNode(footerNew, context, true);
                        sectionOld.insertBefore(footerOld, sectionOld.getBody());
                    } else {
                        // An old header or footer that is linked to the previous section gets
                        // copies of the new children appended, with no diff.
                        if (footerOld.isLinkedToPrevious()) {
                            Iterator iterator = footerNew.getChildNodes().iterator();
                            while (iterator.hasNext()) {
                                Node node = (Node) iterator.next();
                                footerOld.appendChild(com.drarorel.tika.asp.words.NodeUtils.cloneNode(node, context, true));
                            }
                        } else {
                            NodeTextDiffer.compareNodes(footerOld, footerNew, context);
                        }
                    }
                }
            }

            // Moves only after an old section that is not deleted has been paired.
            iNew++;
        }

        context.getOldDocument().touch();
    }
}
