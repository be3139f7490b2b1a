/*
 * Brackets the visit of its children between beginTable and endTable on the visitor.
 */
package tika.words.internal;

public final class TableNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginTable();
    super.visitItem(visitor);
    visitor.endTable();
  }
}
