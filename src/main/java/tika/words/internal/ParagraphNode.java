/*
 * Brackets the visit of its children between beginParagraph and endParagraph on the visitor.
 */
package tika.words.internal;

public final class ParagraphNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginParagraph();
    super.visitItem(visitor);
    visitor.endParagraph();
  }
}
