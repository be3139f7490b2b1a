/*
 * Leaf sink holding an integer index. It has no children, so visiting it only calls visitIndexed.
 */
package tika.words.internal;

public final class IndexedNode implements Sink {
  public IndexedNode(int index) {
    this.index = index;
  }

  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.visitIndexed(this);
  }

  public final int getIndex() {
    return this.index;
  }

  public final Sink getParent() {
    return this.parent;
  }

  /**
   * NodeBase.addChild and insertChild call this to record the sink that owns this node.
   */
  @Override
  public final void visitSink(Sink parent) {
    this.parent = parent;
  }

  private Sink parent;

  private int index;
}
