package tika.words;

/** 
 * Pairs a range start with its matching end, found by id.
 */
final class NodeRange3
{
	private AnnotatedNode block;
	private IdentifiedNode2 part;

	NodeRange3(AnnotatedNode block) throws Exception
	{
		this.block = block;
		// The end is null when there is no start or when the document has no end with the same id.
		this.part = ((this.block != null) ? NodeFinder.findPartById(block.getDocument(), block.getId()) : null);
	}


	/**
	 * Gets the start of the range.
	 * 
	 */
	final AnnotatedNode getBlock()
	{
		return this.block;
	}


	/**
	 * Gets the end of the range.
	 * 
	 */
	final IdentifiedNode2 getPart()
	{
		return this.part;
	}


	/// Initializes a new instance of the <see cref="NodeRange3"/> class. 
	NodeRange3(Node endNode, boolean isSpecialBlock) throws Exception
	{
		// The flag picks which start node type is searched; the end is then looked up across the
		// whole document by the start's id.
		block = NodeFinder.findBlockTag(endNode, isSpecialBlock);
		part = block != null ? NodeFinder.findPartById(endNode.getDocument(), block.getId()) : null;
	}


	/**
	 * Returns true if move block range is valid.
	 * 
	 */
	final boolean isValid()
	{
		// Both markers must exist and still belong to the document.
		return block != null && part != null && !block.isOutsideDocument() && !part.isOutsideDocument();
	}


	/**
	 * Returns true if no content lies between the block and the part.
	 * 
	 */
	final boolean isEmpty()
	{
		// An invalid range is never reported as empty.
		if (!isValid())
			return false;

		// Walks pre-order from the start up to the end. Whether a node counts as content depends
		// on whether this is a move-to range.
		for (Node node = block.nextPreOrder(part); node != null; node = node.nextPreOrder(part))
		{
			if (NodeUtils.hasContent(node, block instanceof MoveToRangeStart))
				return false;
		}

		return true;
	}


	/**
	 * Returns true if the block is a move-to range start.
	 * 
	 */
	final boolean isSpecialBlock()
	{
		return this.block instanceof MoveToRangeStart;
	}


	/**
	 * Removes the range.
	 * 
	 */
	final void remove()
	{
		// With either marker null this throws NullPointerException, so call it only on a valid
		// range.
		block.remove();
		part.remove();
	}

}
