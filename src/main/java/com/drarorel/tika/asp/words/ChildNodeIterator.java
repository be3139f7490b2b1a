/*
 * Walks a BoxLayout's children from last to first; hasElement reports continuation nodes as
 * non-elements, but reports true at the end position.
 */
package com.drarorel.tika.asp.words;

// Iterates from the last child of the layout backwards.
final class ChildNodeIterator extends PartIterator
{
	ChildNodeIterator(BoxLayout parent)
	{
		super(parent);
		current = (ResizableEntity)parent.getLastChild();
	}

	@Override
	final boolean moveNext()
	{
		if (!isEnd())
			current = current.getPrevSibling();
		return !isEnd();
	}

	@Override
	protected final boolean hasElement()
	{
		if (isEnd() || !((ResizableEntity)current).isContinuation())
			return true;

		return false;
	}

	@Override
	protected final boolean isEnd()
	{
		return null == current;
	}
}
