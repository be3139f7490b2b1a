/*
 * Lets a non-DOM object tree pose as a DOM so XPath can walk it. Each view object is both the
 * Document and its only element: getDocumentElement returns the view itself. The defaults describe
 * an element with no parent, children, siblings, attributes or namespace. Subclasses override the
 * navigation getters and getLocalName. hasChildNodes, getTextContent, compareDocumentPosition and
 * getElementsByTagName rely only on those getters, so they follow whatever tree a subclass
 * exposes, while the mutators throw the exception built by readOnly.
 */
package com.drarorel.tika.asp.words.internal;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * Base of the read-only DOM views over other object trees, so that javax.xml.xpath can query them.
 * A view acts as element and as document at once. Subclasses supply the navigation (parent,
 * children, siblings) and the names; this base answers the rest of the DOM as a tree without
 * attributes, namespaces or user data, and refuses every change with NO_MODIFICATION_ALLOWED_ERR.
 */
public abstract class DomNodeAdapter implements Document, Element
{
    protected DomNodeAdapter()
    {
    }

    /**
     * The object this view stands for.
     */
    public abstract Object get();

    /**
     * A new exception per call, so each throw carries its own stack trace.
     */
    private static DOMException readOnly()
    {
        return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "The node is read-only.");
    }

    // ---- Node: navigation and names, overridden by the views ----

    @Override
    public String getNodeName()
    {
        // The node name is the local name because views have no prefixes; with the default null
        // local name, the node name is null too.
        return getLocalName();
    }

    @Override
    public String getNodeValue() throws DOMException
    {
        // Element nodes have a null value in the DOM; their text is reached through
        // getTextContent.
        return null;
    }

    @Override
    public short getNodeType()
    {
        // Every view reports itself as an element even though it also implements Document, so
        // node-type tests never see a document node.
        return Node.ELEMENT_NODE;
    }

    @Override
    public Node getParentNode()
    {
        // A null parent marks a root; ancestorsOf, and with it compareDocumentPosition, stop
        // climbing here.
        return null;
    }

    @Override
    public NodeList getChildNodes()
    {
        // Subclasses that have children must override this together with getFirstChild and the
        // sibling getters, so that both ways of walking agree.
        return EMPTY_LIST;
    }

    @Override
    public Node getFirstChild()
    {
        return null;
    }

    @Override
    public Node getLastChild()
    {
        return null;
    }

    @Override
    public Node getPreviousSibling()
    {
        return null;
    }

    @Override
    public Node getNextSibling()
    {
        return null;
    }

    @Override
    public Document getOwnerDocument()
    {
        // The owner is null, as for a document node, even though the view also acts as an element.
        return null;
    }

    @Override
    public boolean hasChildNodes()
    {
        // Derived from getFirstChild, so a subclass only has to override that.
        return getFirstChild() != null;
    }

    @Override
    public Node cloneNode(boolean deep)
    {
        // A view cannot be detached from the tree it shows, so it stands for its own copy.
        return this;
    }

    @Override
    public String getLocalName()
    {
        return null;
    }

    @Override
    public String getBaseURI()
    {
        return null;
    }

    @Override
    public String getTextContent() throws DOMException
    {
        // Joins the children's text in order, recursing through their getTextContent and skipping
        // nulls; children "a" and "bc" give "abc", and with no children the result is "".
        StringBuilder sb = new StringBuilder();
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
        {
            String text = child.getTextContent();
            if (text != null)
                sb.append(text);
        }
        return sb.toString();
    }

    @Override
    public boolean isSameNode(Node other)
    {
        return other == this;
    }

    @Override
    public boolean isEqualNode(Node other)
    {
        // Equality is identity, so two distinct views over equal objects are not equal nodes.
        return isSameNode(other);
    }

    /**
     * The position of other against this node in document order, found from the two ancestor
     * chains and the sibling order below their lowest common ancestor.
     */
    @Override
    public short compareDocumentPosition(Node other) throws DOMException
    {
        if (other == this)
            return 0;

        // Each chain runs from the root down to the node itself, for example [r, a, b] for b under
        // a under r.
        java.util.ArrayList<Node> mine = ancestorsOf(this);
        java.util.ArrayList<Node> theirs = ancestorsOf(other);
        // Different roots mean separate trees, reported as disconnected, with FOLLOWING always as
        // the direction bit.
        if (mine.get(0) != theirs.get(0))
            return (short) (Node.DOCUMENT_POSITION_DISCONNECTED | Node.DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC
                    | Node.DOCUMENT_POSITION_FOLLOWING);

        int depth = 0;
        // depth ends as the length of the shared prefix; [r, a, b] against [r, a, c] stops at 2.
        while (depth < mine.size() && depth < theirs.size() && mine.get(depth) == theirs.get(depth))
            depth++;

        // For example, [r, a] against [r, a, c] stops at depth 2, the full length of this node's
        // chain.
        if (depth == mine.size())
            // This node is an ancestor of other.
            return (short) (Node.DOCUMENT_POSITION_CONTAINED_BY | Node.DOCUMENT_POSITION_FOLLOWING);
        // The reverse case: other is an ancestor of this node, and ancestors come before their
        // descendants.
        if (depth == theirs.size())
            return (short) (Node.DOCUMENT_POSITION_CONTAINS | Node.DOCUMENT_POSITION_PRECEDING);

        // Siblings below the common ancestor decide: other follows when its branch comes later.
        Node myBranch = mine.get(depth);
        Node theirBranch = theirs.get(depth);
        // Only the following siblings of this branch are scanned; if the other branch is not among
        // them, it comes earlier.
        for (Node n = myBranch.getNextSibling(); n != null; n = n.getNextSibling())
        {
            if (n == theirBranch)
                return Node.DOCUMENT_POSITION_FOLLOWING;
        }
        return Node.DOCUMENT_POSITION_PRECEDING;
    }

    private static java.util.ArrayList<Node> ancestorsOf(Node node)
    {
        java.util.ArrayList<Node> chain = new java.util.ArrayList<Node>();
        // Inserting at index 0 puts the root first; the walk makes one getParentNode call per
        // level.
        for (Node n = node; n != null; n = n.getParentNode())
            chain.add(0, n);
        return chain;
    }

    // ---- Node: the parts a view has none of ----

    @Override
    public void setNodeValue(String nodeValue) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public NamedNodeMap getAttributes()
    {
        // An empty map rather than null, so callers that iterate attributes need no null check.
        return EMPTY_ATTRIBUTES;
    }

    @Override
    public Node insertBefore(Node newChild, Node refChild) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Node removeChild(Node oldChild) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Node appendChild(Node newChild) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public void normalize()
    {
        // A view has no adjacent text nodes to merge.
    }

    @Override
    public boolean isSupported(String feature, String version)
    {
        return false;
    }

    @Override
    public String getNamespaceURI()
    {
        return null;
    }

    @Override
    public String getPrefix()
    {
        return null;
    }

    @Override
    public void setPrefix(String prefix) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public boolean hasAttributes()
    {
        return false;
    }

    @Override
    public void setTextContent(String textContent) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public String lookupPrefix(String namespaceURI)
    {
        return null;
    }

    @Override
    public boolean isDefaultNamespace(String namespaceURI)
    {
        // Only the null namespace counts as default, since views carry no namespaces.
        return namespaceURI == null;
    }

    @Override
    public String lookupNamespaceURI(String prefix)
    {
        return null;
    }

    @Override
    public Object getFeature(String feature, String version)
    {
        return null;
    }

    @Override
    public Object setUserData(String key, Object data, UserDataHandler handler)
    {
        throw readOnly();
    }

    @Override
    public Object getUserData(String key)
    {
        // Nothing is ever stored because setUserData throws, so every key reads null.
        return null;
    }

    // ---- Element ----

    @Override
    public String getTagName()
    {
        // Same as the node name, so tag name, node name and local name all come from getLocalName.
        return getNodeName();
    }

    @Override
    public String getAttribute(String name)
    {
        // An empty string is the DOM's answer for an absent attribute, and every attribute is
        // absent here.
        return "";
    }

    @Override
    public void setAttribute(String name, String value) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public void removeAttribute(String name) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Attr getAttributeNode(String name)
    {
        return null;
    }

    @Override
    public Attr setAttributeNode(Attr newAttr) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Attr removeAttributeNode(Attr oldAttr) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public NodeList getElementsByTagName(String name)
    {
        java.util.ArrayList<Node> found = new java.util.ArrayList<Node>();
        // Searches the descendants depth-first in document order, leaving out this node itself;
        // "*" matches every element.
        collectElements(this, name, found);
        return new ListOfNodes(found);
    }

    private static void collectElements(Node parent, String name, java.util.ArrayList<Node> found)
    {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE && ("*".equals(name) || name.equals(child.getNodeName())))
                found.add(child);
            // Recursion enters every child, element or not, so matches under non-element nodes are
            // still found.
            collectElements(child, name, found);
        }
    }

    @Override
    public String getAttributeNS(String namespaceURI, String localName) throws DOMException
    {
        return "";
    }

    @Override
    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException
    {
        return null;
    }

    @Override
    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
    {
        // The views have no namespaces, so only the null namespace or the wildcard can match.
        if (namespaceURI != null && !"*".equals(namespaceURI))
            return EMPTY_LIST;
        return getElementsByTagName(localName);
    }

    @Override
    public boolean hasAttribute(String name)
    {
        return false;
    }

    @Override
    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException
    {
        return false;
    }

    @Override
    public TypeInfo getSchemaTypeInfo()
    {
        return null;
    }

    @Override
    public void setIdAttribute(String name, boolean isId) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException
    {
        throw readOnly();
    }

    // ---- Document ----

    @Override
    public DocumentType getDoctype()
    {
        return null;
    }

    @Override
    public DOMImplementation getImplementation()
    {
        // No DOMImplementation stands behind a view, so no documents can be created through it.
        return null;
    }

    @Override
    public Element getDocumentElement()
    {
        // The view is its own document element, so a query started at it as a document begins at
        // this same object.
        return this;
    }

    @Override
    public Element createElement(String tagName) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public DocumentFragment createDocumentFragment()
    {
        // Even creating a fragment is refused, since a view can hold nothing new.
        throw readOnly();
    }

    @Override
    public Text createTextNode(String data)
    {
        throw readOnly();
    }

    @Override
    public Comment createComment(String data)
    {
        throw readOnly();
    }

    @Override
    public CDATASection createCDATASection(String data) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Attr createAttribute(String name) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public EntityReference createEntityReference(String name) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Node importNode(Node importedNode, boolean deep) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public Element getElementById(String elementId)
    {
        // Without attributes there are no IDs, so ID lookups always miss.
        return null;
    }

    @Override
    public String getInputEncoding()
    {
        return null;
    }

    @Override
    public String getXmlEncoding()
    {
        return null;
    }

    @Override
    public boolean getXmlStandalone()
    {
        return false;
    }

    @Override
    public void setXmlStandalone(boolean xmlStandalone) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public String getXmlVersion()
    {
        // Fixed at 1.0; setXmlVersion refuses changes like the other setters.
        return "1.0";
    }

    @Override
    public void setXmlVersion(String xmlVersion) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public boolean getStrictErrorChecking()
    {
        return true;
    }

    @Override
    public void setStrictErrorChecking(boolean strictErrorChecking)
    {
        // Checking stays on: a view refuses every change anyway.
    }

    @Override
    public String getDocumentURI()
    {
        // Follows getBaseURI, so a subclass that overrides that also sets this.
        return getBaseURI();
    }

    @Override
    public void setDocumentURI(String documentURI)
    {
        throw readOnly();
    }

    @Override
    public Node adoptNode(Node source) throws DOMException
    {
        throw readOnly();
    }

    @Override
    public DOMConfiguration getDomConfig()
    {
        return null;
    }

    @Override
    public void normalizeDocument()
    {
        // Nothing to normalize in a view.
    }

    @Override
    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException
    {
        throw readOnly();
    }

    // ---- helpers ----

    private static final class ListOfNodes implements NodeList
    {
        private final java.util.List<Node> nodes;

        ListOfNodes(java.util.List<Node> nodes)
        {
            // Keeps the given list without copying it; getElementsByTagName passes a list it has
            // just built and no longer uses.
            this.nodes = nodes;
        }

        @Override
        public Node item(int index)
        {
            // An out-of-range index gives null rather than throwing, as NodeList.item does in the
            // DOM.
            return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
        }

        @Override
        public int getLength()
        {
            return nodes.size();
        }
    }

    /**
     * Backed by an immutable empty list, so one instance is shared by all views.
     */
    private static final NodeList EMPTY_LIST = new ListOfNodes(java.util.Collections.<Node>emptyList());

    /**
     * An attribute map with nothing in it: lookups give null, the length is 0, and changes throw
     * the same read-only error.
     */
    private static final NamedNodeMap EMPTY_ATTRIBUTES = new NamedNodeMap()
    {
        @Override
        public Node getNamedItem(String name)
        {
            return null;
        }

        @Override
        public Node setNamedItem(Node arg) throws DOMException
        {
            throw readOnly();
        }

        @Override
        public Node removeNamedItem(String name) throws DOMException
        {
            throw readOnly();
        }

        @Override
        public Node item(int index)
        {
            return null;
        }

        @Override
        public int getLength()
        {
            return 0;
        }

        @Override
        public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException
        {
            return null;
        }

        @Override
        public Node setNamedItemNS(Node arg) throws DOMException
        {
            throw readOnly();
        }

        @Override
        public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException
        {
            throw readOnly();
        }
    };
}
