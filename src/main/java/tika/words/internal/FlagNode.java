/*
 * Carries one boolean, which the visitor reads through visitFlag before the children are visited;
 * afterFlag follows them.
 */
package tika.words.internal;

public final class FlagNode extends NodeBase {
  private boolean value;

  public FlagNode(boolean value) {
    this.value = value;
  }

  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.visitFlag(this);
    super.visitItem(visitor);
    visitor.afterFlag();
  }

  public final boolean getValue() {
    return this.value;
  }
}
