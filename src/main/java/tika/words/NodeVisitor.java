/*
 * Declares row and cell visits that take ContextNode arguments, along with a color transform and a
 * depth getter.
 */
package tika.words;

interface NodeVisitor {
    void visitRow(tika.words.internal.ContentContext context, int virtualRowIndex, ContextNode virtualCellNode);

    void visitCell(tika.words.internal.ShapeElement cell, ContextNode virtualListItemNode);

    tika.words.internal.ColorValue applyTransform(tika.words.internal.ColorValue converted);

    int getDepth();
}
