package com.drarorel.tika.asp.words;

/**
 * Only writeNode and writeTask declare checked exceptions.
 */
interface PackageWriter {
    String resolveRelativePath(String absolutePath);

    void writeNode(Node node) throws Exception;

    void writeTask(AbstractTask task) throws Exception;

    ShapeAnchor anchorFor(ShapeBase shape);

    TreeBuilder getTreeBuilder();

    String getDefaultPrefix();

    HtmlNodeExporter getHtmlExporter();
}
