/*
 * Represents one XHTML element in an in-memory tree, answering StyledElement and XmlNode queries
 * from its name, ordered attributes and child list. A node built through createChild adds itself
 * to its parent's list and keeps the value that add returned as its position, which the sibling
 * lookups use. Text content is always empty, and every boolean flag query returns false.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class HtmlElementNode implements StyledElement
{
	HtmlElementNode(String name)
	{
		this(name, null);
	}

	/**
	 * The name is checked with checkNotNull before anything is stored; a node with no parent gets
	 * index -1.
	 */
	private HtmlElementNode(String name, HtmlElementNode parent)
	{
		MessageFormatter.checkNotNull(name);

		mName = name;
		mAttributes = new OrderedMap<String>(false);
		mChildren = new StyledElementList();

		if (parent != null)
		{
			// The child is registered the moment it is built, so the parent sees it at once.
			mIndex = parent.mChildren.add(this);
			mParent = parent;
		}
		else
			mIndex = -1;
	}

	static HtmlElementNode create(String name)
	{
		return new HtmlElementNode(name);
	}

	static HtmlElementNode createChild(String name, HtmlElementNode parent)
	{
		return new HtmlElementNode(name, parent);		
	}

	public final String getTextContent()
	{
		return "";
	}

	public final String getElementNamespace()
	{
		return "http://www.w3.org/1999/xhtml";
	}

	public final String getTagName()
	{
		return mName;
	}

	/**
	 * The prefix is looked up as an attribute name, and that attribute's value is returned.
	 */
	public final String resolvePrefix(String prefix)
	{
		return mAttributes.get(prefix);
	}

	/**
	 * defaultValue is returned only when no attribute with that name is stored.
	 */
	public final String getAttributeValue(String name, String defaultValue)
	{
		if (mAttributes.containsKey(name))
			return mAttributes.get(name);
		else
			return defaultValue;
	}

	/**
	 * Splits the class attribute on whitespace into tokens; a missing class is treated as an empty
	 * string.
	 */
	public final String[] getAttributeNames()
	{
		return StyleValueHelper.splitWhitespace(getAttributeValue("class", ""));
	}

	public final String getLanguage()
	{
		String result;

		// We only need to know what language a given element is in
		// Return the first one we find from this element to the root
		
		if ((result = mAttributes.get("lang")) != null)
			return result;
		else if (mParent != null)
			return mParent.getLanguage();
		else
			return "";	
	}

	public final XmlNode getFirstChild()
	{
		if (mChildren.getCount() != 0)
			return mChildren.get(0);
		else
			return null;
	}

	/**
	 * Returns the sibling just before this one in the parent's list, or null for a root or a first
	 * child.
	 */
	public final XmlNode getLastChild()
	{
		if (mParent == null)
			return null;
		if (mIndex > 0)
			return (XmlNode) mParent.mChildren.get(mIndex - 1);
		else
			return null;
	}

	/**
	 * Returns the sibling just after this one, or null for a root or a last child.
	 */
	public final XmlNode getNextSibling()
	{
		if (mParent == null)
			return null;
		if (mIndex < (mParent.mChildren.getCount() - 1))
			return (XmlNode) mParent.mChildren.get(mIndex + 1);
		else
			return null;
	}

	public final XmlNode[] getChildren()
	{
		return mChildren.toArray();
	}

	public final boolean hasSingleChild()
	{
		if (mChildren.getCount() == 1)
			return true;
		else
			return false;
	}

	public final boolean isLeadingNonCollapsible() { return false; }
	public final boolean isTrailingNonCollapsible() { return false; }
	public final boolean hasCollapsibleChild() { return false; }
	public final boolean preservesSpace() { return false; }
	public final boolean isTopLevel() { return false; }
	public final boolean isElement() { return false; }

	public final XmlNode getParent()
	{
		return mParent;
	}

	/**
	 * Returns this, so calls can be chained.
	 */
	final HtmlElementNode putAttribute(String name, String value)
	{
		mAttributes.set(name, value);
		return this;
	}

	private String mName;
	private com.drarorel.tika.asp.words.internal.OrderedMap<String> mAttributes;
	private HtmlElementNode mParent;
	/**
	 * Position in the parent's child list, or -1 for a root.
	 */
	private int mIndex;
	private StyledElementList mChildren;
}
