/*
 * Keeps an ordered child list whose two ends live in this part, while the children link to each
 * other through getNextPart and getPrevPart. A dirty flag, a lock and a cached Glyph2 state drive
 * applyAction, which drops the cached state and passes invalidation up to the container and parent
 * and down to the children, according to bit flags. appendChild and removeChild each invalidate
 * this part with action 3 before they change the links. reparent, moveTo and findTerminator are
 * built on these list operations, while attaching, detaching and page checks go through getRoot.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;

import java.util.ArrayList;

abstract class BlockPart extends DocumentNode
{
	@Override
	boolean isFlagged()
	{
		return dirty;
	}

	@Override
	void setFlagged(boolean value)
	{
		dirty = value;
	}

	@Override
	DocumentNode cloneNode()
	{
		// Clearing both ends means the copy starts with no children instead of sharing the
		// original's list.
		BlockPart part = (BlockPart)super.cloneNode();
		part.firstChild = null;
		part.lastChild = null;
		return part;
	}

	protected final int computeLength() throws Exception
	{
		DocumentNode h, next;
		
		// Walks the run of flagged children from the first one and measures its last member. For
		// example, top 100, height 20 and wrap height 35 give 135. If the first child is not
		// flagged, the result is 0.
		for (h = firstChild; h.isFlagged(); h = next)
		{
			if ((next = h.getNextPart()) == null || !next.isFlagged())
				return h.getTop() + Math.max(h.getHeight(), h.getWrapHeight());
		}
		
		return 0;
	}

	@Override
	int getWidth() throws Exception
	{
		// Returns the value stored by setWidth, which starts at Integer.MIN_VALUE until it is set.
		return top;
	}

	@Override
	final void setWidth(int value)
	{
		top = value;
	}

	@Override
	int getHeight() throws Exception
	{
		// Returns the value stored by setHeight, which also starts at Integer.MIN_VALUE.
		return left;
	}

	@Override
	void setHeight(int value) throws Exception
	{
		left = value;
	}

	int getSpacingBefore()
	{
		return 0;
	}

	int getSpacingAfter()
	{
		return 0;
	}

	int getOffsetEnd() throws Exception
	{
		return 0;
	}

	int getBorderWidth()
	{
		return 0;
	}

	final int getInnerLeft() throws Exception
	{
		// Subclasses supply the offsets, which default to 0. For example, width 500 and offset end
		// 40 give an inner left of 460, and spacing before 10 then gives an inner start of 450.
		return getWidth() - getOffsetEnd();
	}

	final int getInnerStart() throws Exception
	{
		return getInnerLeft() - getSpacingBefore();
	}

	/**
	 * Returns false when the action was applied, and true when it was skipped because the part is
	 * locked, or unflagged with bit 4 unset.
	 */
	@Override
	boolean applyAction(int action) throws Exception
	{
		// Bit 1 clears the flag, bit 2 notifies the container, bit 4 also reaches unflagged parts and the children.
		if ((isFlagged() || (action & 4) != 0) && !locked)
		{
			// After any applied action, getAps returns null until a new state is set.
			setAps(null);

			if ((action & 2) != 0)
			{
				if (getContainer() != null)
					getContainer().applyAction(action);

				if (getParentNode() != null)
					getParentNode().invalidateLayout();
			}

			if ((action & 1) != 0)
				setFlagged(false);

			// Children of a type 32 part are not visited, and each visited child also gets bit 1.
			// For example, action 4 reaches the children as 5.
			if ((action & 4) != 0 && getPartType() != 32)
			{
				for (DocumentNode h = firstChild; h != null; h = h.getNextPart())
					h.applyAction(action | 1);
			}

			return false;
		}

		return true;
	}

	/**
	 * The child is cleared with action 1 and this part is invalidated with action 3 before
	 * linking, so the container hears of the change first.
	 */
	void appendChild(DocumentNode part) throws Exception
	{
		part.checkOwner();
		part.applyAction(1);
		applyAction(3);
		linkChild(part);
	}

	private void linkChild(DocumentNode part)
	{
		part.setContainer(this);

		// Only the list ends move here. The part's own sibling links decide whether it becomes the
		// new last or first child, so they must already be in place.
		if (lastChild == null || part.getPrevPart() == lastChild)
			lastChild = part;

		if (firstChild == null || part.getNextPart() == firstChild)
			firstChild = part;
	}

	void removeChild(DocumentNode part, boolean updateLayout) throws Exception
	{
		part.checkOwner();
		part.onDetach(this);
		applyAction(3);
		
		// The ends are reset from the part's own neighbours, and sibling links are not changed in
		// this method.
		if (firstChild == part)
			firstChild = part.getNextPart();
		
		if (lastChild == part)
			lastChild = part.getPrevPart();
	
		part.setContainer(null);
		
		// When updateLayout is true, a part left with no children removes itself.
		if (updateLayout && isEmpty())
			remove();
	}

	/**
	 * A null destination is replaced by getInsertCopy. A type 8 node whose mark changes during the
	 * move gets action 5, meaning bits 1 and 4.
	 */
	void moveTo(DocumentNode node, BlockPart destination) throws Exception
	{
		if (destination == this)
			return;
		
		if (destination == null)
			destination = getInsertCopy();
		
		destination.applyAction(4);
	
		int mark = 0;
		
		if (node.getPartType() == 8)
			mark = ((Container)node).getMark();
		
		boolean flag = true;
		
		for (BlockPart p = (BlockPart)destination.getPrevSibling(); flag && p != null; p = (BlockPart)p.getPrevSibling())
		{
			// Children are taken from the end of each earlier sibling, nearest sibling first. The
			// walk stops right after node itself has been handed to onDetachTo.
			while (flag && p.lastChild != null)
			{
				if (p.lastChild == node)
					flag = false;

				p.lastChild.onDetachTo(destination);
			}
		}
		
		if (node.getPartType() == 8 && mark != ((Container)node).getMark())
			node.applyAction(5);
	}

	final void reparent(DocumentNode node, BlockPart destination) throws Exception
	{
		if (destination == null)
			throw new NullPointerException();
		
		if (node.getContainer() == destination)
			return;

		boolean updateTable = true;
		
		// Type 2 parts and their destination are treated as TableCell. When both cells share a row
		// start, updateTable is false, so an emptied source cell is not removed.
		if (getPartType() == 2)
			updateTable = ((TableCell)this).getRowStart() != ((TableCell)destination).getRowStart();

		removeChild(node, updateTable);
		destination.appendChild(node);
	}

	final DocumentNode getFirstChild()
	{
		return firstChild;
	}

	final void setFirstChild(DocumentNode value)
	{
		firstChild = value;
	}

	final DocumentNode getLastChild()
	{
		return lastChild;
	}

	final void setLastChild(DocumentNode value)
	{
		lastChild = value;
	}

	final boolean isEmpty()
	{
		return firstChild == null;
	}

	final ArrayList<DocumentNode> collectChildren(DocumentNode from, DocumentNode to)
	{
		if (from == null)
			from = firstChild;

		ArrayList<DocumentNode> vec = new ArrayList<DocumentNode>();

		for (; from != null; from = from.getNextPart())
		{
			// The end node `to` is excluded, and the walk also stops at the first node owned by
			// another part. A null `from` starts at the first child.
			if (to == from || this != from.getContainer())
				break;

			CollectionUtil.add(vec, from);
		}

		return vec;
	}

	final boolean isLocked()
	{
		return locked;
	}

	final void setLocked(boolean value)
	{
		locked = value;
	}

	/**
	 * Follows the getContainer chain upward from part, including part itself, and returns false
	 * for null.
	 */
	final boolean hasAncestor(DocumentNode part)
	{
		while (part != null)
		{
			if (part == this)
				return true;

			part = part.getContainer();
		}

		return false;
	}

	boolean isContainer()
	{
		return false;
	}

	int getKind()
	{
		return 0;
	}

	final void attachNode(LayoutNode3 node)
	{
		getRoot();
		getRoot().attachNode(this, node);
	}

	final void insertFrom(Builder builder)
	{
		attachNode(builder.getNode().checkOwner());
	}

	final void detach()
	{
		getRoot();
		getRoot().detachNode(this);
	}

	final boolean applyView(LayoutNode2 view) throws Exception
	{
		getRoot();
		return DocumentLayout.shouldKeepOnPage(this, view);
	}

	@Override
	Glyph2 getAps() throws Exception
	{
		return state;
	}

	@Override
	void setAps(Glyph2 value)
	{
		state = value;
	}

	int getDepth()
	{
		return depth;
	}

	void setDepth(int value) throws Exception
	{
		depth = value;
	}

	@Override
	final void invalidateCache()
	{
		// Clears only the direct children here; each child's own invalidateCache decides how far
		// the clearing goes.
		super.invalidateCache();
		
		DocumentNode h = firstChild;
		
		while (h != null)
		{
			h.invalidateCache();
			h = h.getNextPart();
		}
	}

	/**
	 * Scans backwards from the last child while the children still belong to part. A type 32 row
	 * that is not isVisible5 is returned, and otherwise the scan goes on before that row's
	 * left-edge cell. The first type 8 container that is not terminal is returned. Any other type
	 * throws, and null means nothing matched.
	 */
	static LayoutNode2 findTerminator(BlockPart part) throws Exception
	{
		for (DocumentNode h = part.lastChild; h != null && h.getContainer() == part; h = h.getPrevPart())
		{
			switch (h.getPartType())
			{
			case 32:
				
				TableRowPart rowPart = (TableRowPart)h;
				
				if (!((TableRow)rowPart.checkOwner()).isVisible5())
					return rowPart;
				
				h = ((TableRow)rowPart.checkOwner()).getLeftEdgeCell();
				break;

			case 8:
				
				Container c;
				
				if (!(c = (Container)h).isTerminal())
					return c;
				
				break;
				
			default:
				throw new IllegalStateException("Unexpected part type.");
			}
		}

		return null;
	}

	
	/**
	 * Both values start at Integer.MIN_VALUE until setWidth or setHeight stores a real value.
	 */
	private int top = Integer.MIN_VALUE, left = Integer.MIN_VALUE;
	private boolean dirty;
	private boolean locked;
	private Glyph2 state;
	private int depth;
	private DocumentNode lastChild, firstChild;
}
