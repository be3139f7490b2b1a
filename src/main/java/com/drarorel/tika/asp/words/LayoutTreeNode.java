/*
 * Supplies the shared tree plumbing for layout nodes. It keeps prev/next links between sibling
 * layout nodes and a linked chain of DocumentPart children marked by first and last child. linkAt,
 * insertNode, removeChild and collectChildren relink that chain and set or clear each child's
 * owner. attachTo and attachAfter move a node into a LinkedNodeList in a fixed order: collect and
 * detach its children, notify the owner, insert into the list, then re-add the children through
 * getHandler. getHandler, copy, update, onChanged and insertChild throw here, so any path that
 * reaches them needs a subclass override.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;

/**
 * Base for layout nodes. Each node keeps prev/next siblings and an owner chain, which
 * findAncestor, countDepth and clearDirty walk.
 */
abstract class LayoutTreeNode extends ElementBase {
	
	LayoutTreeNode() {	}
	
	@Override
	final boolean isActive()
	{
		// The active state is stored in the dirty flag.
		return dirty;
	}
	@Override
	final void setActive(boolean active)
	{
		dirty = active;
	}

	@Override
	StoryRangeBase getParentNode() {
		if (null == document) {
			// The ancestor is looked up once and cached. Later calls return the cached value even
			// if the owner chain has changed.
			document = (StoryRangeBase)findAncestor( 1);
		}
		return document;
	}

	abstract int getType();
	
	/**
	 * Base nodes have no children. The four child accessors return null or do nothing unless a
	 * subclass overrides them.
	 */
	DocumentPart getFirstChild() {
		
		return (null);
	}
	void  setFirstChild( DocumentPart node) {
	}
	DocumentPart getLastChild() {
		return (null);
	}
	void  setLastChild( DocumentPart node) {
	}

	final PropertiesBase getFrameProps() {
		return frameProps;
	}
	
	void setFrameProps(PropertiesBase styleInfo ) throws Exception  {
		// Passing the same instance counts as no change, so onChanged is not called. In this class
		// onChanged throws, so a real change needs a subclass override.
		if (frameProps == styleInfo) {
			return ;
		}
		frameProps = styleInfo;
		onChanged();
	}

	boolean isEmpty2() {
		if ( null != this.getFirstChild())
		{
			this.getLastChild();
		}
		
		if ( null != this.getLastChild())
		{
			this.getFirstChild();
		}

		// Emptiness is decided by the first child alone.
		if (null == this.getFirstChild()) {
			return (true);
		}
		return (false);
	}

	
	/**
	 * Throws here; only a subclass that overrides copy can be copied.
	 */
	LayoutTreeNode copy() throws Exception  {
		throw new IllegalStateException();
	}

	/**
	 * Step order: detach every child from its container, notify the owner, insert this before the
	 * list head, then re-add the children in their original order. Re-adding comes last, so
	 * getHandler runs with this node already in the list.
	 */
	void  attachTo( LinkedNodeList list) throws Exception  {
		if ( null == this.getOwner())
		{
		}
		
		if (null == list) {
			// Without a list, the owner's prev is used and must be a LinkedNodeList. With no owner
			// this throws NullPointerException.
			list = (LinkedNodeList) getOwner().getPrev();
		}
		
		if ( null == this.getOwner())
		{
		}

		// The children are listed before any are detached, so the re-adding loop below gets the
		// same children in the same order.
		ArrayList<DocumentPart> all = collectChildren( null, null);
		for (DocumentPart node : all) {
			node.getContainer().removeChild( node, true);
		}

		// The owner hears of the removal before the node appears in the list.
		getOwner().onRemoved( this);

		list.onInserted( null, list.getHead(), this);

		ContainerNode handler;
		for (DocumentPart node : all) {
			handler = getHandler(node);
			handler.appendChild( node);
		}
	}

	void  attachAfter( LinkedNodeList list) throws Exception  {
		if ( null == this.getOwner())
		{
		}
		
		if (null == list) {
			// This mirrors attachTo but takes the owner's next instead of its prev; a node without
			// an owner throws NullPointerException here too.
			list = (LinkedNodeList) getOwner().getNext();
		}
		
		if ( null == this.getOwner())
		{
		}

		ArrayList<DocumentPart> all = collectChildren( null, null);
		// Children are detached last-to-first here but re-added first-to-last below.
		for (int i = all.size() - 1; i >= 0; i--) {
			all.get( i).getContainer().removeChild( all.get( i), true);
		}

		getOwner().onRemoved( this);

		// Appends this after the current tail.
		list.onInserted( list.getTail(), null, this);

		ContainerNode handler;
		for (DocumentPart node : all) {
			handler = getHandler(node);
			handler.appendChild( node);
		}
	}

	void  update() throws Exception  {
		 throw new IllegalStateException();
	}

	void  insertChild( LayoutTreeNode node) throws Exception  {
		throw new IllegalStateException();
	}

	void  remove() throws Exception  {
		// Release comes before the owner is told. A node without an owner is only released.
		LayoutNodeSupport.release( this);
		if ( null != this.getOwner()) {
			getOwner().onRemoved( this);
		}
	}

	/**
	 * Unlinks node from its neighbours, moves the first/last child markers past it and clears its
	 * owner. The node's own prev/next links are left as they were.
	 */
	void  removeChild( DocumentPart node) throws Exception  {
		node.getOwner();

		if ( null != node.getPrevious()) {
			node.getPrevious().setNext(node.getNext());
		}

		if ( null != node.getNext()) {
			node.getNext().setPrevious(node.getPrevious());
		}

		// The first-child marker sits at the getNext end of the chain and the last-child marker at
		// the getPrevious end. Removing either one therefore moves that marker one step inward.
		if (node == this.getFirstChild()) {
			this.setFirstChild(node.getPrevious());
		}

		if (node == this.getLastChild()) {
			this.setLastChild(node.getNext());
		}

		// After this, the node fails the owner checks in collectChildren and findFirstAttached.
		node.setOwner( (LayoutTreeNode) null);
	}

	/**
	 * Starts at start, or at the first child when start is null, and steps through getPrevious.
	 * Nodes without an owner are skipped, and the walk stops at the first node owned by another
	 * node.
	 */
	ArrayList<DocumentPart> collectChildren( DocumentPart start, DocumentPart end) {
		if (null == start) {
			start = this.getFirstChild();
		}
		
		ArrayList<DocumentPart> all = new ArrayList<DocumentPart>();
		// Example: starting at C, with B and then A reached through getPrevious, all owned by
		// this, gives [C, B, A]. An ownerless node in between is skipped, and a node owned
		// elsewhere ends the list.
		for (; start != null; start = start.getPrevious()) {
			if (this == start.getOwner()) {
				com.drarorel.tika.asp.words.internal.NodeUtils.add( all, start);
				if (start == null) {
					break;
				}
			} else if (null != start.getOwner()) {
				break;
			}
		}
		
		return (all);
	}

	/**
	 * Links end through linkAt and stores the updated head and tail. When parent is true and end
	 * has no container yet, end is appended to the container that getHandler returns.
	 */
	void  insertNode( DocumentPart reference, 
				DocumentPart start, 
				DocumentPart end, 
				boolean parent) throws Exception  {
		
		end.getOwner();
		
		DocumentPart head = this.getFirstChild();
		DocumentPart tail = this.getLastChild();
		// Ref wrappers let linkAt replace head and tail in place.
		Ref<DocumentPart> refHead = new Ref<DocumentPart>(head);
		Ref<DocumentPart> refTail = new Ref<DocumentPart>(tail);
		linkAt(reference, start, end, refHead, refTail);
		head = refHead.get();
		tail = refTail.get();
		this.setFirstChild(head);
		this.setLastChild(tail);

		ContainerNode handler;
		// With parent false, end is left without a container, and if end already has a container
		// nothing more happens.
		if (end.getContainer() == null && parent) {
			handler = getHandler(end);
			handler.appendChild( end);
			end.getContainer();
			return;
		}
	}
	
	ContainerNode getHandler(DocumentPart node) throws Exception  {
		// Throws here. attachTo, attachAfter, insertNode and reattachChildren need a subclass that
		// returns the container for a child.
		throw new IllegalStateException();
	}

	/**
	 * Stops at the first node that is already inactive, so repeated calls do nothing. The change
	 * propagates up the owner chain, and a node without an owner forwards it to its owner
	 * document.
	 */
	void  clearDirty() {
		LayoutTreeNode page = this;
		if (!page.isActive()) {
			return;
		}
		// The flag is cleared before the owner is visited, so a node reached again returns at the
		// check above.
		page.setActive(false);
		if ( null != this.getOwner()) {
			page.getOwner().clearDirty();
		} else {
			page.getOwnerDocument().clearDirty();
		}
	}

	void  onChanged() throws Exception  {
		throw new IllegalStateException();
	}

	void  updateChildren() throws Exception  {
		// Runs only when the last child is attached. It then detaches the whole chain reached from
		// the last child through getNext.
		if ( null != this.getLastChild() && null != this.getLastChild().getContainer())
		{
			DocumentPart node;
			for (node = getLastChild(); node != null; node = node.getNext()) {
				node.getContainer().removeChild( node, true);
			}
			return ;
		}
	}

	void  reattachChildren() throws Exception  {
		ContainerNode handler;

		if ( null == this.getOwner())
		{
			
		}
		else
		{
			this.getOwner();
		}

		DocumentPart node;
		// Every child reached from the last child through getNext is re-added through getHandler.
		for (node = getLastChild(); node != null; node = node.getNext()) {
			if (null == node.getContainer()) {
			}
			
			// Every child is re-added whether or not it currently has a container.
			handler = getHandler(node);
			handler.appendChild( node);
		}
	}

	void  onInserted( LayoutTreeNode node, LayoutTreeNode start, LayoutTreeNode end) throws Exception  {
	}

	void  onRemoved( LayoutTreeNode node) throws Exception  {
	}

	ArrayList<LayoutTreeNode> childrenBetween( LayoutTreeNode start, LayoutTreeNode end) {
		return (null);
	}

	final LayoutTreeNode getPrev() {
		return (prev);
	}
	final void  setPrev( LayoutTreeNode page) {
		prev = page;
	}

	final LayoutTreeNode getNext() {
		return (next);
	}

	final void  setNext( LayoutTreeNode page) {
		next = page;
	}

	/**
	 * Only the prev link decides; the owner plays no part.
	 */
	final  boolean isFirst() {
		if (null == this.getOwner())
		{
		}
		
		LayoutTreeNode node = this;
		if (null == node.getPrev()) {
			return (true);
		}
		return (false);
	}

	final  boolean isLast() {
		if (null == this.getOwner())
		{
		}
		
		LayoutTreeNode node = this;
		if (null == node.getNext()) {
			return (true);
		}
		return (false);
	}

	// Links "end" next to "start" (or, without one, to "reference") and updates the head/tail refs.
	final void  linkAt( DocumentPart reference, 
				DocumentPart start, 
				DocumentPart end, 
				Ref<DocumentPart> refHead, 
				Ref<DocumentPart> refTail) {
		end.getNext();
		end.getPrevious();
		// With start, end is linked on start's getNext side; otherwise it is linked on reference's
		// getPrevious side. With neither, end keeps its own links and only the head/tail refs and
		// the owner change.
		if (start != null) {
			end.setPrevious( start);
			end.setNext( start.getNext());
			end.getPrevious().setNext( end);
			if (null != end.getNext()) {
				end.getNext().setPrevious( end);
			}
		} else if (reference != null) {
			end.setNext( reference);
			end.setPrevious( reference.getPrevious());
			end.getNext().setPrevious( end);
			if (null != end.getPrevious()) {
				end.getPrevious().setNext( end);
			}
		}
		// end becomes the head when the chain was empty or end was just linked on the head's
		// getNext side. Example: inserting after head H makes H.getNext() == end, so end is the
		// new head.
		if (null == refHead.get() || refHead.get().getNext() == end) {
			refHead.set( end);
		}
		// In the same way, end becomes the tail when it was linked on the tail's getPrevious side.
		if (null == refTail.get() || refTail.get().getPrevious() == end) {
			refTail.set( end);
		}
		// The owner is set last, so the owner checks elsewhere count end as a child only once its
		// links are in place.
		end.setOwner( this);
	}

	/**
	 * Counts type 4 nodes, this one included, up to the nearest type 2 ancestor, which is not
	 * counted. Example: type 4 inside type 4 inside type 2 gives 2.
	 */
	final  int countDepth() {
		int depth = 0;
		for (LayoutTreeNode element = this; element != null; element = element.getOwner())
		{
			// The type 2 test comes first, so calling this on a type 2 node gives 0.
			if (element.getType() == 2)
			{
				break;
			}
			if (element.getType() != 4)
			{
				continue;
			}
			depth++;
		}
		return (depth);
	}

	/**
	 * Walks back through getPrevious while nodes are owned by this node and returns the first one
	 * that has a container. marker must not be null.
	 */
	final  DocumentPart findFirstAttached( DocumentPart marker) {
		marker.getOwner();
		
		// Nodes without a container are skipped, but the walk ends at the first node that has
		// another owner or no owner.
		for (; marker != null; marker = marker.getPrevious()) {
			if (this != marker.getOwner()) {
				break;
			}
			if (null == marker.getContainer()) {
				continue;
			}
			return (marker);
		}
		
		return (null);
	}

	/**
	 * This mirrors findFirstAttached, walking forward through getNext.
	 */
	final  DocumentPart findLastAttached( DocumentPart marker) {
		marker.getOwner();
		
		for (; marker != null; marker = marker.getNext()) {
			if (this != marker.getOwner()) {
				break;
			}
			if (null == marker.getContainer()) {
				continue;
			}
			return (marker);
		}
		
		return (null);
	}

	final StoryBase getSection() {
		// The cast assumes that the ancestor matching mask 2 is a StoryBase; when none is found,
		// null is returned.
		return (StoryBase)findAncestor( 2);
	}

	/**
	 * Only a type 8 node whose grandparent is type 2, or a type 32 node whose owner is type 2, can
	 * have a wrap owner. A type 8 node with no prev falls back to its owner's prev. A type 4
	 * column gives its head, types 8 and 32 are returned as they are, and any other type throws.
	 */
	final LayoutTreeNode getWrapOwner() {
		// getOwner().getOwner() is read without null checks, so a type 8 node needs both an owner
		// and a grandparent.
		boolean isTableRow = getType() == 8 && getOwner().getOwner().getType() == 2;
		boolean isGroupedRow = getType() == 32 && getOwner().getType() == 2;
		if (!isTableRow && !isGroupedRow) {
			return (null);
		}
		
		LayoutTreeNode owner = this;
		// Example: a type 8 row with no prev takes its owner's prev. If that is a type 4 column,
		// the column's head is returned.
		LayoutTreeNode column = this.getPrev();
		if( column == null && this.getType() == 8)
		{
			owner = this.getOwner();
			column = owner.getPrev();
		}
		if (column == null) {
			return (null);
		}
		
		switch (column.getType()) {
			case 4: 
					Column column1 = (Column)column;
					// The head is cast to RowBox, so a column whose head is another type throws
					// ClassCastException.
					return (RowBox)column1.getHead();
					
			case 8:
			case 32:
				return (column);
				
			default:
				throw new IllegalStateException("Unexpected layout type.");
		}
	}

	/**
	 * level is a plain field on this node and is unrelated to setStyleIndex, which writes to the
	 * owner document's story layout tracker.
	 */
	final int getLevel() {
		return level;
	}
	final void  setLevel( int depth) {
			 level = depth;
	}

	final void  setStyleIndex( int index) {
		getOwnerDocument().getStoryLayout().setTrackerLevel( index);
	}

	final StateStack getStyleInfo() {
		return (getOwnerDocument().getStoryLayout().getTracker());
	}

	final void  resetStyle() {
		getOwnerDocument().getStoryLayout().clearTracker();
	}

	/**
	 * True for a box whose text runs vertically: a table cell whose orientation is neither 0
	 * (horizontal) nor 4, the orientations TableCellBox lays out horizontally.
	 */
	final boolean isVertical() {
		if (!(getFrameProps() instanceof LayoutCellFormat))
			return false;
		int orientation = ((LayoutCellFormat) getFrameProps()).getOrientation();
		return orientation != 0 && orientation != 4;
	}

	/**
	 * True when the node is laid out under this layout node (this node is one of its owners).
	 * PathResolver ends its walk at the first following node that lies outside.
	 */
	final boolean accepts( ElementBase node) {
		// The walk starts at node's owner, not at node itself.
		for (LayoutTreeNode anc = node.getOwner(); anc != null; anc = anc.getOwner()) {
			if (anc == this) {
				return (true);
			}
		}
		return (false);
	}

	final LayoutTreeNode findAncestor( int type) {
		for (LayoutTreeNode anc = this; anc != null; anc = anc.getOwner()) {
			// type is a bit mask and this node is tested first. Example: findAncestor(2) on a type
			// 2 node returns the node itself.
			if ((anc.getType() & type) != 0) {
				return (anc);
			}
		}
		return (null);
	}

	/**
	 * Cached result of getParentNode; it stays null until a lookup finds an ancestor.
	 */
	private StoryRangeBase document;
	private PropertiesBase frameProps;
	private int level;
	/**
	 * Backs isActive and setActive; clearDirty sets it to false up the owner chain.
	 */
	private boolean dirty;
	private LayoutTreeNode prev;
	private LayoutTreeNode next;
	
	
}
