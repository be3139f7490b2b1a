/*
 * A system-type container node tagged with an integer index. It accepts any child and, when
 * visited, passes the visitor straight to its children without start or end callbacks of its own.
 */
package com.drarorel.tika.asp.words;

final class IndexedGroupNode extends CompositeNode<Node> {
   private int index;

   IndexedGroupNode(DocumentBase doc, int index) {
      super(doc);
      this.index = index;
   }

   @Override
   public final boolean accept(DocumentVisitor visitor) throws Exception {
      return this.acceptChildren(visitor);
   }

   @Override
   final int visitStart(DocumentVisitor visitor) {
      return 0;
   }

   @Override
   final int visitEnd(DocumentVisitor visitor) {
      return 0;
   }

   @Override
   final boolean isValidChild(Node node) {
      return true;
   }

   @Override
   public final int getNodeType() {
      return NodeType.SYSTEM;
   }

   final int getIndex() {
      return this.index;
   }
}
