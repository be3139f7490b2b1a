package com.drarorel.tika.asp.words;

/**
 * The HTML export as the writers of its parts see it. Only acceptNode and addTask declare checked
 * exceptions.
 */
interface PackageWriter {
    /**
     * A bookmark link points at the anchor of the bookmark, in the file of the split part that
     * holds it; a local path becomes a file URL.
     */
    String resolveLink(String href);

    void acceptNode(Node node) throws Exception;

    /**
     * Queues a task to run when the current part is done.
     */
    void addTask(AbstractTask task) throws Exception;

    /**
     * The anchor of a floating shape, or null for a shape that is not floating.
     */
    ShapeAnchor findAnchor(ShapeBase shape);

    /**
     * The builder of the HTML tree being written.
     */
    TreeBuilder getTreeBuilder();

    /**
     * The file name of the split part being written; empty when the output is not split.
     */
    String getCurrentFileName();

    HtmlNodeExporter getNodeExporter();
}
