/*
 * Stores an outline level fixed at construction and reports the node through visitHeading before
 * its children and afterHeading after them.
 */
package tika.words.internal;

public final class HeadingNode extends NodeBase {
  public HeadingNode(int outlineLevel) {
    this.outlineLevel = outlineLevel;
  }

  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.visitHeading(this);
    super.visitItem(visitor);
    visitor.afterHeading();
  }

  public final int getOutlineLevel() {
    return this.outlineLevel;
  }

  private int outlineLevel;
}
