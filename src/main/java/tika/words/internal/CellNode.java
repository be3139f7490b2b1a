/*
 * Brackets the visit of its children with beginCell and endCell on the visitor.
 */
package tika.words.internal;

public final class CellNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginCell();
    super.visitItem(visitor);
    visitor.endCell();
  }
}
