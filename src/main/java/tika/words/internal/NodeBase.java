/*
 * Base for tree nodes that keep an ordered child list and a parent link. Visiting walks the
 * children in list order, and subclasses wrap that walk in their own visitor calls.
 */
package tika.words.internal;

import java.util.ArrayList;

public abstract class NodeBase implements Sink {
  @Override
  public void visitItem(DocumentVisitor visitor) {
    for (Sink child : this.children)
      child.visitItem(visitor);
  }

  /**
   * Accepts indexes from 0 through the current child count, as ArrayList.add does.
   */
  public final void insertChild(int index, Sink node) {
    node.visitSink(this);
    this.children.add(index, node);
  }

  /**
   * Sets the child's parent before appending it and returns the new child's position, e.g. 0 for
   * the first child.
   */
  public final int addChild(Sink node) {
    node.visitSink(this);

    CollectionUtil.addChecked(this.children, node);

    return this.children.size() - 1;
  }

  public final Sink getParent() {
    return this.parent;
  }

  @Override
  public final void visitSink(Sink parent) {
    this.parent = parent;
  }

  private ArrayList<Sink> children = new ArrayList<Sink>();

  private Sink parent;
}
