/*
 * Clone listener that records state for the section being cloned: its body, the nonzero list ids
 * of body paragraphs, and whether it is the first or last section. The body's first significant
 * child and paragraph collection are derived lazily. A section event clears the per-section state,
 * but the first body run, once found, is kept across sections.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

final class ListStateTracker implements NodePairListener {

    @Override
    public final void onNodeCloned(Node context, Node node) {
        switch (node.getNodeType()) {
            case NodeType.PARAGRAPH:
                // Paragraphs in headers or footers are ignored; a list id of 0 is skipped, and the
                // set keeps each id once.
                if (inBody) {
                    Paragraph paragraph = (Paragraph)node;
                    int listId = (int)paragraph.fetchParaAttr(1120);
                    if (listId != 0) listIds.add(listId);
                }
                break;
            case NodeType.BODY:
                body = (Body) node;
                inBody = true;
                break;
            case NodeType.HEADER_FOOTER:
                inBody = false;
                break;
            case NodeType.RUN:
                if (firstRun == null && inBody) firstRun = (Run) node;
                break;
            case NodeType.SECTION:
                reset();
                // The first and last flags come from the context node, not from the cloned section
                // node.
                flagOne = ((Section) context).isFirstSection();
                flagTwo = ((Section) context).isLastSection();
                break;
        }
    }

    private void reset() {
        inBody = false;
        body = null;
        firstChild = null;
        lastChild = null;
        paragraphs = null;
        listIds.clear();
    }


    final Node getFirstChild() {
        // Computed on the first call after a body is seen and cached until the next section reset;
        // it returns null before any body.
        if (firstChild == null && body != null) {
            firstChild = body.getFirstSignificantChild();
        }
        return firstChild;
    }

    final boolean firstIsTable() {
        if (getFirstChild() == null
                || getFirstChild().getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG) return false;
        return true;
    }

    final NodeCollection getParagraphs() {
        if (paragraphs == null && body != null) {
            paragraphs = new NodeCollection<Node>(body, NodeType.PARAGRAPH, true);
        }
        return paragraphs;
    }


    final boolean isFlagOne() { return flagOne; }
    final boolean isFlagTwo() { return flagTwo; }
    final Run getFirstRun() { return firstRun; }


    private ObjectSet<Integer> listIds = new ObjectSet<Integer>();
    private Body body;
    private Node firstChild;
    private Node lastChild;
    private NodeCollection paragraphs;
    private boolean inBody, flagOne, flagTwo;
    private Run firstRun;

}
