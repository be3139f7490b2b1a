/*
 * Brackets the visit of its children between beginList and endList on the visitor.
 */
package tika.words.internal;

public final class ListNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginList();
    super.visitItem(visitor);
    visitor.endList();
  }
}
