/*
 * Base for layout nodes that form a doubly linked chain through prevNode and nextNode. Each node
 * owns a doubly linked list of cursor children, whose first and last pointers are stored by
 * subclasses; the defaults return null and ignore sets. linkChild relinks siblings, updates those
 * endpoints and sets ownership. attachToChain and attachToChainEnd detach the owned children, move
 * this node into another chain, then re-add the children through createEntity. Several operations
 * throw IllegalStateException here, so a subclass must override any of them it uses.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;

abstract class NodeWriter extends PageElement  {
  @Override
  final boolean isFlagged(){ return flagged;}
  @Override
  final void setFlagged(boolean v){flagged = v;}

    @Override
    NodeBase getParentNode(){
    // The first ancestor whose type has bit 1 is looked up once and cached; later calls return the
    // cached node.
    if (cachedPage == null)
      cachedPage = (NodeBase)findAncestorOfType(1);
    return cachedPage;
  }

    abstract int getLayoutType();
    Cursor getFirstChild() {return null;}
    void setFirstChild(Cursor v) {}
    Cursor getLastChild() {return null;}
    void setLastChild(Cursor v) {}
  
    final HashedValue getOwner2() {return this.owner4;}

    /**
     * Assigning the same reference does nothing. Any other value triggers updateLayout, which
     * throws unless a subclass overrides it.
     */
    void setOwnerValue(HashedValue v) throws Exception {
    if (owner4 == v)
      return;
    owner4 = v;
    updateLayout();
  }

    /**
     * Returns true only when there is no first child.
     */
    boolean canRemoveChildren(){
    if (null != getFirstChild())
      getLastChild();
    if (null != getLastChild())
      getFirstChild();
    if (null == getFirstChild())
      return true;
    return false;
  }

    NodeWriter copyNode() throws Exception {
    throw new IllegalStateException();
  }

    /**
     * With no target, the owner's previous node is used as the chain. Children are collected
     * before they leave their containers, then this node moves from its owner into the target
     * through insertBetween, passing that chain's head. Finally the children are re-added in their
     * original order.
     */
    void attachToChain(NodeChain headOrTail) throws Exception {
    getOwner();

    if (headOrTail == null)
      headOrTail = (NodeChain)getOwner().prevNode;

    getOwner();

    ArrayList<Cursor> children = collectChildren(null, null);

    for (Cursor yxs : children)
    {
      yxs.getContainer().removeChild(yxs, true);
    }

    getOwner().removeNode(this);

    headOrTail.insertBetween(null, headOrTail.getHead(), this);

    for (Cursor yxs : children)
      createEntity(yxs).appendChild(yxs);
  }

    /**
     * Mirrors attachToChain, but uses the owner's next node and the target's tail, and detaches
     * the children from last to first.
     */
    void attachToChainEnd(NodeChain headOrTail) throws Exception {
    getOwner();

    if (headOrTail == null)
      headOrTail = (NodeChain)getOwner().nextNode;

    getOwner();

    ArrayList<Cursor> children = collectChildren(null, null);
    
    for (int p = children.size() - 1; p >= 0; --p)
    {
      children.get(p).getContainer().removeChild(children.get(p), true);
    }

    getOwner().removeNode(this);

    headOrTail.insertBetween(headOrTail.getTail(), null, this);
    for (Cursor yxs : children)
    {
      CompositeLayoutEntity vm;

      vm = createEntity(yxs);
      vm.appendChild(yxs);
    }
  }

 
    void dispose() throws Exception
  {
    throw new IllegalStateException();
  }

    void insertBefore(NodeWriter less) throws Exception {
    throw new IllegalStateException();
  }
  
    void remove() throws Exception {
    NodeUtils.detach(this);
    if (null != getOwner())
      getOwner().removeNode(this);
  }

    /**
     * Unlinks the cursor from its neighbours and moves the first or last pointer past it. The
     * cursor keeps its own sibling pointers but loses its owner.
     */
    void removeChildNode(Cursor table) throws Exception {
    table.getOwner();

    if (null != table.getNextSibling())
      table.getNextSibling().setPrevSibling(table.getPrevSibling());
    if (null != table.getPrevSibling())
      table.getPrevSibling().setNextSibling(table.getNextSibling());

    if (table == getFirstChild())
      setFirstChild(table.getNextSibling());
    if(table == getLastChild())
      setLastChild(table.getPrevSibling());
    table.setOwner((NodeWriter)null);
  }

    /**
     * Clearing travels up the owner chain and stops at the first node already unflagged. When
     * there is no owner, the root's flag is cleared.
     */
    void clearFlagged()
  {
    NodeWriter owner2Node = this;
    if (!isFlagged())
      return;
    setFlagged(false);
    if (null != this.getOwner())
      getOwner().clearFlagged();
    else
      getRoot().clearFlagged();
  }

    void updateLayout() throws Exception {
    throw new IllegalStateException();
  }

  
    /**
     * Removes every child from its container, walking from last to first. It returns early when
     * the last child has no container.
     */
    void updateChildren() throws Exception {
    if (null == getLastChild() || null == getLastChild().getContainer())
      return;

    for (Cursor yxs = getLastChild(); yxs != null; yxs = yxs.getPrevSibling())
    {
      yxs.getContainer().removeChild(yxs, true);
    }
  }
  
    /**
     * Walks from last to first, appending each child to the container that createEntity supplies
     * for it.
     */
    void relayoutChildren() throws Exception {
    getOwner();

    for (Cursor yxs = getLastChild(); yxs != null; yxs = yxs.getPrevSibling())
    {
      yxs.getContainer();
      createEntity(yxs).appendChild(yxs);
    }
  }
  
    /**
     * Collects consecutive siblings owned by this node, starting at startChild or the first child.
     * It stops after endChild or at the first sibling owned by another node; siblings with no
     * owner are skipped without stopping the walk.
     */
    ArrayList<Cursor> collectChildren(Cursor startChild, Cursor endChild)
  {
    if (startChild == null)
      startChild = getFirstChild();
    ArrayList<Cursor> children = new ArrayList<Cursor>();
    for (Cursor yxs = startChild; yxs != null; yxs = yxs.getNextSibling())
    {
      if (this == yxs.getOwner())
      {
        CollectionUtil.add(children, yxs);
        if (yxs == endChild)
          break;
      }
      else
      {
        if (null != yxs.getOwner())
          break;
      }
    }
    
    return children;
  }

    void insertBetween(NodeWriter less, NodeWriter start, NodeWriter end) throws Exception {
  }

    /**
     * The endpoints go through Ref holders so that linkChild can replace them before they are
     * written back. A container is created only when create is set and the child has none.
     */
    void insertChildBetween(Cursor prev, Cursor next, Cursor child, boolean create) throws Exception {
    child.getOwner();
    NodeWriter table = this;
    Cursor f;
    Cursor l;

    f = table.getFirstChild();
    l = table.getLastChild();
    Ref<Cursor> sibFirst = new Ref<Cursor>(f);
    Ref<Cursor> sibLast = new Ref<Cursor>(l);
    linkChild(prev, next, child, sibFirst, sibLast);
    f = sibFirst.get();
    l = sibLast.get();
    table.setFirstChild(f);
    table.setLastChild(l);
  
    if (child.getContainer() == null && create)
    {
      CompositeLayoutEntity vm;
      vm = createEntity(child);
      vm.appendChild(child);
      child.getContainer();
    }
  }

    void removeNode(NodeWriter lessNode) throws Exception {
  }

    ArrayList<NodeWriter> collectNodes(NodeWriter startNode, NodeWriter endNode)
  {
    return null;
  }

    CompositeLayoutEntity createEntity(Cursor yxs) throws Exception {
    throw new IllegalStateException();
  }

  
  final NodeWriter getPrevNode() { return prevNode;}
  final void setPrevNode(NodeWriter v) {prevNode = v;}
  final NodeWriter getNextNode(){return nextNode;}
  final void setNextNode(NodeWriter v){nextNode = v;}

  
    final boolean isFirstNode()
  {
    getOwner();
    NodeWriter owner2Node = this;
    return null == prevNode;
  }
  final boolean isLastNode()
  {
    getOwner();
    NodeWriter owner2Node = this;
    return null == nextNode;
  }

    /**
     * The next cursor takes precedence: when given, the child goes before it, otherwise after the
     * previous one, and with both null no sibling links change. An endpoint is replaced when it is
     * null or now sits next to the child; for example, inserting before first child A makes the
     * child first.
     */
    final void linkChild(Cursor startTrue, Cursor endFalse, Cursor child, Ref<Cursor> startRefFalse, Ref<Cursor> endRefFalse) {
    child.getPrevSibling();
    child.getNextSibling();
    if (endFalse != null)
    {
      child.setNextSibling(endFalse);
      child.setPrevSibling(endFalse.getPrevSibling());
      child.getNextSibling().setPrevSibling(child);
      if (null != child.getPrevSibling())
        child.getPrevSibling().setNextSibling(child);
    }
    else
    if (startTrue != null)
    {
      child.setPrevSibling(startTrue);
      child.setNextSibling(startTrue.getNextSibling());
      child.getPrevSibling().setNextSibling(child);
      if (null != child.getNextSibling())
        child.getNextSibling().setPrevSibling(child);
    }

    if (null != startRefFalse.get())
    {
      if (startRefFalse.get().getPrevSibling() == child)
        startRefFalse.set(child);
    }
    else
      startRefFalse.set(child);

    if (null != endRefFalse.get())
    {
      if (endRefFalse.get().getNextSibling() == child)
        endRefFalse.set(child);
    }
    else
      endRefFalse.set(child);

    child.setOwner(this);
  }

  
  /**
   * These delegate to the root's page builder, so every node under one root shares the same option
   * stack.
   */
  final StateStack getLayoutOptions() {
    return getRoot().getPageBuilder().getLayoutOptions();
  }
  final void setLayoutOption(int v) {
    getRoot().getPageBuilder().setLayoutOption(v);
  }
  final void resetLayoutOptions() {
    getRoot().getPageBuilder().resetLayoutOptions();
  }
  
    /**
     * Tests each node from this one upward with a bitwise mask, so passing 2 | 4 matches the
     * nearest node of either type.
     */
    final NodeWriter findAncestorOfType(int layoutTypes) {
    for (NodeWriter n = this; n != null; n = n.getOwner())
    {
      if ((n.getLayoutType() & layoutTypes) != 0)
        return n;
    }
    return null;
  }

    /**
     * Counts type-4 nodes from this node upward, stopping before the first type-2 node or at the
     * top.
     */
    final int countTableLevels() {
    int levels = 0;
    for (NodeWriter n = this; n != null && n.getLayoutType() != 2; n = n.getOwner())
    {
      if (n.getLayoutType() == 4)
        ++levels;
    }
    return levels;
  }

  
    /**
     * Scans only the run of siblings owned by this node and returns the first one that has a
     * container, or null.
     */
    final Cursor findNextWithContent(Cursor cursor) {
    cursor.getOwner();
    for (; cursor != null && this == cursor.getOwner(); cursor = cursor.getNextSibling())
    {
      if (null != cursor.getContainer())
        return cursor;
    }
    return null;
  }
  final Cursor findPrevWithContent(Cursor cursor) {
    cursor.getOwner();
    for (; cursor != null && this == cursor.getOwner(); cursor = cursor.getPrevSibling())
    {
      if (null != cursor.getContainer())
        return cursor;
    }
    return null;
  }

    final CursorBase getPageLayout() {
    return (CursorBase)this.findAncestorOfType(2);
  }

    /**
     * Only a type-8 node whose owner's owner is type 2, or a type-32 node whose owner is type 2,
     * has a target. The target comes from the previous node, falling back to the owner's previous
     * node for type 8. A type-4 predecessor yields its binding's head, types 8 and 32 yield the
     * predecessor itself, and any other type throws.
     */
    final NodeWriter getLayoutTarget()
  {
    boolean fCorrect =
      (getLayoutType() == 8 && getOwner().getOwner().getLayoutType() == 2)
      || (getLayoutType() == 32 && getOwner().getLayoutType() == 2);
    if (!fCorrect)
      return null;

    NodeWriter tail = this;

    NodeWriter v = prevNode;
    if (v == null && getLayoutType() == 8)
      v = getOwner().prevNode;

    if (v == null)
      return null;

    switch (v.getLayoutType())
    {
      case 4:
        return (ChainedNode)((Binding)v).getHead();
      case 8:
      case 32:
        return v;
      default:
        throw new IllegalStateException("Unexpected layout type.");
    }
  }

  
    private NodeBase cachedPage;
  private NodeWriter prevNode;
  private NodeWriter nextNode;
  private boolean flagged;
  private HashedValue owner4;
  
  final int getLayoutFlags() {return layoutFlags;}
  final void setLayoutFlags(int v){layoutFlags = v;}

  private int layoutFlags;
  
  
  }
