package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

class ElementNode5 extends Node3 implements SectionProvider, FlagHolder
{
	ElementNode5(String name)
	{
		this(name, 0);
	}

	/**
	 * Kind 1 is a void element, given a child list that rejects additions; kind 2 is written as
	 * preformatted.
	 */
	ElementNode5(String name, int kind)
	{
		if (!StringUtil.isNotEmpty(name))
		{
		}

		this.name = name;
		this.kind = kind;

		if (this.kind == 1 /*void element*/)
		{
			childNodes = new EmptyNodeList();
		}
		else
		{
			childNodes = new NodeList3(this);
		}

		this.attributes = new AttributeList3();
	}

	@Override
	void write(PrettyHtmlWriter writer) throws Exception
	{
		writer.startTagNoIndent(name, kind == 2 /*preformatted element*/);
		attributes.write(writer);

		for (Node3 child : childNodes)
		{
			child.write(writer);
		}

		// Void elements close with endElement, all others with endRawElement after their children.
		if (kind == 1 /*void element*/)
		{
			writer.endElement();
		}
		else
		{
			writer.endRawElement();
		}
	}

	private String name;

	final String getName()
	{
		return name;
	}

	private int kind;
	private NodeCollection2 childNodes;

	final NodeCollection2 getChildNodes()
	{
		return childNodes;
	}

	private AttributeList3 attributes;

	final AttributeList3 getAttributeList()
	{
		return attributes;
	}

	/**
	 * Copies name, kind, index and attributes, but not children or weight; the attribute objects
	 * are shared with the original.
	 */
	@Override
	final Node3 copyNode()
	{
		ElementNode5 copy = new ElementNode5(name, kind);
		copy.index = this.index;
		for (BaseAttribute attribute : attributes)
		{
			copy.attributes.add(attribute);
		}

		return copy;
	}

	/**
	 * 检索祖先的元素节点树，包括此元素的直接父节点。因此数组中最后一项为直接父节点；数组中第一项为树中最上层的祖先。
	 */
	final ElementNode5[] getAncestors()
	{
		ArrayList<ElementNode5> ancestors = new ArrayList<ElementNode5>();
		ElementNode5 current = getParent();
		while (current != null)
		{
			CollectionUtil.add(ancestors, current);
			current = current.getParent();
		}

		// Collected nearest first, then reversed so the topmost ancestor comes first; e.g. parents
		// body then html give [html, body].
		ElementNode5[] result = new ElementNode5[ancestors.size()];
		for (int i = 0; i < ancestors.size(); i++)
		{
			result[result.length - i - 1] = ancestors.get(i);
		}
		return result;
	}

	private static String[] EMPTY_CLASSES = new String[0];

	/**
	 * Drops spare capacity; an empty attribute list is released entirely.
	 */
	final void trimChildren()
	{
		attributes.trimToSize();
		childNodes.trimToSize();
	}

	private int index;

	final int getIndexValue()
	{
		return index;
	}

	final void setIndexValue(int value)
	{
		index = value;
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
	public final CssDeclarations getStyle()
	{
		// Any "style" attribute must be a StyleAttribute for this cast; with none, EMPTY
		// declarations are returned.
		StyleAttribute style = (StyleAttribute)attributes.findAttribute("style");
		if (style != null)
		{
			return style.getStyle();
		}
		else
		{
			return CssDeclarations.EMPTY;
		}
	}

	@Override
	public final XmlNode getNext()
	{
		return (ElementNode5)getParent();
	}

	@Override
	public final XmlNode getPrevious()
	{
		return null;
	}

	@Override
	public final XmlNode getOwner()
	{
		return null;
	}

	@Override
	public final XmlNode getRoot()
	{
		return null;
	}

	@Override
	public final XmlNode[] getChildren()
	{
		return null;
	}

	@Override
	public final boolean hasSingleBlockChild()
	{
		return false;
	}

	@Override
	public final boolean isLeadingBlock()
	{
		return false;
	}

	@Override
	public final boolean isTrailingBlock()
	{
		return false;
	}

	@Override
	public final boolean isBlockChild()
	{
		return false;
	}

	@Override
	public final boolean hasInlineFlow()
	{
		return false;
	}

	@Override
	public final boolean isTopLevel()
	{
		return false;
	}

	@Override
	public final String getNamespace2()
	{
		return null;
	}

	@Override
	public final String resolveName(String name)
	{
		return getAttributeValue(name, null);
	}

	@Override
	public final String getAttributeValue(String name, String dflt)
	{
		// Returns dflt only when the attribute is absent, not when its value is null or empty.
		BaseAttribute attrib = attributes.findAttribute(name);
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
		String classStr = getAttributeValue("class", "");

		// A missing or empty class yields the shared empty array; otherwise the whole value is one
		// entry, e.g. "a b" gives ["a b"].
		if (MessageFormatter.isEqual(classStr, ""))
		{
			return EMPTY_CLASSES;
		}

		classStr.indexOf(' ');
		return new String[] { classStr };
	}

	@Override
	public final String getLocalName()
	{
		return null;
	}

	@Override
	public final String getValueText()
	{
		return null;
	}

	@Override
	public final String getPrefix()
	{
		return name;
	}

	@Override
	public final boolean hasContent()
	{
		return false;
	}
}
