package tika.words;

/**
 * Defines a document fragment and part file name that the document is split into.
 */
final class SplitPart {
    /**
     * The part starts at node, at startOffset characters into it.
     */
    Node node;


    int startOffset;


    /**
     * endNode stays null for the last part when no break closes it, so that part runs to the end
     * of the document.
     */
    Node endNode;


    int endOffset;

    String partTitle;

    String fileName;
}
