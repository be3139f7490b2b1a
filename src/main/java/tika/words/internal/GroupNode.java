/*
 * Brackets the visit of its children between beginGroup and endGroup on the visitor.
 */
package tika.words.internal;

public final class GroupNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginGroup();
    super.visitItem(visitor);
    visitor.endGroup();
  }
}
