/*
 * Visits its children with no callback of its own, so it adds no event to the visitor's stream.
 */
package tika.words.internal;

public final class EmptyNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    super.visitItem(visitor);
  }
}
