/*
 * Wraps the JDK XML APIs for the rest of the code. It builds stream readers and writers over
 * InputSource and loads DOM documents through a builder from newFactory, optionally removing
 * white-space-only text. It also saves and serializes through a Transformer, selects nodes with
 * XPath from the shared XPathFactoryProvider factory, and numbers DOM nodes as an XPath navigator
 * does. Both parse overloads share newBuilder and removeWhitespace, while isSpacePreserved serves
 * both navigatorKind and removeWhitespace.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates the XML readers and writers over streams, and loads, queries and saves DOM documents.
 */
public final class XmlReaderFactory {
    private XmlReaderFactory() {
    }

    /**
     * A writer of markup to the stream in the encoding.
     */
    public static XmlStreamWriter create(InputSource stream, Encodings encoding) {
        return new XmlStreamWriter(stream, encoding);
    }

    /**
     * A pull reader over the stream; it starts on the first element.
     */
    public static InternalXmlReader createReader(InputSource stream) {
        // Any exception other than IllegalStateException is rewrapped as IllegalStateException
        // with the same message and the original as cause, so callers meet only unchecked
        // exceptions; an IllegalStateException passes through as it is.
        try {
            return new InternalXmlReader(stream);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Loads a namespace-aware document from the stream. Without preserveWhitespace, text nodes of
     * white space only are dropped, except where xml:space="preserve" is in force.
     */
    public static Document parse(InputSource stream, boolean preserveWhitespace) throws Exception {
        // The parser reads a byte stream here, so it takes the encoding from the markup itself.
        Document document = newBuilder().parse(InputSource.toInputStream(stream));
        // Stripping runs after parsing, over the whole tree, so xml:space is read from the loaded
        // attributes.
        if (!preserveWhitespace)
            removeWhitespace(document);
        return document;
    }

    /**
     * Loads a namespace-aware document from the markup in text.
     */
    public static Document parse(String text, boolean preserveWhitespace) throws Exception {
        // The text goes through a character reader, so an encoding named in its XML declaration
        // plays no part in decoding.
        Document document = newBuilder().parse(new org.xml.sax.InputSource(new StringReader(text)));
        if (!preserveWhitespace)
            removeWhitespace(document);
        return document;
    }

    /**
     * Writes the node, with all it holds, to the stream as UTF-8 markup with an XML declaration.
     */
    public static void save(Node node, InputSource stream) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Because the declaration is not omitted, the transform writes it naming UTF-8, and that
        // is also the encoding of the bytes written.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(node), new StreamResult(InputSource.toOutputStream(stream)));
        // Flushing after the transform makes sure buffered bytes reach the stream before the
        // caller goes on.
        stream.flush();
    }

    /**
     * The markup of the document without an XML declaration.
     */
    public static String serialize(Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * The nodes the expression selects from the context node. namespaces maps the prefixes the
     * expression uses to their namespace URIs; it may be null.
     */
    public static ArrayList<Node> selectNodes(Node context, String xPath, final Map<String, String> namespaces) throws Exception {
        // A new XPath is made for each call from the shared factory, so the namespace context set
        // below affects only this query.
        XPath evaluator = XPathFactoryProvider.getXPathFactory().newXPath();
        if (namespaces != null) {
            evaluator.setNamespaceContext(new NamespaceContext() {
                @Override
                public String getNamespaceURI(String prefix) {
                    String uri = namespaces.get(prefix);
                    // An unknown prefix maps to the empty namespace URI, never to null.
                    return uri != null ? uri : XMLConstants.NULL_NS_URI;
                }

                @Override
                public String getPrefix(String namespaceUri) {
                    // When several prefixes share a URI, the first one in the map's iteration
                    // order is returned.
                    for (Map.Entry<String, String> entry : namespaces.entrySet()) {
                        if (entry.getValue().equals(namespaceUri))
                            return entry.getKey();
                    }
                    return null;
                }

                @Override
                public Iterator<String> getPrefixes(String namespaceUri) {
                    String prefix = getPrefix(namespaceUri);
                    return prefix == null ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
                }
            });
        }
        NodeList list = (NodeList) evaluator.evaluate(xPath, context, XPathConstants.NODESET);
        // The node set is copied, in the order the NodeList gives it, into an ArrayList sized to
        // its length.
        ArrayList<Node> result = new ArrayList<Node>(list.getLength());
        for (int i = 0; i < list.getLength(); i++)
            result.add(list.item(i));
        return result;
    }

    /**
     * Whether the node is of the kind, counted as an XPath navigator counts them: 0 document, 1
     * element, 2 attribute, 3 namespace declaration, 4 text, 5 significant white space (white space
     * only, where xml:space="preserve" is in force), 6 white space only, 7 processing instruction,
     * 8 comment.
     */
    public static boolean isNodeType(Node node, int kind) {
        // A null node is of no kind; node types that navigatorKind does not number get -1, so no
        // kind from 0 to 8 matches them.
        return node != null && navigatorKind(node) == kind;
    }

    /**
     * The document with the document type declaration. A DOM document cannot take a declaration
     * once made, so a new document is made with it and the content of the old one is moved over.
     */
    public static Document attachDoctype(DoctypeInfo info, Document document) {
        DOMImplementation implementation = document.getImplementation();
        DocumentType doctype = implementation.createDocumentType(info.getName(), null, info.getSystemId());
        // The new document is made without a root element, so the old document's children, its
        // root included, can be imported in order.
        Document result = implementation.createDocument(null, null, doctype);
        for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling()) {
            // The old declaration is skipped because a document holds only one; every other child
            // is deep-copied, and the old document is left unchanged.
            if (child.getNodeType() != Node.DOCUMENT_TYPE_NODE)
                result.appendChild(result.importNode(child, true));
        }
        return result;
    }

    private static int navigatorKind(Node node) {
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
            return 0;
        case Node.ELEMENT_NODE:
            return 1;
        case Node.ATTRIBUTE_NODE:
            String name = node.getNodeName();
            // DOM models namespace declarations as attributes, so they are told apart here by the
            // name xmlns or the prefix xmlns:.
            return "xmlns".equals(name) || name.startsWith("xmlns:") ? 3 : 2;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            if (!isWhitespace(node.getNodeValue()))
                return 4;
            // White-space-only text or CDATA counts as 5 under xml:space="preserve" and as 6
            // otherwise; an empty text node counts as white space.
            return isSpacePreserved(node.getParentNode()) ? 5 : 6;
        case Node.PROCESSING_INSTRUCTION_NODE:
            return 7;
        case Node.COMMENT_NODE:
            return 8;
        default:
            return -1;
        }
    }

    private static boolean isWhitespace(String text) {
        // Only space, tab, carriage return and line feed count as white space, and an empty string
        // returns true.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
                return false;
        }
        return true;
    }

    /**
     * The nearest xml:space attribute on the element or its ancestors decides.
     */
    private static boolean isSpacePreserved(Node node) {
        // Walks up from the element through its ancestors and stops at the first non-element, such
        // as the document, so it returns false when no element on the way sets xml:space.
        for (; node != null && node.getNodeType() == Node.ELEMENT_NODE; node = node.getParentNode()) {
            String space = ((Element) node).getAttributeNS(XMLConstants.XML_NS_URI, "space");
            // An absent attribute reads as an empty string and the search goes on; any value other
            // than preserve, such as default, ends the search with false.
            if (space.length() > 0)
                return "preserve".equals(space);
        }
        return false;
    }

    private static void removeWhitespace(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            // The next sibling is read before a possible removal, because a removed child no
            // longer leads to its former sibling.
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && isWhitespace(child.getNodeValue())) {
                // Preservation is decided from the parent element and its ancestors, so white
                // space under an element where xml:space="preserve" is in force is kept; CDATA
                // sections are never stripped, since only TEXT_NODE is tested.
                if (!isSpacePreserved(node))
                    node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                removeWhitespace(child);
            }
            child = next;
        }
    }

    private static DocumentBuilder newBuilder() throws Exception {
        DocumentBuilderFactory factory = newFactory();
        // Entity references stay as EntityReference nodes instead of being replaced by their text,
        // and navigatorKind numbers those nodes -1.
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }

    /**
     * A namespace-aware factory of DOM builders that load no external DTD or entities.
     */
    static DocumentBuilderFactory newFactory() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives nodes namespace URIs, which the getAttributeNS lookup in
        // isSpacePreserved relies on.
        factory.setNamespaceAware(true);
        // Turns off loading of external DTDs, and the next two lines turn off external general and
        // parameter entities; setFeature throws if the factory does not support one of them.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory;
    }
}
