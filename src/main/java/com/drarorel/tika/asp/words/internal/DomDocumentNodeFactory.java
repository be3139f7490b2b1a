/*
 * Builds wrapped W3C DOM nodes for one Document: each create method asks the current document for
 * the node and wraps it in DomNode or DomElement. The document field can be replaced by
 * createDoctype, and every later create call uses the replacement. Attribute creators set the
 * value right after creation, and the prefixed variant joins prefix and local name before
 * delegating.
 */
package com.drarorel.tika.asp.words.internal;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

final class DomDocumentNodeFactory extends DomNode implements XmlFactory {

	public DomDocumentNodeFactory(Document doc) {
		super(doc);
		document = doc;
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
	public final XmlNode createCData(String text) {
		return new DomNode(document.createCDATASection(text));
	}

	@Override
	public final XmlNode createRawText(String text) {
		// Raw text and text values produce the same plain DOM text node as createText.
		return new DomNode(document.createTextNode(text));
	}

	@Override
	public final XmlNode createTextValue(String text) {
		return new DomNode(document.createTextNode(text));
	}

	@Override
	public final XmlNode createDoctype(String name, String systemId, String internalSubset) {
		DoctypeInfo info = new DoctypeInfo(name, systemId, internalSubset);
		// The doctype is attached through XmlReaderFactory, which returns the document to use from
		// now on; the inherited node field is repointed so this wrapper stands for that document
		// too.
		document = XmlReaderFactory.attachDoctype(info, document);
		node = document;
		return new DoctypeDeclarationNode(info);
	}

	@Override
	public final XmlNode getDoctypeNode() {
		// The returned DoctypeNode wraps whatever getDoctype gives, which the DOM API allows to be
		// null when the document has no doctype.
		DocumentType docType = document.getDoctype();
		return new DoctypeNode(docType);
	}

	@Override
	public final XmlNode createProcessingInstruction(String name, String data) {
		return new DomNode(document.createProcessingInstruction(name, data));
	}

	@Override
	public final XmlContainerNode createChildContainer(String name) {
		return new DomElement(document.createElement(name));
	}

	@Override
	public final XmlContainerNode createElementNs(String name, String namespaceUri) {
		return new DomElement(document.createElementNS(namespaceUri, name));
	}

	@Override
	public final XmlNode createAttribute(String name, String value) {
		DomNode attr = new DomNode(document.createAttribute(name));
		attr.setValue(value);
		return attr;
	}

	@Override
	public final XmlNode createAttributeNs(String name, String namespaceUri, String value) {
		DomNode attr = new DomNode(document.createAttributeNS(namespaceUri, name));
		attr.setValue(value);
		return attr;
	}

	@Override
	public final XmlNode createAttributeWithPrefix(String prefix, String localName, String namespaceUri, String value) {
		// An empty or null prefix uses the local name alone; otherwise prefix "xml" with local
		// name "lang" becomes the qualified name "xml:lang".
		if (MessageFormatter.isNullOrEmpty(prefix))
			return createAttributeNs(localName, namespaceUri, value);
		else
			return createAttributeNs(MessageFormatter.format("{0}:{1}", prefix, localName), namespaceUri, value);
	}

	@Override
	public final XmlContainerNode createRootContainer() {
		// Returns null, not an empty wrapper, while the document has no root element.
		return document.getDocumentElement() == null ? null : new DomElement(document.getDocumentElement());
	}

	private Document document;
}
