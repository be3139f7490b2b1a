/*
 * A node of the HTML output tree that writes itself as an opening tag, its attributes, its
 * children in order, and a closing call chosen by kind. Children live in an ElementChildren, which
 * maintains parent and sibling links, or in an EmptyNodeList for kind 1; attributes live in an
 * ElementAttributes. The class also answers the XmlNode queries used for style matching: the
 * parent, the tag name, attribute values and the class string. The child and text queries all
 * return null or false.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

/**
 * Element of the HTML output tree: a name, a kind, its attributes and its child nodes. The tree is
 * built by TreeBuilder and written out with write.
 */
class Element extends HtmlOutputNode implements FormatHolder, StyledElement
{
	Element(String name)
	{
		this(name, 0);
	}

	/**
	 * Kind 1 is a void element, given a child list that rejects additions; kind 2 is written as
	 * preformatted.
	 */
	Element(String name, int kind)
	{
		this.name = name;
		this.kind = kind;

		if (this.kind == 1 /*void element*/)
		{
			children = new EmptyNodeList();
		}
		else
		{
			children = new ElementChildren(this);
		}

		this.attributes = new ElementAttributes();
	}

	@Override
	void write(HtmlDocumentWriter writer)
	{
		// Kind 2 is passed as the preserving flag; every other kind is written normally.
		writer.openTagPreserving(name, kind == 2 /*preformatted element*/);
		attributes.write(writer);

		// Each child writes itself recursively before this element's closing call, so the tree is
		// emitted depth first.
		for (HtmlOutputNode child : children)
		{
			child.write(writer);
		}

		// Void elements close with endElement, all others with a full end tag after their
		// children.
		if (kind == 1 /*void element*/)
		{
			writer.endElement();
		}
		else
		{
			writer.closeEmptyElement();
		}
	}

	private String name;

	final String getName()
	{
		return name;
	}

	private int kind;
	private HtmlNodeCollection children;

	final HtmlNodeCollection getChildNodes()
	{
		return children;
	}

	private ElementAttributes attributes;

	final ElementAttributes getAttributes()
	{
		return attributes;
	}

	/**
	 * Copies name, kind, level and attributes, but not children or weight; the attribute objects
	 * are shared with the original.
	 */
	Element shallowCopy()
	{
		// Constructing from name and kind gives the copy a fresh, empty child list of the same
		// type as the original's.
		Element copy = new Element(name, kind);
		copy.level = this.level;
		// add on a fresh ElementAttributes keeps the first attribute of each name, which matches
		// what the source already holds.
		for (HtmlAttribute attribute : attributes)
		{
			copy.attributes.add(attribute);
		}

		return copy;
	}

	/**
	 * Retrieves the ancestor elements, including the direct parent of this element. The last item
	 * is the direct parent; the first item is the topmost ancestor of the tree.
	 */
	final Element[] getAncestors()
	{
		ArrayList<Element> ancestors = new ArrayList<Element>();
		// The walk starts at the parent, so this element is never in the result, and an element
		// without a parent gives an empty array.
		Element current = getParentElement();
		while (current != null)
		{
			NodeUtils.add(ancestors, current);
			current = current.getParentElement();
		}

		// Collected nearest first, then reversed so the topmost ancestor comes first; e.g. parents
		// body then html give [html, body].
		Element[] result = new Element[ancestors.size()];
		for (int i = 0; i < ancestors.size(); i++)
		{
			result[result.length - i - 1] = ancestors.get(i);
		}
		return result;
	}

	/**
	 * Shared, so every element without a class returns the same array instance.
	 */
	private static String[] EMPTY_CLASSES = new String[0];

	/**
	 * Called when the element is closed: drops spare capacity, an empty attribute list is released
	 * entirely.
	 */
	final void markClosed()
	{
		// A later add on the attributes still works after this, because ElementAttributes
		// recreates its list on demand.
		attributes.trim();
		children.trim();
	}

	private int level;

	final int getLevel()
	{
		return level;
	}

	final void setLevel(int value)
	{
		level = value;
	}

	private double weight;

	final double getWeight()
	{
		return weight;
	}

	final void setWeight(double value)
	{
		weight = value;
	}

	@Override
	public final PropertySet getPropertySet()
	{
		// Any "style" attribute must be a StyleAttribute for this cast; with none, EMPTY
		// declarations are returned.
		StyleAttribute style = (StyleAttribute)attributes.getAttribute("style");
		if (style != null)
		{
			return style.getStyle();
		}
		else
		{
			return PropertySet.EMPTY;
		}
	}

	@Override
	public final XmlNode getParent()
	{
		return getParentElement();
	}

	@Override
	public final XmlNode getFirstChild()
	{
		return null;
	}

	@Override
	public final XmlNode getLastChild()
	{
		return null;
	}

	@Override
	public final XmlNode getNextSibling()
	{
		return null;
	}

	@Override
	public final XmlNode[] getChildren()
	{
		return null;
	}

	@Override
	public final boolean hasSingleChild()
	{
		return false;
	}

	@Override
	public final boolean isLeadingNonCollapsible()
	{
		return false;
	}

	@Override
	public final boolean isTrailingNonCollapsible()
	{
		return false;
	}

	@Override
	public final boolean hasCollapsibleChild()
	{
		return false;
	}

	@Override
	public final boolean preservesSpace()
	{
		return false;
	}

	@Override
	public final boolean isTopLevel()
	{
		return false;
	}

	@Override
	public final String getTextContent()
	{
		return null;
	}

	@Override
	public final String resolvePrefix(String name)
	{
		// The name is looked up as an attribute, and null is returned when it is absent.
		return getAttributeValue(name, null);
	}

	@Override
	public final String getAttributeValue(String name, String dflt)
	{
		// Returns dflt only when the attribute is absent, not when its value is null or empty.
		HtmlAttribute attrib = attributes.getAttribute(name);
		if (attrib != null)
		{
			return attrib.getValue();
		}
		else
		{
			return dflt;
		}
	}

	//Make simplistic implementation to parse only class names.
	@Override
	public final String[] getAttributeNames()
	{
		// An absent class attribute becomes "" here, so it takes the same path as an empty one.
		String classStr = getAttributeValue("class", "");

		// A missing or empty class yields the shared empty array; otherwise the whole value is one
		// entry, e.g. "a b" gives ["a b"].
		if (MessageFormatter.areEqual(classStr, ""))
		{
			return EMPTY_CLASSES;
		}

		return new String[] { classStr };
	}

	@Override
	public final String getLanguage()
	{
		return null;
	}

	@Override
	public final String getElementNamespace()
	{
		return null;
	}

	@Override
	public final String getTagName()
	{
		return name;
	}

	@Override
	public final boolean isElement()
	{
		return false;
	}
}
