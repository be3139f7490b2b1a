/*
 * Wraps the visit of its children in beginBookmark and endBookmark calls on the visitor.
 */
package tika.words.internal;

public final class BookmarkNode extends NodeBase {
  @Override
  public final void visitItem(DocumentVisitor visitor) {
    visitor.beginBookmark();
    super.visitItem(visitor);
    visitor.endBookmark();
  }

}
