/*
 * Represents one node of a parsed SVG tree behind the XmlNode interface: either an element with a
 * tag name and an attribute map, or a text node that has only a value. Children sit in a list, and
 * sibling links are set separately through the sibling setters. The navigation overrides skip text
 * nodes: getNext gives the parent, getPrevious the first element child, and getOwner and getRoot
 * the nearest following and preceding element siblings. Style is held in two declaration sets,
 * both empty at construction, and the geometry fields hold whatever callers set.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

class SvgNode implements XmlNode
{
	// region LIFECYCLE

	SvgNode(String tagName, String namespace, HashMap<String, String> attributes, XmlNode parent)
	{
		// The attribute map is kept by reference, so setAttribute writes into the caller's map.
		// The children list starts empty and both sibling links start null.
		this.tagName = tagName;
		this.namespace = namespace;
		children = new ArrayList<SvgNode>();
		this.attributes = attributes;
		this.parent = parent;

		// Defaults

		style = CssDeclarations.EMPTY;
		computedStyle = CssDeclarations.EMPTY;
	}

	// endregion

	// region TREE NAVIGATION

	@Override
	public final XmlNode getNext()
	{
		return parent;
	}

	@Override
	public final XmlNode getPrevious()
	{
		// Returns the first child that is not a text node, or null when there are no children or
		// all of them are text.
		for (SvgNode node : children)
		{
			if (!node.isBlank())
				return node;
		}

		return null;
	}

	@Override
	public final XmlNode getOwner()
	{
		// Follows nextSibling links forward to the first sibling that is not a text node;
		// isLastChild relies on this returning null.
		SvgNode sibling = nextSibling;

		for (; sibling != null; sibling = sibling.nextSibling)
		{
			if (!sibling.isBlank())
				return sibling;
		}

		return null;
	}

	@Override
	public final XmlNode[] getChildren()
	{
		return children.toArray(new SvgNode[0]);
	}

	@Override
	public final String getNamespace2()
	{
		// Starts from an empty string and passes the running text and each text child's value to
		// MessageFormatter.concat in order. With no text children the result stays empty.
		String text = "";

		for (SvgNode child : children)
		{
			if (child.isBlank())
				text = MessageFormatter.concat(text, child.value);
		}

		return text;
	}

	@Override
	public final XmlNode getRoot()
	{
		// Follows previousSibling links backward to the nearest sibling that is not a text node.
		SvgNode sib = previousSibling;

		for (; sib != null; sib = sib.previousSibling)
		{
			if (!sib.isBlank())
				return sib;
		}

		return null;
	}

	@Override
	public final String resolveName(String prefix)
	{
		// Treats the prefix as an attribute name and returns its value, or null when it is absent.
		return getAttributeValue(prefix, null);
	}

	@Override
	public final String getAttributeValue(String attributeName, String defaultValue)
	{
		// Uses containsKey rather than a null check on get, so an attribute stored with a null
		// value returns null instead of the default.
		if (attributes.containsKey(attributeName))
			return attributes.get(attributeName);
		else
			return defaultValue;
	}

	@Override
	public final String[] getAttributeNames()
	{
		// Class names are parsed on the first call and cached. Setting the class attribute later
		// through setAttribute does not change the cached array.
		if (classNames == null)
			classNames = parseClassNames();

		return classNames;
	}

	@Override
	public final String getLocalName()
	{
		// Resolves the lang attribute of this node or of its nearest SvgNode ancestor that has
		// one.
		return getInheritedLang(this);
	}

	@Override
	public String toString()
	{
		// Gives tag, colon and id. StringBuilder writes a missing id as the text null, so the
		// result is e.g. rect:null.
		StringBuilder sb = new StringBuilder().append(tagName).append(":");
		sb.append(getAttributeValue("id", null));

		return sb.toString();
	}

	// endregion

	// region DOM FACADE

	@Override
	public final String getValueText()
	{
		return namespace;
	}

	@Override
	public final String getPrefix()
	{
		return tagName;
	}

	@Override
	public final boolean hasContent()
	{
		return false;
	}

	final void setAttribute(String attribName, String value)
	{
		attributes.put(attribName, value);
	}


	final ArrayList<SvgNode> getRenderableChildren()
	{
		// Builds a fresh list of the element children without text nodes; changing that list does
		// not touch this node's children.
		ArrayList<SvgNode> result = new ArrayList<SvgNode>();

		for (SvgNode node : children)
		{
			if (!node.isBlank())
				CollectionUtil.addItem(result, node);
		}

		return result;
	}

	final boolean hasAttribute(String attributeName)
	{
		return attributes.containsKey(attributeName);
	}


	final SvgNode deepCopy(XmlNode newParent)
	{
		// The attribute map is copied, so the copy no longer shares it with this node, though the
		// strings in it are the same objects.
		HashMap<String, String> map = new HashMap<String, String>(attributes);
		SvgNode result = new SvgNode(tagName, namespace, map, newParent);

		result.value = value;
		// The sibling links are carried over as they are, so they still point at this node's
		// siblings, not at copies.
		result.previousSibling = previousSibling;
		result.nextSibling = nextSibling;
		// The copy takes this node's computed style as its own style
		result.style = computedStyle;

		// Each child is copied recursively with the new node as its parent. Fields not set here,
		// such as computed style, geometry, view box, clip path, paint and cached class names,
		// keep their constructor or Java defaults in the copy.
		for (SvgNode node : children)
			CollectionUtil.addItem(result.children, node.deepCopy(result));

		return result;
	}

	// endregion

	// region ACCESSORS

	final String getId()
	{
		return getAttributeValue("id", null);
	}

	final boolean isChildless()
	{
		return children.size() == 0;
	}

	final ArrayList<SvgNode> getChildList()
	{
		// Returns the live children list; adding to it does not set any sibling links.
		return children;
	}

	final SvgNode getParentElement()
	{
		// Callers such as getInheritedLang, isInDefs and isInUse treat a null result as having no
		// SvgNode parent.
		return CollectionUtil.safeCast(parent, SvgNode.class);
	}

	final String getValue()
	{
		return value;
	}

	final void setValue(String value)
	{
		this.value = value;
	}

	final SvgNode getPreviousSibling()
	{
		return previousSibling;
	}

	final void setPreviousSibling(SvgNode node)
	{
		previousSibling = node;
	}

	final void setNextSibling(SvgNode node)
	{
		nextSibling = node;
	}

	final CssDeclarations getStyle()
	{
		return style;
	}

	final void setStyle(CssDeclarations value)
	{
		style = value;
	}

	final void setComputedStyle(CssDeclarations value)
	{
		computedStyle = value;
	}

	final double getWidth()
	{
		return width;
	}

	final void setWidth(double value)
	{
		width = value;
	}

	final double getX()
	{
		return x;
	}

	final void setX(double value)
	{
		x = value;
	}

	final double getHeight()
	{
		return height;
	}

	final void setHeight(double value)
	{
		height = value;
	}

	final double getY()
	{
		return y;
	}

	final void setY(double value)
	{
		y = value;
	}

	final double getDx()
	{
		return dx;
	}

	final void setDx(double value)
	{
		dx = value;
	}

	final double getDy()
	{
		return dy;
	}

	final void setDy(double value)
	{
		dy = value;
	}

	// endregion

	// region DERIVED PROPERTIES

	final boolean hasViewBox()
	{
		// A stored view box counts first. Otherwise only the presence of the viewBox attribute is
		// checked, not whether its value parses.
		if (viewBox == null)
			return hasAttribute("viewBox");
		else
			return true;
	}

	// True for a text node: no tag name but a value
	final boolean isBlank()
	{
		return MessageFormatter.isNullOrEmpty(tagName) && !MessageFormatter.isNullOrEmpty(value);
	}

	final boolean isSvgRoot()
	{
		// The tag is compared exactly, so a null tag or a different case such as SVG gives false.
		return "svg".equals(tagName);
	}

	final boolean isRootOfDocument()
	{
		// True only for an svg element whose parent is also an SvgNode; an svg element at the top
		// of the tree gives false.
		return isSvgRoot() && getParentElement() != null;
	}

	final boolean isInDefs()
	{
		// Only the direct parent is checked, so an element nested deeper inside defs gives false.
		if (getParentElement() != null && "defs".equals(getParentElement().tagName))
			return true;
		else
			return false;
	}

	final boolean hasValidId()
	{
		return StringUtil.isNotEmpty(getId());
	}

	final boolean isInUse()
	{
		// As with isInDefs, only the direct parent's tag is compared.
		if (getParentElement() != null && "use".equals(getParentElement().tagName))
			return true;
		else
			return false;
	}

	final boolean isVisible()
	{
		// Reads this node's own style, not the computed style. Any one of visibility hidden,
		// visibility collapse or display none makes the node invisible.
		if (!style.matchesString("visibility", "hidden")
				&& !style.matchesString("visibility", "collapse")
				&& !style.matchesString("display", "none"))
			return true;
		else
			return false;
	}

	final Margins getViewBox()
	{
		return viewBox;
	}

	final void setViewBox(Margins value)
	{
		viewBox = value;
	}

	final GradientAttributes getClipPath()
	{
		return clipPath;
	}

	final void setClipPath(GradientAttributes value)
	{
		clipPath = value;
	}


	final boolean isRenderContainer()
	{
		// True for the svg, symbol, marker, pattern and view tags, compared case-sensitively.
		return isSvgRoot()
				|| "symbol".equals(tagName)
				|| "marker".equals(tagName)
				|| "pattern".equals(tagName)
				|| "view".equals(tagName);
	}

	final boolean isLastChild()
	{
		// Also true when every later sibling is a text node.
		return getOwner() == null;
	}

	// endregion

	// region ACCESSORS

	final Iterable<String> getAttributeNames3()
	{
		// A live view of the attribute keys, so removing a key from it removes that attribute.
		return attributes.keySet();
	}

	final TextState getPaint()
	{
		return paint;
	}

	final void setPaint(TextState value)
	{
		paint = value;
	}

	// endregion

	// region PRIVATE HELPERS
	private static String getInheritedLang(SvgNode node)
	{
		String text;

		// Stops at the first node whose lang attribute is present, even if it is empty. A node
		// without an SvgNode parent ends the search with an empty string.
		if ((text = node.getAttributeValue("lang", null)) != null)
			return text;

		if (node.getParentElement() != null)
			return getInheritedLang(node.getParentElement());
		else
			return "";
	}

	private String[] parseClassNames()
	{
		String text;

		// A missing or empty class attribute gives the shared empty array; any other text is split
		// by CssValueUtils.splitWords.
		if (!MessageFormatter.isNullOrEmpty(text = getAttributeValue("class", null)))
			return CssValueUtils.splitWords(text);
		else
			return EMPTY_CLASSES;
	}

	// endregion

	// region FIELDS

	private String namespace;
	private String tagName;
	private XmlNode parent;
	private ArrayList<SvgNode> children;
	private HashMap<String, String> attributes;

	/**
	 * Null until getAttributeNames first parses the class attribute.
	 */
	private String[] classNames;

	/**
	 * Text content; a node with no tag name and a non-empty value counts as a text node.
	 */
	private String value;
	private SvgNode previousSibling;
	private SvgNode nextSibling;

	/**
	 * style feeds isVisible. computedStyle is read only by deepCopy, which makes it the copy's
	 * style.
	 */
	private CssDeclarations style;
	private CssDeclarations computedStyle;

	private double width;
	private double height;

	private double x;
	private double y;

	private double dx;
	private double dy;

	private Margins viewBox;
	private GradientAttributes clipPath;

	private TextState paint;

	/**
	 * Shared by every node without classes, so callers must not write into the array they get
	 * back.
	 */
	private static String[] EMPTY_CLASSES = new String[0];

	// endregion
}
