/*
 * Turns the event stream of a StAX XMLStreamReader into a cursor over nodes. pull maps each event
 * to an XmlNode, and read numbers that node and records the names of open elements. The public
 * methods then look at that node or, while attributeIndex is set, at one of its attributes. Depth,
 * the chain of namespace scopes and a lookahead flag are shared by pull and its helpers, so nodes
 * must be consumed in order. In fragment mode the text is wrapped in a synthetic root that pull
 * hides, and the child walks use serials to tell whether the caller moved past a returned child.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A forward-only XML reader that stands on one node at a time: an element, its end, text, white
 * space, a comment or a processing instruction. Node types and depths follow the usual numbering:
 * 1 element, 3 text, 4 CDATA, 7 processing instruction, 8 comment, 13 white space, 14 significant
 * white space, 15 end element; the root element has depth 0. An empty element is one node, with
 * isEmptyElement() true and no end element after it.
 *
 * The reader starts on the first element. Attributes are visited with moveToNextAttribute; when it
 * answers false the reader is back on the element. skip() and the text reads move past the whole
 * element. moveToNextChild(parent) walks the child elements of the parent it is first called on,
 * whether or not each child was read to its end.
 */
public class InternalXmlReader {
    public static final int NONE = 0;
    public static final int ELEMENT = 1;
    public static final int ATTRIBUTE = 2;
    public static final int TEXT = 3;
    public static final int CDATA = 4;
    public static final int PROCESSING_INSTRUCTION = 7;
    public static final int COMMENT = 8;
    public static final int WHITESPACE = 13;
    public static final int SIGNIFICANT_WHITESPACE = 14;
    public static final int END_ELEMENT = 15;

    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";
    private static final String FRAGMENT_ROOT = "fragment-root";
    /**
     * The factory is namespace-aware and coalescing, so adjacent character runs reach pull as one
     * text event; DTDs and external entities are switched off.
     */
    private static final XMLInputFactory FACTORY = createFactory();

    private final XMLStreamReader xml;
    /** The stream already stands on an event that pull has not turned into a node. */
    private boolean pending;
    /**
     * Set for a string fragment: the synthetic root is hidden, and every reported depth is one
     * less than the internal count.
     */
    private boolean fragment;
    private boolean ignoreWhitespace;
    /**
     * The number of elements open in the stream. An element's node takes the value before the
     * element is counted, and its end takes it after the element is uncounted, so both report the
     * same depth.
     */
    private int depth;
    /**
     * The root of the scope chain declares nothing; each element pushes a child scope and its end
     * pops it.
     */
    private Scope scope = new Scope(null, new HashMap<>());
    /**
     * Incremented for every real node, so serials start at 1 and never equal the -1 that marks a
     * walk with no returned child.
     */
    private long serial;
    /**
     * Starts as the NONE sentinel, which makes the constructor's moveToContent read forward to the
     * first element.
     */
    private XmlNode node = XmlNode.NONE_NODE;
    /**
     * -1 while the reader stands on the node itself; otherwise the position in node.attributes.
     */
    private int attributeIndex = -1;
    /** The names of the open elements, by depth. */
    private final List<String> ancestors = new ArrayList<>();
    /**
     * For each parent depth, the serial of the child that nextChild last returned there, or -1.
     */
    private final List<Long> lastChildren = new ArrayList<>();

    public InternalXmlReader(InputSource source) throws Exception {
        this(source, false);
    }

    /** With ignoreWhitespace, text nodes of white space only are passed over. */
    public InternalXmlReader(InputSource source, boolean ignoreWhitespace) throws Exception {
        // ignoreWhitespace is set only after the constructor has reached the first element, so
        // white space before that element is not filtered; moveToContent passes over it anyway.
        this(FACTORY.createXMLStreamReader(InputSource.toInputStream(source)), false);
        this.ignoreWhitespace = ignoreWhitespace;
    }

    /**
     * Reads a fragment whose prefixes may be declared only in nsTable (prefix to namespace); null
     * declares none.
     */
    public InternalXmlReader(String xml, Map<String, String> nsTable) {
        this(createFragmentReader(xml, nsTable), true);
    }

    private InternalXmlReader(XMLStreamReader xml, boolean fragment) {
        this.xml = xml;
        this.fragment = fragment;
        // Leaves the reader on the first element, or at the end when there is none.
        moveToContent();
    }

    private static XMLInputFactory createFactory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
        factory.setProperty(XMLInputFactory.IS_COALESCING, true);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory;
    }

    private static XMLStreamReader createFragmentReader(String xml, Map<String, String> nsTable) {
        // Builds a wrapper such as <fragment-root xmlns:w="uri"> around the text, an empty key
        // giving the default namespace, so the fragment's prefixes resolve against nsTable.
        StringBuilder root = new StringBuilder("<").append(FRAGMENT_ROOT);
        if (nsTable != null) {
            for (Map.Entry<String, String> ns : nsTable.entrySet()) {
                root.append(ns.getKey().isEmpty() ? " xmlns" : " xmlns:" + ns.getKey()).append("=\"")
                        .append(escape(ns.getValue(), true)).append('"');
            }
        }
        root.append('>').append(xml).append("</").append(FRAGMENT_ROOT).append('>');
        try {
            return FACTORY.createXMLStreamReader(new StringReader(root.toString()));
        } catch (XMLStreamException e) {
            // Stream errors surface as unchecked exceptions, both here and in read.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    // ---- reading nodes

    /** Moves to the next node; false at the end of the document. */
    public final boolean read() {
        // Any attribute position belongs to the old node, so it is dropped first.
        attributeIndex = -1;
        try {
            node = pull();
            // NONE_NODE is one shared sentinel, so it is never stamped with a serial.
            if (node.type != NONE) {
                node.serial = ++serial;
            }
            // Only non-empty elements can have children, so only they are recorded as the ancestor
            // at their depth; entries left deeper by earlier branches are overwritten before a
            // walk looks at them.
            if (node.type == ELEMENT && !node.empty) {
                while (ancestors.size() <= node.depth) {
                    ancestors.add(null);
                }
                ancestors.set(node.depth, node.localName);
            }
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return node.type != NONE;
    }

    /** Moves on until the reader stands on an element or an end element; false at the end. */
    public final boolean moveToContent() {
        attributeIndex = -1;
        // Text, comments and instructions are passed over; an end element stops the loop as well.
        while (node.type != ELEMENT && node.type != END_ELEMENT) {
            if (!read()) {
                return false;
            }
        }
        return true;
    }

    private XmlNode pull() throws XMLStreamException {
        while (pending || xml.hasNext()) {
            // A pending event was already reached by the lookahead after a start element, so it is
            // taken from getEventType instead of advancing.
            int event = pending ? xml.getEventType() : xml.next();
            pending = false;
            switch (event) {
                case XMLStreamConstants.START_ELEMENT: {
                    // The synthetic wrapper is not reported. Its scope is kept so the nsTable
                    // prefixes stay in force, and depth becomes 1 so that depth() reports the
                    // fragment's top elements as 0.
                    if (fragment && depth == 0 && FRAGMENT_ROOT.equals(xml.getLocalName())) {
                        scope = readScope();
                        depth = 1;
                        continue;
                    }
                    XmlNode element = new XmlNode(ELEMENT, depth(), xml.getLocalName(), nonNull(xml.getNamespaceURI()), nonNull(xml.getPrefix()), "");
                    // The element's scope is built from the same start event before its attributes
                    // are read.
                    scope = readScope();
                    element.scope = scope;
                    element.attributes = readAttributes();
                    depth++;
                    // Looks one event ahead. An immediate end, as in <a/> or <a></a>, marks the
                    // element empty and closes it at once, so no end node follows; otherwise the
                    // event reached is kept pending for the next pull.
                    int next = xml.next();
                    if (next == XMLStreamConstants.END_ELEMENT) {
                        element.empty = true;
                        depth--;
                        scope = scope.parent;
                    } else {
                        pending = true;
                    }
                    return element;
                }
                case XMLStreamConstants.END_ELEMENT: {
                    // Depth drops before the node is made, which gives the end the same depth as
                    // its start.
                    depth--;
                    // In fragment mode the wrapper's end closes the input and is reported as NONE.
                    if (fragment && depth == 0) {
                        return XmlNode.NONE_NODE;
                    }
                    XmlNode end = new XmlNode(END_ELEMENT, depth(), xml.getLocalName(), nonNull(xml.getNamespaceURI()), nonNull(xml.getPrefix()), "");
                    end.scope = scope;
                    scope = scope.parent;
                    return end;
                }
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.SPACE:
                case XMLStreamConstants.CDATA: {
                    String text = xml.getText();
                    // With ignoreWhitespace, blank text other than CDATA is dropped without making
                    // a node.
                    if (ignoreWhitespace && event != XMLStreamConstants.CDATA && text.isBlank()) {
                        continue;
                    }
                    // Non-blank text is TEXT; blank text is SIGNIFICANT_WHITESPACE under
                    // xml:space="preserve" and WHITESPACE otherwise.
                    int type = event == XMLStreamConstants.CDATA ? CDATA : !text.isBlank() ? TEXT
                            : isSpacePreserved() ? SIGNIFICANT_WHITESPACE : WHITESPACE;
                    return text(type, "", text);
                }
                case XMLStreamConstants.COMMENT:
                    return text(COMMENT, "", xml.getText());
                case XMLStreamConstants.PROCESSING_INSTRUCTION:
                    return text(PROCESSING_INSTRUCTION, xml.getPITarget(), nonNull(xml.getPIData()));
                // Other events, such as the document's start and end, make no node, and the loop
                // goes on.
                default:
                    break;
            }
        }
        // Reaching the end of the stream gives the NONE sentinel.
        return XmlNode.NONE_NODE;
    }

    private int depth() {
        return fragment ? depth - 1 : depth;
    }

    private XmlNode text(int type, String name, String value) {
        // Text-like nodes get depth(), one more than their parent element's depth; text directly
        // inside the root has depth 1.
        XmlNode text = new XmlNode(type, depth(), name, "", "", value);
        text.scope = scope;
        return text;
    }

    private boolean isSpacePreserved() {
        // The nearest enclosing element with an xml:space attribute decides; when there is none
        // the answer is false.
        for (Scope s = scope; s != null; s = s.parent) {
            if (s.space != null) {
                return "preserve".equals(s.space);
            }
        }
        return false;
    }

    private Scope readScope() {
        Map<String, String> declared = new HashMap<>();
        // Collects only the declarations made on this start element, storing a missing prefix as
        // ""; the parent link reaches the outer ones.
        for (int i = 0; i < xml.getNamespaceCount(); i++) {
            declared.put(nonNull(xml.getNamespacePrefix(i)), nonNull(xml.getNamespaceURI(i)));
        }
        Scope s = new Scope(scope, declared);
        // xml:space is read in the XML namespace and is null when the element does not set it.
        s.space = xml.getAttributeValue(javax.xml.XMLConstants.XML_NS_URI, "space");
        return s;
    }

    private List<XmlNode> readAttributes() {
        List<XmlNode> attributes = new ArrayList<>();
        // Namespace declarations become attribute nodes in the xmlns namespace, placed ahead of
        // the ordinary attributes. A default declaration gets the local name xmlns; a prefixed one
        // gets the prefix as its local name and xmlns as its prefix.
        for (int i = 0; i < xml.getNamespaceCount(); i++) {
            String prefix = nonNull(xml.getNamespacePrefix(i));
            XmlNode ns = prefix.isEmpty() ? new XmlNode(ATTRIBUTE, depth() + 1, "xmlns", XMLNS_URI, "", nonNull(xml.getNamespaceURI(i)))
                    : new XmlNode(ATTRIBUTE, depth() + 1, prefix, XMLNS_URI, "xmlns", nonNull(xml.getNamespaceURI(i)));
            ns.namespaceDeclaration = true;
            attributes.add(ns);
        }
        for (int i = 0; i < xml.getAttributeCount(); i++) {
            // Attributes are given a depth one more than their element's.
            attributes.add(new XmlNode(ATTRIBUTE, depth() + 1, xml.getAttributeLocalName(i), nonNull(xml.getAttributeNamespace(i)),
                    nonNull(xml.getAttributePrefix(i)), xml.getAttributeValue(i)));
        }
        return attributes;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    // ---- the current node

    private XmlNode current() {
        // While attributeIndex is set, the getters answer for that attribute instead of the
        // element.
        return attributeIndex >= 0 ? node.attributes.get(attributeIndex) : node;
    }

    public final boolean isEof() {
        return node.type == NONE;
    }

    public final int getNodeType() {
        return current().type;
    }

    public final String getLocalName() {
        return current().localName;
    }

    public final String getNamespaceURI() {
        return current().namespaceURI;
    }

    public final String getPrefix() {
        return current().prefix;
    }

    /** The qualified name, prefix:localName. */
    public final String getName() {
        XmlNode n = current();
        return n.prefix.isEmpty() ? n.localName : n.prefix + ":" + n.localName;
    }

    /** The text of a text node or the value of an attribute; "" on an element. */
    public final String getValue() {
        return current().value;
    }

    public final int getDepth() {
        return current().depth;
    }

    public final boolean isEmptyElement() {
        return attributeIndex < 0 && node.type == ELEMENT && node.empty;
    }

    /** The namespace the prefix stands for where the reader is, or null. */
    public final String lookupNamespace(String prefix) {
        // Uses the scope of the node itself, never of an attribute. An element's scope already
        // holds its own declarations, and a default namespace is looked up with "".
        for (Scope s = node.scope; s != null; s = s.parent) {
            String uri = s.declared.get(prefix);
            if (uri != null) {
                return uri;
            }
        }
        return null;
    }

    private boolean isStartOf(String localName) {
        return getNodeType() == ELEMENT && localName.equals(getLocalName());
    }

    public final boolean isEndElement(String localName) {
        return getNodeType() == END_ELEMENT && localName.equals(getLocalName());
    }

    // ---- attributes

    /** Moves to the next attribute other than a namespace declaration. */
    public final boolean moveToNextAttribute() {
        return moveToNextAttribute(true);
    }

    /**
     * Moves to the next attribute of the element; namespace declarations count unless
     * skipNamespaces. False when none is left, and the reader is then back on the element.
     */
    public final boolean moveToNextAttribute(boolean skipNamespaces) {
        // Only elements carry attributes, so on any other node there is nothing to move to.
        if (node.type != ELEMENT) {
            return false;
        }
        int i = attributeIndex + 1;
        // Namespace declarations sit at the front of the list, so with skipNamespaces the first
        // call steps over them.
        while (i < node.attributes.size() && skipNamespaces && node.attributes.get(i).namespaceDeclaration) {
            i++;
        }
        if (i >= node.attributes.size()) {
            attributeIndex = -1;
            return false;
        }
        attributeIndex = i;
        return true;
    }

    /** From an attribute back to its element. */
    public final boolean moveToElement() {
        boolean moved = attributeIndex >= 0;
        attributeIndex = -1;
        return moved;
    }

    /** The value of the element's attribute with this local name, in any namespace, or defaultValue. */
    public final String getAttribute(String localName, String defaultValue) {
        // Looks at the element's attributes even while the reader stands on one of them; the first
        // one with the local name wins, whatever its namespace.
        if (node.type == ELEMENT) {
            for (XmlNode attribute : node.attributes) {
                if (!attribute.namespaceDeclaration && attribute.localName.equals(localName)) {
                    return attribute.value;
                }
            }
        }
        return defaultValue;
    }

    public final int getIntAttribute(String localName, int defaultValue) {
        String value = getAttribute(localName, null);
        // A value that is present but not a number throws NumberFormatException instead of giving
        // the default.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public final double getDoubleAttribute(String localName, double defaultValue) {
        String value = getAttribute(localName, null);
        return value == null ? defaultValue : Double.parseDouble(value.trim());
    }

    public final boolean getBooleanAttribute(String localName, boolean defaultValue) {
        String value = getAttribute(localName, null);
        return value == null ? defaultValue : parseBoolean(value);
    }

    public final int getIntValue() {
        return Integer.parseInt(getValue().trim());
    }

    public final double getDoubleValue() {
        return Double.parseDouble(getValue().trim());
    }

    /** The value as an XML schema boolean: true, false, 1 or 0. */
    public boolean getValueAsBoolean() {
        return parseBoolean(getValue());
    }

    private static boolean parseBoolean(String value) {
        // Surrounding white space is ignored; any other text, such as "yes" or "True", throws.
        switch (value.trim()) {
            case "true":
            case "1":
                return true;
            case "false":
            case "0":
                return false;
            default:
                throw new IllegalArgumentException("'" + value + "' is not a valid boolean.");
        }
    }

    // ---- elements

    /** Moves past the current element, its content and its end; on another node, to the next node. */
    public final void skip() {
        attributeIndex = -1;
        // A non-empty element is read through to the end element at its own depth, which a nested
        // element of the same name cannot match; the final read then steps past that end.
        if (node.type == ELEMENT && !node.empty) {
            int start = node.depth;
            while (read() && !(node.type == END_ELEMENT && node.depth == start)) {
                // content of the skipped element
            }
        }
        // For an empty element or any other node, this one read is the whole move.
        read();
    }

    /** Skips the current element; readers that report skipped elements override this. */
    public void skipElement() {
        skip();
    }

    /** The text of the current element and its descendants; the reader moves past the element. */
    public final String readElementText() {
        attributeIndex = -1;
        if (node.type != ELEMENT) {
            // On a text node its text is returned, and on an end element ""; either way the reader
            // moves one node on.
            String value = node.type == END_ELEMENT ? "" : node.value;
            read();
            return value;
        }
        StringBuilder text = new StringBuilder();
        if (!node.empty) {
            int start = node.depth;
            while (read() && !(node.type == END_ELEMENT && node.depth == start)) {
                // Comments and processing instructions are left out, so <a>x<b>y</b><!--c-->z</a>
                // gives "xyz".
                if (node.type == TEXT || node.type == CDATA || node.type == WHITESPACE || node.type == SIGNIFICANT_WHITESPACE) {
                    text.append(node.value);
                }
            }
        }
        read();
        return text.toString();
    }

    /** The markup of the content of the current element, without its own tags; the reader moves past it. */
    public final String readInnerXml() {
        attributeIndex = -1;
        StringBuilder out = new StringBuilder();
        // Only the nodes between the start and its matching end are written, so an empty element
        // gives "".
        if (node.type == ELEMENT && !node.empty) {
            int start = node.depth;
            while (read() && !(node.type == END_ELEMENT && node.depth == start)) {
                writeNode(out);
            }
        }
        read();
        return out.toString();
    }

    /** The text of the current element as an int; the reader moves past the element. */
    public final int readElementInt() {
        return Integer.parseInt(readElementText().trim());
    }

    /** The markup of the current node, the element with all it holds; the reader moves past it. */
    public final String readRawXml() {
        return readOuterXml(null);
    }

    /**
     * readRawXml with the namespace URIs of the namespace declarations in the markup passed
     * through namespaceMap (none when it is null), e.g. to turn transitional OOXML namespaces
     * into strict ones.
     */
    public final String readOuterXml(java.util.function.UnaryOperator<String> namespaceMap) {
        attributeIndex = -1;
        StringBuilder out = new StringBuilder();
        if (node.type == ELEMENT && !node.empty) {
            int start = node.depth;
            // The start tag is written first, then each node up to the matching end; that end
            // stops the loop and is written below. For an empty element or any other node, only
            // the current node is written.
            do {
                writeNode(out, namespaceMap);
            } while (read() && !(node.type == END_ELEMENT && node.depth == start));
        }
        writeNode(out, namespaceMap);
        read();
        return out.toString();
    }

    private void writeNode(StringBuilder out) {
        writeNode(out, null);
    }

    private void writeNode(StringBuilder out, java.util.function.UnaryOperator<String> namespaceMap) {
        switch (node.type) {
            case ELEMENT:
                // Only the declarations made on the elements written are emitted, as ordinary
                // attributes.
                out.append('<').append(qualifiedName(node));
                for (XmlNode attribute : node.attributes) {
                    // namespaceMap is applied only to the values of namespace declaration
                    // attributes; other attributes are written as read.
                    String value = namespaceMap != null && XMLNS_URI.equals(attribute.namespaceURI)
                            ? namespaceMap.apply(attribute.value) : attribute.value;
                    out.append(' ').append(qualifiedName(attribute)).append("=\"").append(escape(value, true)).append('"');
                }
                out.append(node.empty ? "/>" : ">");
                break;
            case END_ELEMENT:
                out.append("</").append(qualifiedName(node)).append('>');
                break;
            case CDATA:
                out.append("<![CDATA[").append(node.value).append("]]>");
                break;
            case COMMENT:
                out.append("<!--").append(node.value).append("-->");
                break;
            case PROCESSING_INSTRUCTION:
                // An instruction is written as its target, a space and its data.
                out.append("<?").append(node.localName).append(' ').append(node.value).append("?>");
                break;
            case NONE:
                break;
            default:
                // Text and white space are escaped without quoting double quotes.
                out.append(escape(node.value, false));
                break;
        }
    }

    private static String qualifiedName(XmlNode n) {
        return n.prefix.isEmpty() ? n.localName : n.prefix + ":" + n.localName;
    }

    private static String escape(String text, boolean attribute) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    // Double quotes are escaped only inside attribute values, which are written
                    // between double quotes; apostrophes are never escaped.
                    out.append(attribute ? "&quot;" : "\"");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }

    /**
     * Moves on to the start of the next element with this local name, the current one included,
     * and into its content. False when the document ends first.
     */
    public final boolean moveToElement(String localName) {
        attributeIndex = -1;
        // The current element counts when it has the name; end elements and other nodes are read
        // past.
        while (!isStartOf(localName)) {
            if (!read()) {
                return false;
            }
        }
        // A non-empty element is entered up to its first content node; an empty one leaves the
        // reader standing on it.
        if (!node.empty) {
            read();
        }
        return true;
    }

    /**
     * moveToNextChild that also stops on the child nodes of other kinds that flags names: 1
     * elements, 2 text (with white space and CDATA), 4 comments, 8 processing instructions; 31
     * takes every kind.
     */
    public final boolean moveToNext(String parentName, int flags) {
        return nextChild(parentName, flags);
    }


    /**
     * Moves to the next child element of the element named parentName. Called on that element it
     * enters it; later calls go on from wherever the handling of the last child left the reader,
     * past the child where it was not read. False at the end of the parent: the reader then
     * stands on the parent's end, or on the parent itself when it is empty.
     */
    public final boolean moveToNextChild(String parentName) {
        return nextChild(parentName, 1);
    }

    private boolean nextChild(String parentName, int flags) {
        attributeIndex = -1;
        int parentDepth;
        // True when the current node is the child that the walk of its parent last returned. This
        // keeps a child named like its parent, as in <p><p/></p>, from being taken for a new
        // parent.
        boolean returnedChild = node.depth > 0 && node.serial == lastChild(node.depth - 1);
        // On the parent itself: an empty parent has no children; otherwise its walk is reset and
        // the reader steps into its content.
        if (node.type == ELEMENT && node.localName.equals(parentName)
                && !(returnedChild && parentName.equals(ancestors.get(node.depth - 1)))) {
            if (node.empty) {
                return false;
            }
            parentDepth = node.depth;
            setLastChild(parentDepth, -1);
            read();
        } else if (node.type == END_ELEMENT && node.localName.equals(parentName) || node.type == NONE) {
            return false;
        } else {
            // Inside the parent: the nearest open ancestor named parentName is taken as the
            // parent, and false is returned when there is none.
            parentDepth = node.depth - 1;
            while (parentDepth >= 0 && !parentName.equals(ancestors.get(parentDepth))) {
                parentDepth--;
            }
            if (parentDepth < 0) {
                return false;
            }
            // A child returned last time that the caller did not move off is skipped whole; if the
            // caller read any node, the serial no longer matches and the reader stays where it is.
            if (node.serial == lastChild(parentDepth)) {
                skip();
            }
        }
        // Reads on until a node directly under the parent whose kind is in flags, or until the
        // parent's end at parentDepth. For <list><item>a</item><item/></list> this gives the first
        // item, then the empty item after skipping the first, then false on the end of list.
        while (node.type != NONE && node.depth > parentDepth) {
            if (node.type != END_ELEMENT && node.depth == parentDepth + 1 && (flags & kindFlag(node.type)) != 0) {
                setLastChild(parentDepth, node.serial);
                return true;
            }
            read();
        }
        return false;
    }

    /**
     * Maps node types to the bits of moveToNext's flags; kinds not named there get 16.
     */
    private static int kindFlag(int type) {
        switch (type) {
            case ELEMENT:
                return 1;
            case TEXT:
            case CDATA:
            case WHITESPACE:
            case SIGNIFICANT_WHITESPACE:
                return 2;
            case COMMENT:
                return 4;
            case PROCESSING_INSTRUCTION:
                return 8;
            default:
                return 16;
        }
    }

    /** The serial of the child last returned from the walk of the element at this depth, or -1. */
    private long lastChild(int parentDepth) {
        // Depths never set, or reset on entering a parent, give -1, which no serial equals.
        return parentDepth >= 0 && parentDepth < lastChildren.size() ? lastChildren.get(parentDepth) : -1;
    }

    private void setLastChild(int parentDepth, long childSerial) {
        // The list is padded with -1 entries up to the depth being set.
        while (lastChildren.size() <= parentDepth) {
            lastChildren.add(-1L);
        }
        lastChildren.set(parentDepth, childSerial);
    }

    /**
     * One element's namespace declarations, prefix to URI with "" for the default, linked to the
     * enclosing element's scope; space holds its xml:space value or null.
     */
    private static final class Scope {
        final Scope parent;
        final Map<String, String> declared;
        String space;

        Scope(Scope parent, Map<String, String> declared) {
            this.parent = parent;
            this.declared = declared;
        }
    }

    /** One node of the document, or one attribute. */
    private static final class XmlNode {
        /**
         * Shared sentinel for no node. Its depth of -1 keeps it out of nextChild's child checks,
         * and its null scope makes lookupNamespace give null.
         */
        static final XmlNode NONE_NODE = new XmlNode(NONE, -1, "", "", "", "");
        final int type;
        final int depth;
        final String localName;
        final String namespaceURI;
        final String prefix;
        final String value;
        /**
         * empty marks an element with no content; namespaceDeclaration marks an attribute made
         * from an xmlns declaration.
         */
        boolean empty;
        boolean namespaceDeclaration;
        List<XmlNode> attributes = new ArrayList<>();
        Scope scope;
        /**
         * Zero until read stamps it; attributes never get one.
         */
        long serial;

        XmlNode(int type, int depth, String localName, String namespaceURI, String prefix, String value) {
            this.type = type;
            this.depth = depth;
            this.localName = localName;
            this.namespaceURI = namespaceURI;
            this.prefix = prefix;
            this.value = value;
        }
    }
}
