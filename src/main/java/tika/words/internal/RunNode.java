/*
 * Brackets the visit of its children between beginRun and endRun on the visitor.
 */
package tika.words.internal;

public final class RunNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginRun();
    super.visitItem(visitor);
    visitor.endRun();
  }
}
