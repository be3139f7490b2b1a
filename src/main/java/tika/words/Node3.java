package tika.words;

abstract class Node3 implements Cloneable
{
	abstract void write(PrettyHtmlWriter writer) throws Exception;

	private ElementNode5 parent;

	final ElementNode5 getParent()
	{
		return parent;
	}

	final void setParent(ElementNode5 parent)
	{
		this.parent = parent;
	}

	private Node3 nextSibling;

	final Node3 getNextSibling()
	{
		return nextSibling;
	}

	final void setNextSibling(Node3 nextSibling)
	{
		this.nextSibling = nextSibling;
	}

	/**
	 * Counts previous siblings, so the cost grows with position; a first child gives 0.
	 */
	final int getIndex()
	{
		Node3 previous = this.previousSibling;
		int index = 0;
		while (previous != null)
		{
			index++;
			previous = previous.previousSibling;
		}

		return index;
	}

	private Node3 previousSibling;

	final Node3 getPreviousSibling()
	{
		return previousSibling;
	}

	final void setPreviousSibling(Node3 previousSibling)
	{
		this.previousSibling = previousSibling;
	}

	/**
	 * The copy is detached from parent and siblings so it can be inserted elsewhere.
	 */
	Node3 copyNode()
	{
		Node3 copy = (Node3)memberwiseClone();

		//Clear references to parent and siblings.
		copy.parent = null;
		copy.previousSibling = null;
		copy.nextSibling = null;

		return copy;
	}

	/**
	 * Node3 is Cloneable, so this checked exception is not expected and is rethrown unchecked.
	 */
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}
}
