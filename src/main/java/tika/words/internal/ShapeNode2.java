/*
 * Brackets the visit of its children between beginShape and endShape on the visitor.
 */
package tika.words.internal;

public final class ShapeNode2 extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginShape();
    super.visitItem(visitor);
    visitor.endShape();
  }
}
