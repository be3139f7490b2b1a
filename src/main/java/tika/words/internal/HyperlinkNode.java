/*
 * Brackets the visit of its children between beginHyperlink and endHyperlink on the visitor.
 */
package tika.words.internal;

public final class HyperlinkNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginHyperlink();
    super.visitItem(visitor);
    visitor.endHyperlink();
  }
}
