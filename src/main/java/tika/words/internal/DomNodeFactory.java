/*
 * Builds wrapped nodes for one org.w3c.dom.Document. Each create method asks the current document
 * for a node and wraps it in DomNode, or in DomElement for elements. Adding a doctype replaces the
 * document, so nodes made afterwards come from the new one.
 */
package tika.words.internal;

import org.w3c.dom.Document;

final class DomNodeFactory extends DomNode implements NodeFactory {
    /**
     * Not final because appendDoctype swaps in the document returned by
     * XmlConverter.attachDoctype.
     */
    private Document document;

    public DomNodeFactory(Document document) {
        super(document);
        this.document = document;
    }

    @Override
    public final XmlNode createComment(String text) {
        return new DomNode(document.createComment(text));
    }

    @Override
    public final XmlNode createText(String text) {
        return new DomNode(document.createTextNode(text));
    }

    @Override
    public final XmlNode createCDataSection(String text) {
        return new DomNode(document.createCDATASection(text));
    }

    /**
     * Like createText and createTextCopy, this makes a plain text node; the three differ only in
     * name.
     */
    @Override
    public final XmlNode createTextAlt(String text) {
        return new DomNode(document.createTextNode(text));
    }

    @Override
    public final XmlNode createTextCopy(String text) {
        return new DomNode(document.createTextNode(text));
    }

    @Override
    public final XmlNode appendDoctype(String name, String publicId,
                                       String systemId) {
        DocumentTypeImpl doctype = new DocumentTypeImpl(name,
                publicId, systemId);
        document = XmlConverter.attachDoctype(doctype, document);
        // Keeps the inherited base node pointing at the replaced document, so DomNode methods and
        // the factory methods work on the same tree.
        baseDocument = document;
        return new DeclarationNode(doctype);
    }

    @Override
    public final XmlNode getDoctype() {
        // Wraps whatever the document returns, which in DOM is null when there is no doctype; the
        // wrapper is created either way.
        return new DoctypeNode(document.getDoctype());
    }

    @Override
    public final XmlNode createProcessingInstruction(String target, String data) {
        return new DomNode(document.createProcessingInstruction(target, data));
    }

    @Override
    public final Appender createElement(String name) {
        return new DomElement(document.createElement(name));
    }

    @Override
    public final Appender createElementNs(String name, String namespaceUri) {
        return new DomElement(document.createElementNS(namespaceUri, name));
    }

    @Override
    public final XmlNode createAttribute(String name, String value) {
        DomNode attribute;
        (attribute = new DomNode(document.createAttribute(name))).setValue(value);
        return attribute;
    }

    @Override
    public final XmlNode createAttributeNs(String name, String namespaceUri, String value) {
        DomNode attribute;
        (attribute = new DomNode(document.createAttributeNS(namespaceUri, name))).setValue(value);
        return attribute;
    }

    @Override
    public final XmlNode createPrefixedAttribute(String prefix, String name, String namespaceUri, String value) {
        if (MessageFormatter.isEmpty(prefix)) {
            return createAttributeNs(name, namespaceUri, value);
        }
        // A non-empty prefix becomes part of a qualified name, so prefix "w" with name "val" gives
        // "w:val". An empty prefix keeps the bare name.
        return createAttributeNs(MessageFormatter.format("{0}:{1}", prefix, name), namespaceUri, value);
    }

    @Override
    public final Appender getDocumentElement() {
        // Returns null instead of wrapping a missing root element.
        if (document.getDocumentElement() == null) {
            return null;
        }
        return new DomElement(document.getDocumentElement());
    }
}
