package com.drarorel.tika.asp.words;

/**
 * Node placed in a ColumnSource container that finds its neighbours across owners and fields when
 * it has no direct sibling link.
 */
abstract class ElementNode extends ContainerNode {

    /**
     * True only when this node is last in its story, is not the leading node of the target
     * section's first compound node, its parent needs finalizing, and no merge block applies.
     */
    boolean isMergeable(final ContainerNode target) throws Exception {
    	if ( !isLastInStory() )
			return ( false );

		if (target != null && this == target.getFirstChild())
		{
			ParagraphEntity section = target.asSection();
			if (this == ((ContainerEntity) section.getFirstChild()).getLeadingNode())
				return false;
		}

		if ( !getParentNode().needsFinalize() )
			return ( false );

		if (!isMergeBlocked(target))
			return true;
        return false;
    }

    /**
     * Blocking applies only when settings are enabled, the target is this node's container, and
     * that container is the section's first child. This node must also directly follow the first
     * column of the first node's container, and the section boundary must be valid.
     */
    private boolean isMergeBlocked(final ContainerNode target) {
		if (getSettings().isDisabled())
			return (false);
		if (target == null || target != getContainer())
			return (false);

		final ParagraphEntity section = asSection();
		if ((ContainerEntity) section.getFirstChild() != (ContainerEntity) getContainer())
			return (false);

		final ElementNode first = (ElementNode) ((ContainerEntity) getContainer()).getFirstChild();
		if (!NodeChecks.isAttached(first))
			return (false);
		// Part type 8 is a box layout.
		if (getPartType() == 8 && !NodeChecks.isAttached(this))
			return (false);
		if (this != first.getFloaterInternal().getStart().getNextSibling())
			return (false);

		return (section.getBodyRange(true).isBoundaryValid());
	}

	final ColumnSource getFloater() {
		return (getFloaterInternal());
	}

	final void setFloater(final ColumnSource value) {

		this.container = value;
	}

	protected ColumnSource getFloaterInternal() {
		return (this.container);
	}

	/**
	 * The space the layouter keeps above the text of a line; 0 for any other part.
	 */
	final int getSpacingTop() {
		LineNode line = com.drarorel.tika.asp.words.internal.NodeUtils.as(this, LineNode.class);
		return (line == null ? 0 : line.getSpacing().getTopSpacing());
	}

	final int getContainerTop() throws Exception {

		// A node without a container reports top 0. Columns are flushed first so the layout top
		// includes them.
		if (getFloaterInternal() == null)
			return 0;

		getFloaterInternal().recalc();
		return (getFloaterInternal().getBounds(false).getTop());
	}

	/**
	 * Own flags if set, else the container's flags, else the column layout's.
	 */
	@Override
	final int getFlags() {
		if (super.getFlags() != 0)
			return (super.getFlags());

		// Integer.MIN_VALUE on the container means its flags are unset, so the column layout's
		// flags are used instead.
		return (getFloaterInternal() != null && getFloaterInternal().getFlags() != java.lang.Integer.MIN_VALUE
				? getFloaterInternal().getFlags() : ((ContainerEntity) getContainer()).getFlags());
	}

	@Override
	final void setFlags(final int value) throws Exception {

		((ContainerEntity) getContainer()).getFlags();
		super.setFlags(value);
	}

	/**
	 * Without a direct link, resolves through the owner's link and then
	 * through the enclosing field.
	 */
	final ElementNode getNextNode() {

		if (null != getNext())
			return ((ElementNode) getNext());

		LayoutTreeNode link = getPrevLink();
		if (link == null)
			link = findLeadingHead();
		return (resolveNode(link, true));
	}

	final ElementNode getPreviousNode() {

		if (null != getPrevious())
			return ((ElementNode) getPrevious());

		LayoutTreeNode link = getNextLink();
		if (link == null)
			link = findTrailingTail();
		return (resolveNode(link, false));
	}

	protected LayoutTreeNode getPrevLink() {

		return (getOwner().getPrev());
	}

	protected LayoutTreeNode getNextLink() {

		return (getOwner().getNext());
	}

	/**
	 * Head of the nearest non-empty neighbour of the enclosing field.
	 */
	private LayoutTreeNode findLeadingHead() {
		final StoryBase field = (StoryBase) getOwner().findAncestor(2);
		if (!matchesField(field))
			return (null);

		LayoutTreeNode element = null;
		StoryBase field1;
		// The empty body skips preceding fields whose lists are empty. It stops at the first
		// non-empty one or at null.
		for (field1 = (StoryBase) field.getPrev(); field1 != null && field1.isListEmpty(); field1 = (StoryBase) field1
				.getPrev())
			;
		if (field1 != null)
			element = field1.getHead();

		return (element);
	}

	/**
	 * Tail of the nearest non-empty neighbour of the enclosing field.
	 */
	private LayoutTreeNode findTrailingTail() {
		final StoryBase field = (StoryBase) getOwner().findAncestor(2);
		if (!matchesField(field))
			return (null);

		LayoutTreeNode element = null;
		StoryBase field1;
		for (field1 = (StoryBase) field.getNext(); field1 != null && field1.isListEmpty(); field1 = (StoryBase) field1
				.getNext())
			;
		if (field1 != null)
			element = field1.getTail();

		return (element);
	}

	private boolean matchesField(final StoryBase field) {

		// Cross-field lookup applies only to a NoteLayoutStory field under a NoteStoryBase parent.
		// Otherwise the link resolves to null.
		return ((getParentNode() instanceof NoteStoryBase) && field instanceof NoteLayoutStory);
	}

	/**
	 * Returns the first (forward) or last child reachable from the given
	 * writer, depending on its type.
	 */
	static ElementNode resolveNode(final LayoutTreeNode owner,
			final boolean forward) {
		if (owner == null)
			return (null);

		DocumentPart child = null;
		// Writer types other than 4, 8 and 32 resolve to null.
		switch (owner.getType()) {
		case 4:
			final Column column = (Column) owner;
			child = forward ? ((RowBox) column.getHead()).getFirstChild()
					: ((RowBox) column.getTail()).getLastChild();
			break;

		case 8:
		case 32:
			child = forward ? owner.getFirstChild() : owner.getLastChild();
			break;
		}

		return ((ElementNode) child);
	}

	/**
	 * Next node with the same container; nodes in containers of type 256 or
	 * 512 are skipped, any other container ends the search.
	 */
	@Override
	final DocumentPart getNextSibling() {

		ElementNode peer = this;
		getOwner();
		// Ends when no further node resolves, so a chain of only skipped containers yields null.
		while ((peer = peer.getNextNode()) != null) {
			if (peer.getContainer() != null) {
                if (peer.getContainer() == getContainer())
                {
                	peer.getContainer();
                	getContainer();
                    
                    return ( peer );
                }
				if (peer.getContainer().getPartType() != 256
						&& peer.getContainer().getPartType() != 512)
					return (null);
			}

		}

		return (null);
	}

	/**
	 * Previous node with the same container; nodes in containers of type 256
	 * or 512 are skipped, any other container ends the search.
	 */
	@Override
	final DocumentPart getPrevSibling() {
		ElementNode peer = this;
		getOwner();
		while ((peer = peer.getPreviousNode()) != null) {
			if (peer.getContainer() != null) {
				if (peer.getContainer() == getContainer()) {
					peer.getContainer();
					getContainer();
					return (peer);
				}
				if (peer.getContainer().getPartType() != 256
						&& peer.getContainer().getPartType() != 512)
					return (null);
			}
		}

		return (null);

	}

	private ColumnSource container;
}
