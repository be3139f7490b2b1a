/*
 * Base for layout parts that own a run of children, keeping only the first and last child while
 * the links between children come from each child's sibling getters. appendChild and removeChild
 * first call process with flags 1 and 3, so dirty, open parts along the container chain drop their
 * drawable and dirty mark, and only then move the end references. The class also stores width,
 * height, flags, a closed switch and a drawable.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;

abstract class ContainerNode extends DocumentPart {
    /**
     * Whether this node is marked dirty.
     */
    @Override
    boolean isActive() {
        return dirty;
    }

    @Override
    void setActive(boolean value) {
        dirty = value;
    }

    /**
     * Creates a shallow copy without child references.
     */
    @Override
    DocumentPart cloneDetached() {
    	ContainerNode node = (ContainerNode) super.cloneDetached();
    	node.lastChild = null;
    	node.firstChild = ((DocumentPart) null);
        return (node);
    }

    /**
     * Flag bits: 1 clears the dirty state, 2 propagates to the container,
     * 4 forces processing and drills down into the children.
     */
    @Override
    boolean process(int flags) throws Exception {
        // Runs only when the node is dirty or flag 4 forces it, and never on a closed node;
        // returns true when nothing was done and false after processing.
        if (isActive() || (flags & 4) != 0) {
            if (!closed) {
                setAps( ( Drawable ) null );

                // Flag 2 hands the same flags up to the container, so processing climbs the chain,
                // and also clears the parent node's dirty state.
                if ( ( flags & 2 ) != 0 ) {
                    if (this.getContainer() != null)
                        this.getContainer().process(flags);
                    if (getParentNode() != null)
                        getParentNode().clearDirty();
                }

                if ( ( flags & 1 ) != 0 ) {
                    this.setActive(false);
                }

                // A container of part type 32 does not drill down; otherwise each child gets flags
                // | 1, so 4 reaches a child as 5 and its dirty mark is cleared too.
                if ( ( flags & 4 ) != 0 && getPartType() != 32 ) {
                    for (DocumentPart child = firstChild; child != null; child = child.getNextSibling()) {
                        child.process(flags | 1);
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Bottom of the last child in the leading run of active children.
     */
    protected final int getBottomOffset() throws Exception {
        ContainerNode node = this;
        DocumentPart lastChild = node.firstChild;

		// Needs a first child; returns 0 when that child is inactive. Example: if the run ends at
		// a child with top 40, height 12 and wrap height 20, the result is 40 + 20 = 60.
		while ( lastChild.isActive() )
        {
        	DocumentPart prev = lastChild.getNextSibling();
			if ( prev == null )
			{
				return ( lastChild.getTop() +
						Math.max( lastChild.getHeight(), lastChild.getWrapHeight() ) );
			}
			else if ( prev.isActive() )
				lastChild = prev;
			else
			{
				return ( lastChild.getTop() +
						Math.max( lastChild.getHeight(), lastChild.getWrapHeight() ) );
			}
        }

        return 0;
    }

	/**
	 * Width lives in startOffset and height in endOffset; both read Integer.MIN_VALUE until a
	 * setter stores a value.
	 */
	@Override
	int getWidth() throws Exception {
		return ( startOffset );
	}

	@Override
	final void setWidth(final int value) {

		this.startOffset = value;
	}

	@Override
	int getHeight() throws Exception {
		return ( endOffset );
	}

	@Override
	void setHeight(int value) throws Exception {
		endOffset = ( value );
	}

	/**
	 * Left inset of the content area.
	 */
	int getLeftMargin() {

		return ( 0 );
	}

	/**
	 * Top inset of the content area.
	 */
	int getRowWidth() {

		return ( 0 );
	}

	/**
	 * Right inset; like the other insets it is 0 here unless a subclass overrides it.
	 */
	int getRightMargin() throws Exception {

		return ( 0 );
	}

	/**
	 * Bottom inset of the content area.
	 */
	int getRowHeight() {

		return ( 0 );
	}

	final int getInnerWidth() throws Exception {

		return ( getWidth() - getRightMargin() );
	}

	/**
	 * Example: width 100, right margin 10 and left margin 5 give an inner width of 90 and a
	 * content width of 85.
	 */
	final int getContentWidth() throws Exception {

		return ( getInnerWidth() - getLeftMargin() );
	}

	void appendChild(DocumentPart node) throws Exception {

		node.getOwner();
		node.process( 1 );

		process( 3 );
		linkChild(node);
		
	}

	/**
	 * Moves an end reference only when the node's sibling links already place it at that end: it
	 * becomes lastChild when it follows the current last child and firstChild when it precedes the
	 * current first; an empty container takes it as both.
	 */
	private void linkChild( DocumentPart node )
	{
		node.setContainer(this);

		if (null != lastChild) {
			if (node.getPrevSibling() == lastChild)
				lastChild = node;
		} else
			lastChild = node;

		if (null == firstChild || node.getNextSibling() == firstChild)
			firstChild = node;
	}

	/**
	 * Ends move to the node's neighbours before its container is cleared; with fromTree set, a
	 * container left empty removes itself.
	 */
	void removeChild(DocumentPart node, boolean fromTree) throws Exception {

		node.getOwner();
		node.detachFrom(this);
		process( 3 );

		if (firstChild == node)
			firstChild = node.getNextSibling();

		if (lastChild == node)
			lastChild = node.getPrevSibling();

		node.setContainer( ( ContainerNode ) null );

		if ( fromTree && isEmpty() )
		{
			remove();
		}

	}

	/**
	 * Moves children of the containers before the target into it, last child first, until the
	 * cursor itself has moved; a null target is created by cloning this container.
	 */
	void moveBefore(DocumentPart cursor, ContainerNode before) throws Exception {
		if (before == this)
			return;

		int startPos = 0;
		if (before == null)
			before = this.cloneAndInsert();

		before.process(4);
		// Part type 8 is a box layout.
		if (cursor.getPartType() == 8) {
			startPos = ((BoxLayout) cursor).getPosition();
		}

		boolean inParagraph = true;
		for (ContainerNode next = (ContainerNode) before.getPrevious();
				inParagraph && next != null;
				next = (ContainerNode) next.getPrevious()) {
			
			// next.lastChild is reread on every pass; an emptied container hands over to the one
			// before it.
			while (inParagraph) {
				if (next.lastChild == null)
					break;

				if (next.lastChild == cursor)
					inParagraph = false;
				
				next.lastChild.insertTo(before);
			}

		}

		// Reprocess the box if moving changed its position.
		if (cursor.getPartType() == 8 && startPos != ((BoxLayout) cursor).getPosition())
			cursor.process(5);
	}

	final void reparent(final DocumentPart child, final ContainerNode parent) throws Exception {
		if (child.getContainer() == parent)
			return;

		// For part type 2 an emptied old container is removed only if its first column differs
		// from the new parent's; other parts always allow it.
		boolean preprocess = true;
		if (getPartType() == 2) {
				ContainerEntity layoutCtx = (ContainerEntity) this;
				ContainerEntity revisionCtx = (ContainerEntity) parent;
				preprocess = layoutCtx.getFirstColumn() != revisionCtx.getFirstColumn();
		}
		removeChild(child, preprocess);
		parent.appendChild(child);
	}

	
	final DocumentPart getFirstChild() {

		return firstChild;
	}
	
	final void setFirstChild(final DocumentPart value) {

		firstChild = value;
	}

	final DocumentPart getLastChild() {

		return lastChild;
	}

	final void setLastChild(final DocumentPart value) {

		lastChild = value;
	}

	final boolean isEmpty() {

		return (null == firstChild);
	}

	/**
	 * Starts at startChild, or the first child when null, and stops before endChild, at the end,
	 * or at a node held by another container.
	 */
	final ArrayList<DocumentPart> collectChildren(final DocumentPart startChild,
			final DocumentPart endChild) {
		final ArrayList<DocumentPart> nodes = new ArrayList<DocumentPart>();
		DocumentPart child = startChild;
		if (child == null)
			child = firstChild;

		for (; child != null && endChild != child
				&& this == child.getContainer();
				child = child.getNextSibling()) {
			NodeUtils.addNode(nodes, child);
		}
		return (nodes);
	}

	final boolean isClosed() {

		return (closed);
	}

	final void setClosed(final boolean value) {

		closed = value;
	}

	/**
	 * Nearest layout node of the given type mask in the owner chain of this container, or null
	 * when it has no owner or none matches.
	 */
	final LayoutTreeNode getAncestor(int type) {
		return getOwner() == null ? null : getOwner().findAncestor(type);
	}

	/**
	 * Walks the container chain upward from node; false for null.
	 */
	final boolean isAncestorOrSelf(DocumentPart node) {
		while (node != null) {
			if (node == this)
				return (true);
			node = node.getContainer();
		}

		return (false);
	}

	boolean isCompound() {

		return (false);
	}

	int getLevel() {

		return (0);
	}

	final void registerNode(final LayoutTreeNode element) {

		getOwnerDocument();
		getOwnerDocument().openFrame(this, element);
	}

	final void registerColumn(final ColumnSource column) {

		registerNode(column.getHostNode().getOwner());
	}

	final void unregisterNode() {

		getOwnerDocument();
		getOwnerDocument().closeFrames(this);
	}

	final boolean canPlace(final ElementNode child) throws Exception {

		getOwnerDocument();
		return (DocumentLayout.canPlaceAt(this, child));
	}

	@Override
	Drawable getAps() throws Exception {
		return ( aps );
	}

	@Override
	void setAps(Drawable value) {
		aps = value;
	}

	int getFlags() {
		return ( flags );
	}

	void setFlags(int value) throws Exception {
		flags = ( value );
	}

	/**
	 * Walks the children from the last one backwards and returns the first
	 * non-floating box or cell found.
	 */
	static ElementNode findFirstElement(final ContainerNode node)
			throws Exception {
		// For a cell whose row has all cells visible, the walk jumps to the row's first child and
		// steps back from there; any part type other than 8 or 32 throws.
		for (DocumentPart element = node.lastChild; element != null && element.getContainer() == node;
				element = element.getPrevSibling()) {
			switch (element.getPartType()) {
			case 8:
				final BoxLayout box = (BoxLayout) element;
				if (!box.isFloating())
					return (box);
				break;

			case 32:
				final LineNode cell = (LineNode) element;
				if (!((LineBoxNode) cell.getOwner()).isAllCellsVisible())
					return (cell);

				element = ((LineBoxNode) cell.getOwner()).getFirstChild();
				break;

			default:
				throw new IllegalStateException("Unexpected part type.");
			}
		}

		return (null);
	}

	/**
	 * Propagates to all children.
	 */
	@Override
	final void touch() {

		super.touch();
		ContainerNode node = this;
		for (DocumentPart child = node.firstChild; child != null; child = child
				.getNextSibling()) {
			child.touch();
		}
	}

	/**
	 * When true, process does nothing and returns true.
	 */
	private boolean closed;
	private boolean dirty;
	private DocumentPart lastChild;
	private DocumentPart firstChild;
	private Drawable aps;
	private int startOffset = java.lang.Integer.MIN_VALUE;
	private int endOffset = java.lang.Integer.MIN_VALUE;
	private int flags;
}
