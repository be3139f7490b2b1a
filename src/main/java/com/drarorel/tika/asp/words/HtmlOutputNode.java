/*
 * Holds the parent and both sibling links that every output-tree node shares, and leaves writing
 * to subclasses. getIndex is derived by walking the previous links rather than stored, so it stays
 * correct as siblings change. copyNode clones shallowly and then clears the links, so the copy
 * keeps its own fields but belongs to no parent.
 */
package com.drarorel.tika.asp.words;

/**
 * Node of the HTML output tree: an element, a text or a comment. It knows its parent element and
 * its neighbours among the parent's children, which the child list keeps linked.
 */
abstract class HtmlOutputNode implements Cloneable
{
	abstract void write(HtmlDocumentWriter writer);

	private Element parent;

	final Element getParentElement()
	{
		return parent;
	}

	final void setParentElement(Element parent)
	{
		this.parent = parent;
	}

	private HtmlOutputNode nextSibling;

	final HtmlOutputNode getNextNode()
	{
		return nextSibling;
	}

	final void setNextNode(HtmlOutputNode nextSibling)
	{
		this.nextSibling = nextSibling;
	}

	/**
	 * Counts previous siblings, so the cost grows with position; a first child gives 0.
	 */
	final int getIndex()
	{
		// Example: a node with two earlier siblings follows two links and returns 2.
		HtmlOutputNode previous = this.previousSibling;
		int index = 0;
		while (previous != null)
		{
			index++;
			previous = previous.previousSibling;
		}

		return index;
	}

	private HtmlOutputNode previousSibling;

	final HtmlOutputNode getPreviousNode()
	{
		return previousSibling;
	}

	final void setPreviousNode(HtmlOutputNode previousSibling)
	{
		this.previousSibling = previousSibling;
	}

	/**
	 * The copy is detached from parent and siblings so it can be inserted elsewhere.
	 */
	HtmlOutputNode copyNode()
	{
		// Object.clone copies every field, including the links cleared next.
		HtmlOutputNode copy = (HtmlOutputNode)memberwiseClone();

		//Clear references to parent and siblings.
		copy.parent = null;
		copy.previousSibling = null;
		copy.nextSibling = null;

		return copy;
	}

	/**
	 * HtmlOutputNode is Cloneable, so this checked exception is not expected and is rethrown unchecked.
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
