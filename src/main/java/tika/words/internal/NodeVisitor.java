/*
 * Declares visiting a page renderer and reading back a paragraph.
 */
package tika.words.internal;

interface NodeVisitor {
    void visitRenderer(PageRenderer writer) throws Exception;

    Paragraph2 getParagraphs();
}
