/*
 * Brackets the visit of its children between beginSection and endSection on the visitor.
 */
package tika.words.internal;

public final class SectionNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginSection();
    super.visitItem(visitor);
    visitor.endSection();
  }
}
