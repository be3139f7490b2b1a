/*
 * Abstract layout part that sits in a chain of containers, keeps previous and next sibling links,
 * holds its own left/top position and is attached to a story through its owner. Positions are
 * relative to the container. translate adds up left/top while climbing getContainer() until it
 * reaches a part whose type bits match a mask, and packs the result with CollectionUtil.toPoint,
 * whose high 32 bits are read back as y. The container slot stores either the container or that
 * container's parent list, and getContainer unwraps a NodeHolder back to its node. Refresh
 * requests go either straight to applyAction or to dispatch/postMessage with fixed codes.
 */
package tika.words;

import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;

abstract class Cursor extends PageElement implements Cloneable {
   /**
    * The message acts only while an owner is attached; a detached cursor ignores it.
    */
   @Override
   void handleAsyncMessage(Object sender, Instruction pcd) throws Exception {
      pcd.getKind();
      if (null != getOwner())
         applyAction(3);
   }
   /**
    * A cursor with no owner reports no parent node instead of throwing.
    */
   @Override
   final NodeBase getParentNode() {
      return (null == super.getOwner() ? (NodeBase) null : super.getOwner().getParentNode());
   }
   abstract int getPartType();
   /**
    * owner5 holds either a NodeHolder (the container's parent list) or the container itself; the
    * safeCast tells them apart, so callers get the entity rather than the list.
    */
   CompositeLayoutEntity getContainer() {
      NodeHolder vl;
      return ((null != (vl = (NodeHolder) CollectionUtil.safeCast(owner5, NodeHolder.class)))
            ? vl.getNode()
            : (CompositeLayoutEntity) owner5);
   }
   /**
    * Stores the container's parent list when it has one, otherwise the container itself; null
    * clears the link. getContainer reverses this mapping.
    */
   void setContainer(CompositeLayoutEntity vm) {
      owner5 = ((null == vm || null == vm.getParentList()) ? vm : vm.getParentList());
   }
   /**
    * The base implementation reports no parent list and ignores setParentList.
    */
   NodeHolder getParentList() {
      return null;
   }
   void setParentList(NodeHolder vl) {
   }
   abstract boolean applyAction(int flags) throws Exception;
   Cursor getNextPart() {
      return null;
   }
   Cursor getPrevPart() {
      return null;
   }
   /**
    * True only when this is the container's last child and the container itself answers
    * isFirstChild; a cursor without a container throws NullPointerException here.
    */
   boolean isFirstChild() {
      return (this == getContainer().getLastChild() && getContainer().isFirstChild());
   }
   /**
    * Part types are bit flags. Starting with this cursor and climbing through getContainer,
    * returns the first part whose getPartType shares any bit with parTypes, or null when the chain
    * ends; findSection passes 1 and findTable passes 16.
    */
   Cursor findAncestorOfType(int parTypes) {
      if (0 != (getPartType() & parTypes))
         return this;
      if (null != getContainer())
         return getContainer().findAncestorOfType(parTypes);
      return null;
   }
   /**
    * Clones through Object.clone, then cuts every structural link (parent list, container, owner,
    * siblings, parent node) so the copy can be inserted elsewhere; left, top and subclass fields
    * keep their cloned values.
    */
   Cursor shallowCopy() {
      Cursor copy = (Cursor) memberwiseClone();
      copy.setParentList((NodeHolder) null);
      copy.setContainer((CompositeLayoutEntity) null);
      copy.setOwner((NodeWriter) null);
      copy.nextSibling = (Cursor) null;
      copy.prevSibling = (Cursor) null;
      copy.setParentNode((NodeBase) null);
      return copy;
   }
   /**
    * Needs an owner, and the copy is cast to CompositeLayoutEntity; the copy is placed between
    * this cursor and its current next sibling.
    */
   CompositeLayoutEntity insertCopy() throws Exception {
      CompositeLayoutEntity copy = (CompositeLayoutEntity) shallowCopy();
      getOwner().insertBetween(this, nextSibling, copy, true);
      return copy;
   }
   /**
    * Detaches from the container first and then from the owner's child nodes; each step is skipped
    * when that link is missing.
    */
   void remove() throws Exception {
      if (null != getContainer())
         getContainer().removeChild(this, true);
      if (null != getOwner())
         getOwner().removeChildNode(this);
   }
   void onDetach(CompositeLayoutEntity formerParent) throws Exception {
      applyAction(1);
   }
   /**
    * left and top start at Integer.MIN_VALUE, which marks a position that is not yet set;
    * initPosition tests for that value.
    */
   int getLeft() {
      return left;
   }
   final void setLeft(int left) {
      this.left = left;
   }
   int getTop() throws Exception {
      return top;
   }
   final void setTop(int top) {
      this.top = top;
   }
   abstract int getWidth() throws Exception;
   abstract void setWidth(int width);
   abstract int getHeight() throws Exception;
   abstract void setHeight(int height) throws Exception;
   /**
    * Base parts have no wrap height: reading it throws, while setting it is ignored.
    */
   int getWrapHeight() throws Exception {
      throw new IllegalStateException(
            ("WrapHeight is not available for parts of " + getClass().getName() + " type."));
   }
   void setWrapHeight(int wrapHeight) {
   }
   int getHeightValue() throws Exception {
      return getHeight();
   }
   void onResize(int cx) {
   }
   /**
    * Offset relative to the nearest ancestor of part type 1 (the type findSection looks for), with
    * no depth and no position initialization.
    */
   long getTranslatedOffset() throws Exception {
      return translate(this, 0, 1, false, false);
   }
   Glyph2 getAps() throws Exception {
      throw new IllegalStateException("Derived class must implement GetAps.");
   }
   /**
    * Setting null is accepted, so clearApsRecursive can walk any cursor; a non-null value throws
    * unless a subclass overrides this.
    */
   void setAps(Glyph2 zz) {
      if (null != zz)
         throw new IllegalStateException("Derived class must implement SetAps.");
   }
   final Cursor getNextSibling() {
      return nextSibling;
   }
   final void setNextSibling(Cursor nextSibling) {
      this.nextSibling = nextSibling;
   }
   final Cursor getPrevSibling() {
      return prevSibling;
   }
   final void setPrevSibling(Cursor prevSibling) {
      this.prevSibling = prevSibling;
   }
   final boolean hasStory() {
      return null != getOwner();
   }
   final boolean isContainerHead() {
      return null != getContainer() && getContainer().getFirstChild() == this;
   }
   final boolean isContainerTail() {
      return null != getContainer() && getContainer().getLastChild() == this;
   }
   /**
    * True when there is no previous sibling or that sibling has a different owner, so this cursor
    * opens a run of siblings that share one owner.
    */
   final boolean startsStoryBoundary() {
      NodeWriter owner = getOwner();
      NodeWriter prevOwner = (null != prevSibling ? prevSibling.getOwner() : (NodeWriter) null);
      return null == prevSibling || prevSibling.getOwner() != owner;
   }
   final boolean endsStoryBoundary() {
      NodeWriter owner = getOwner();
      NodeWriter nextOwner = (null != nextSibling ? nextSibling.getOwner() : (NodeWriter) null);
      return null == nextSibling || nextSibling.getOwner() != owner;
   }
   final ParagraphEntity findSection() {
      return (ParagraphEntity) findAncestorOfType(1);
   }
   final ResizableEntity findTable() {
      return (ResizableEntity) findAncestorOfType(16);
   }
   /**
    * Both calls hand the move to the current container, so a cursor without a container throws
    * NullPointerException.
    */
   final void attachToContainer(CompositeLayoutEntity owner) throws Exception {
      CompositeLayoutEntity current = getContainer();
      getContainer().reparent(this, owner);
   }
   final void moveToContainer(CompositeLayoutEntity owner) throws Exception {
      CompositeLayoutEntity current = getContainer();
      getContainer().moveTo(this, owner);
   }
   /**
    * Packs left and top into one long; translate reads the low 32 bits as x and the high 32 bits
    * as y.
    */
   final long getLeftTwips() throws Exception {
      return CollectionUtil.toPoint(getLeft(), getTop());
   }
   final long getSizeTwips() throws Exception {
      return CharUtils.toSize(getWidth(), getHeight());
   }
   final int getRight() throws Exception {
      return getLeft() + getWidth();
   }
   final int getBottom() throws Exception {
      return getTop() + getHeight();
   }
   /**
    * Sums each level's left/top while climbing getContainer, stopping at the first part whose type
    * has a bit in parentTypes; that part's own position is not added. parTypes is not read.
    * Example: a cursor at (100, 50) inside a container at (20, 10), whose own container has type
    * 1, gives (120, 60) for parentTypes 1.
    */
   static long translate(Cursor cursor, long parTypes, int parentTypes, boolean includeDepth, boolean ensurePositions)
         throws Exception {
      int x = 0, y = 0;
      Cursor start = cursor;
      while (null != cursor && 0 == (cursor.getPartType() & parentTypes)) {
         // With ensurePositions, initPosition runs for any cursor whose left or top is still
         // Integer.MIN_VALUE before its values are added.
         if (ensurePositions)
            initPosition(cursor, includeDepth);
         Builder b = cursor instanceof LayoutNode2 ? ((LayoutNode2) cursor).getContainer4() : (Builder) null;
         // A positioned Builder adds its own offset; when it is not absolute, the container's
         // left/top is subtracted so the offset counts relative to that container.
         if (null != b && b.isPositioned()) {
            long parLeft2 = b.getOffset().pack();
            x += (int) parLeft2;
            y += (int) (parLeft2 >> 32);
            if (!b.isAbsolute()) {
               long parLeft = cursor.getContainer().getLeftTwips();
               x -= (int) parLeft;
               y -= (int) (parLeft >> 32);
            }
         }
         LayoutNode2 ln;
         // Depth adds to y only when includeDepth is set and the depth is non-zero.
         if (includeDepth && null != (ln = (LayoutNode2) CollectionUtil.safeCast(cursor, LayoutNode2.class))
               && 0 != ln.getDepth()) {
            y += ln.getDepth();
         }
         // A paragraph cursor (type 2048) with no container, asked for a section (mask 1), cannot
         // climb further, so its anchor's translated offset is used and the walk stops. While the
         // anchor's story type is 5, the anchor is replaced by the one owned by that story's first
         // child.
         if (null == cursor.getContainer() && 2048 == cursor.getPartType() && 1 == parentTypes) {
            AnchorEntity l = ((ParaCursor) cursor).getParent();
            while (l.getParentNode().getStoryType() == 5)
               l = ((ParaCursor) l.getParentNode().getFirstChild()).getParent();
            long cxLeft = l.getTranslatedOffset();
            x += (int) cxLeft;
            y += (int) (cxLeft >> 32);
            break;
         }
         if (cursor.getLeft() != Integer.MIN_VALUE)
            cursor.getTop();
         x += cursor.getLeft();
         y += cursor.getTop();
         cursor = cursor.getContainer();
      }
      // Running off the top of the chain without a matching part type throws; building the message
      // needs start's parent node.
      if (null == cursor)
         throw new IllegalStateException(
               "Cannot translate from '" + start.getPartType() + "' in '"
                     + start.getParentNode().getStoryType() + "' to '" + parentTypes + "'.");
      long parLeft = 0L;
      int cx = x + (int) parLeft;
      int cy = y + (int) (parLeft >> 32);
      return CollectionUtil.toPoint(cx, cy);
   }
   /**
    * Does nothing when both coordinates are already set; otherwise it translates the nearest
    * type-2048 paragraph cursor ancestor up to a type-1 part, with ensurePositions off so this
    * cannot recurse.
    */
   private static void initPosition(Cursor cursor, boolean includeDepth) throws Exception {
      if (cursor.getLeft() != Integer.MIN_VALUE && cursor.getTop() != Integer.MIN_VALUE)
         return;
      ParaCursor sp;
      if (null != (sp = (ParaCursor) CollectionUtil.safeCast(cursor.findAncestorOfType(2048),
            ParaCursor.class))) {
         translate(sp, 0, 1, includeDepth, false);
      }
   }
   /**
    * Only flagged cursors are refreshed. When the parent node's layout options are not
    * synchronous, an Instruction with code 3 is dispatched; otherwise applyAction(3) runs
    * directly.
    */
   final void refreshLayout() throws Exception {
      this.getParentNode();
      if (!this.isFlagged())
         return;
      if (this.isEmptyStory()) {
         dispatch(this, new Instruction(this, 3, -1, null));
      } else {
         applyAction(3);
      }
   }
   /**
    * Clears Aps on this cursor and, depth-first, on the descendants reached through getFirstChild
    * and getNextPart; null input does nothing.
    */
   static void clearApsRecursive(Cursor cursor) {
      if (null == cursor)
         return;
      cursor.setAps((Glyph2) null);
      CompositeLayoutEntity p;
      if (null != (p = (CompositeLayoutEntity) CollectionUtil.safeCast(cursor,
            CompositeLayoutEntity.class))) {
         for (Cursor c = p.getFirstChild(); null != c; c = c.getNextPart())
            clearApsRecursive(c);
      }
   }
   static void reformatNode(Cursor cursor) throws Exception {
      applyNodeUpdate(cursor, true);
   }
   static void invalidateNode(Cursor cursor) throws Exception {
      applyNodeUpdate(cursor, false);
   }
   /**
    * Cursors without an owner are skipped; reformat posts code 8 and invalidate posts code 9.
    */
   private static void applyNodeUpdate(Cursor cursor, boolean reformat) throws Exception {
      if (null != cursor && cursor.hasStory())
         postMessage(cursor, (reformat ? 8 : 9));
   }
   /**
    * True only when a parent node exists and its layout options are not synchronous.
    */
   private boolean isEmptyStory() {
      boolean showEmptyBlocks =
            null != this.getParentNode() && !this.getParentNode().getLayoutOptions().isSynchronous()
                  ? true
                  : false;
      return showEmptyBlocks;
   }
   private int left = Integer.MIN_VALUE;
   private int top = Integer.MIN_VALUE;
   /**
    * Holds either a CompositeLayoutEntity or a NodeHolder; see setContainer and getContainer.
    */
   private Object owner5;
   private Cursor nextSibling;
   private Cursor prevSibling;
   void evaluateFlag() {
      isFlagged();
   }
   /**
    * Wraps clone so callers need not handle the checked CloneNotSupportedException, which is
    * rethrown as IllegalStateException.
    */
   private Object memberwiseClone() {
      try {
         return clone();
      } catch (CloneNotSupportedException ex) {
         throw new IllegalStateException(ex);
      }
   }
}
