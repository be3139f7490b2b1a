/*
 * Holds one node of a parsed SVG tree, element or text, with its attributes, children, sibling
 * links, resolved styles and the layout numbers callers set on it. A node with a blank tag name
 * and a non-blank value counts as text (isValid), and most traversal methods skip such nodes. The
 * XmlNode methods walk either the children list or the sibling chains set through
 * setPreviousSibling and setNextSibling; those links are not derived from the children list, so
 * whoever builds the tree must set both. Class names are parsed from the class attribute once and
 * cached, and the language is found by climbing parent elements.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.HashMap;

class SvgNode implements XmlNode {

    /**
     * Returned by every node without class names, so callers must not write into the array.
     */
    private static String[] EMPTY_STRINGS = new String[0];
    /**
     * Held by reference from the constructor, so setAttribute also changes the map the caller
     * passed in.
     */
    private HashMap<String, String> attributes;
    private ArrayList<SvgNode> children;
    private XmlNode parent;
    private String tagName;
    /**
     * Cache for getAttributeNames; null until the first call.
     */
    private String[] classNames;
    private String namespace;
    private String value;
    /**
     * Set only through setNextSibling and setPreviousSibling, never from the children list.
     */
    private SvgNode nextSibling;
    private SvgNode previousSibling;
    private PropertySet style;
    private PropertySet inheritedStyle;

    private double dx;
    private double dy;
    private double width;
    private double height;
    private double x;
    private double y;

    private RectF viewBox;
    private GradientParams clip;
    private SvgShapeAttributes shapeAttributes;
    private SvgNode linkedNode;
    private PropertySet boxStyle;

    SvgNode(String tagName, String namespace,
            HashMap<String, String> attributes, XmlNode parent) {
        this.tagName = tagName;
        this.namespace = namespace;
        this.children = new ArrayList<SvgNode>();
        this.attributes = attributes;
        this.parent = parent;
        this.style = PropertySet.EMPTY;
        this.inheritedStyle = PropertySet.EMPTY;
    }

    @Override
    public final XmlNode getParent() {
        return parent;
    }

    @Override
    public final XmlNode getFirstChild() {
        // Returns the first child that is not a text node; null when there are only text children
        // or none.
        for (SvgNode current : children) {
            if (!current.isValid()) {
                return current;
            }
        }
        return null;
    }

    @Override
    public final XmlNode getLastChild() {
        // Walks forward through nextSibling links, not the children, and returns the first
        // following sibling that is not text.
        for (SvgNode current = nextSibling; current != null; current = current.nextSibling) {
            if (!current.isValid()) {
                return current;
            }
        }
        return null;
    }

    @Override
    public final XmlNode[] getChildren() {
        // Includes text children, unlike getFirstChild, in a new array.
        return children.toArray(new SvgNode[0]);
    }

    @Override
    public final String getTextContent() {
        String result = "";
        for (SvgNode current : children) {
            // Only text children count; their values are joined in child order, and a node with no
            // text children gives "".
            if (current.isValid()) {
                result = MessageFormatter.concat(result, current.value);
            }
        }
        return result;
    }

    @Override
    public final XmlNode getNextSibling() {
        // Walks backward through previousSibling links and returns the first preceding sibling
        // that is not text.
        for (SvgNode current = previousSibling; current != null; current = current.previousSibling) {
            if (!current.isValid()) {
                return current;
            }
        }
        return null;
    }

    @Override
    public final String resolvePrefix(String prefix) {
        // Treats the prefix as an attribute name and returns that attribute's value, or null.
        return getAttributeValue(prefix, null);
    }

    @Override
    public final String getAttributeValue(String name, String defaultValue) {
        // containsKey is checked so that a key stored with a null value returns null rather than
        // the default.
        if (attributes.containsKey(name)) {
            return attributes.get(name);
        }
        return defaultValue;
    }

    @Override
    public final String[] getAttributeNames() {
        // Parsed once on the first call; a class attribute set later is not picked up.
        if (classNames == null) {
            classNames = this.parseClassNames();
        }
        return classNames;
    }

    @Override
    public final String getLanguage() {
        return SvgNode.resolveLanguage(this);
    }

    @Override
    public String toString() {
        // For example a rect with id "a" gives "rect:a", and one without an id gives "rect:null".
        return tagName + ":" + getAttributeValue("id", null);
    }

    @Override
    public final String getElementNamespace() {
        return namespace;
    }

    @Override
    public final String getTagName() {
        return tagName;
    }

    @Override
    public final boolean isElement() {
        // Returns false for every node, elements included.
        return false;
    }

    final void setAttribute(String name, String value) {
        // Writes into the shared map and leaves the cached class names as they are.
        attributes.put(name, value);
    }

    final ArrayList<SvgNode> getValidChildren() {
        ArrayList<SvgNode> nodes = new ArrayList<SvgNode>();
        for (SvgNode current : children) {
            // Keeps the children that are not text, in order, in a new list.
            if (!current.isValid()) {
                NodeUtils.addToList(nodes, current);
            }
        }
        return nodes;
    }

    final boolean hasAttribute(String key) {
        return attributes.containsKey(key);
    }

    final SvgNode deepCopy(XmlNode parent) {
        // The map is copied, so attribute changes on the copy do not reach this node; the string
        // values themselves are shared.
        HashMap<String, String> attributes = new HashMap<String, String>(this.attributes);
        SvgNode result = new SvgNode(this.tagName, this.namespace, attributes, parent);
        result.value = this.value;
        // The sibling links still point at this node's siblings, not at copies; layout numbers,
        // view box, clip, shape attributes, linked node and box style are not copied and start at
        // 0 or null.
        result.previousSibling = this.previousSibling;
        result.nextSibling = this.nextSibling;
        // The copy's own style starts from this node's inherited style.
        result.style = this.inheritedStyle;
        for (SvgNode item : children) {
            // Children are copied recursively with the copy as their parent, so the whole subtree
            // is new.
            NodeUtils.addToList(result.children, item.deepCopy(result));
        }
        return result;
    }

    final String getId() {
        return getAttributeValue("id", null);
    }

    final boolean isEmpty() {
        return children.size() == 0;
    }

    final ArrayList<SvgNode> getChildList() {
        // The live list, so changes made through it alter this node's children.
        return children;
    }

    final SvgNode getParentElement() {
        // Null when there is no parent or the parent is not an SvgNode.
        return NodeUtils.castTo(parent, SvgNode.class);
    }

    final String getValue() {
        return value;
    }

    final void setValue(String value) {
        this.value = value;
    }

    final SvgNode getPreviousSibling() {
        return previousSibling;
    }

    final void setPreviousSibling(SvgNode previous) {
        this.previousSibling = previous;
    }

    final void setNextSibling(SvgNode next) {
        this.nextSibling = next;
    }

    final PropertySet getStyle() {
        return style;
    }

    final void setStyle(PropertySet style) {
        this.style = style;
    }

    final void setInheritedStyle(PropertySet style) {
        this.inheritedStyle = style;
    }

    final double getWidth() {
        return this.width;
    }

    final void setWidth(double value) {
        this.width = value;
    }

    final double getX() {
        return this.x;
    }

    final void setX(double value) {
        this.x = value;
    }

    final double getHeight() {
        return this.height;
    }

    final void setHeight(double value) {
        this.height = value;
    }

    final double getY() {
        return this.y;
    }

    final void setY(double value) {
        this.y = value;
    }

    /**
     * The computed width: the larger of width and min-width, or the size the context resolved for
     * the element (see SvgContext.applySize).
     */
    final double getDx() {
        return this.dx;
    }

    final void setDx(double value) {
        this.dx = value;
    }

    /**
     * The computed height, as getDx is the computed width.
     */
    final double getDy() {
        return this.dy;
    }

    final void setDy(double value) {
        this.dy = value;
    }

    final boolean hasViewBox() {
        // True when either a view box was set or the raw viewBox attribute exists.
        return (viewBox != null) || hasAttribute("viewBox");
    }

    // True for a text node: no tag name, but a value.
    final boolean isValid() {
        return MessageFormatter.isBlank(tagName) && !MessageFormatter.isBlank(value);
    }

    final boolean isSvgRoot() {
        return "svg".equals(tagName);
    }

    final boolean isNestedSvg() {
        // An svg element whose parent is itself an SvgNode; an svg without such a parent is not
        // nested.
        return isSvgRoot() && getParentElement() != null;
    }

    final boolean isInDefs() {
        return getParentElement() != null && "defs".equals(getParentElement().tagName);
    }

    final boolean hasValidId() {
        return StringUtil2.isNotEmpty(getId());
    }

    final boolean isInUse() {
        return getParentElement() != null && "use".equals(getParentElement().tagName);
    }

    final boolean isVisible() {
        // Checks only this node's own style, not an ancestor's: hidden, collapse or display none
        // each make it invisible.
        return !style.stringEquals("visibility", "hidden") &&
                !style.stringEquals("visibility", "collapse") &&
                !style.stringEquals("display", "none");
    }

    final RectF getViewBox() {
        return viewBox;
    }

    final void setViewBox(RectF value) {
        viewBox = value;
    }

    final GradientParams getClip() {
        return clip;
    }

    final void setClip(GradientParams value) {
        clip = value;
    }

    final boolean isSymbolLike() {
        return this.isSvgRoot() || "symbol".equals(tagName) ||
                "marker".equals(tagName) ||
                "pattern".equals(tagName) || "view".equals(tagName);
    }

    final boolean isRoot() {
        // Depends only on the nextSibling chain: true when no following sibling is an element.
        return this.getLastChild() == null;
    }

    final Iterable<String> getAttributeNames2() {
        // The live key set of the attribute map.
        return attributes.keySet();
    }

    final SvgShapeAttributes getShapeAttributes() {
        return shapeAttributes;
    }

    /**
     * The href of the element, which names the element it refers to (as "#id"), or null.
     */
    final String getReference() {
        return getAttributeValue("href", null);
    }

    /**
     * The element whose content and style this element shows, as a use element does; null when
     * there is none.
     */
    final SvgNode getLinkedNode() {
        return linkedNode;
    }

    final void setLinkedNode(SvgNode value) {
        linkedNode = value;
    }

    final boolean isLinked() {
        return linkedNode != null;
    }

    /**
     * The style of the box the element is laid out in, as the style resolver gives it when the
     * element is opened.
     */
    final PropertySet getBoxStyle() {
        return boxStyle;
    }

    final void setBoxStyle(PropertySet value) {
        boxStyle = value;
    }

    /**
     * The number of the element's min-width style, or 0 when it has none.
     */
    final double getMinWidth() {
        return styleNumber("min-width");
    }

    /**
     * The number of the element's min-height style, or 0 when it has none.
     */
    final double getMinHeight() {
        return styleNumber("min-height");
    }

    private double styleNumber(String name) {
        CssDeclaration property = style.get(name);
        // Only the number of the first term of the declaration's value is read.
        return property == null ? 0.0D : property.getValue().getFirstTerm().getNumericValue();
    }

    final void setShapeAttributes(SvgShapeAttributes value) {
        shapeAttributes = value;
    }

    private static String resolveLanguage(SvgNode node) {
        // Takes the nearest lang attribute, climbing one parent element per call: a node without
        // lang whose parent has lang "de" gives "de".
        String current = node.getAttributeValue("lang", null);
        if (current != null) {
            return current;
        }
        if (node.getParentElement() != null) {
            return SvgNode.resolveLanguage(node.getParentElement());
        }
        // Reached only when neither this node nor any SvgNode ancestor has a lang attribute.
        return "";
    }

    private String[] parseClassNames() {
        String attr = this.getAttributeValue("class", null);
        if (!MessageFormatter.isBlank(attr)) {
            // Splits on whitespace, so a class of "a b" gives two names.
            return StyleValueHelper.splitWhitespace(attr);
        }
        return EMPTY_STRINGS;
    }

}
