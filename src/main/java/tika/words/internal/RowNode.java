/*
 * Brackets the visit of its children between beginRow and endRow on the visitor.
 */
package tika.words.internal;

public final class RowNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginRow();
    super.visitItem(visitor);
    visitor.endRow();
  }
}
