/*
 * Owns a property list created along with the node. getProperties returns that same list, so
 * callers fill it in place. Visiting brackets the children with visitStyle and afterStyle.
 */
package tika.words.internal;

public final class StyleNode extends NodeBase {
  public final IntList2 getProperties() {
    return this.properties;
  }

  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.visitStyle(this);
    super.visitItem(visitor);
    visitor.afterStyle();
  }

  private IntList2 properties = new IntList2();

}
