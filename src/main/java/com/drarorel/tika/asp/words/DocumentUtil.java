package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.XmlReaderFactory;
import java.util.ArrayList;
import java.util.Map;

/**
 * Static helpers of Document and the fields that read outside documents.
 */
final class DocumentUtil {
    private DocumentUtil() {
    }

    /**
     * Only fixed-page formats save page by page, so any other options (or none) give null.
     */
    static IPageSavingCallback getPageSavingCallback(SaveOptions options) {
        if (options instanceof FixedPageSaveOptions) {
            return ((FixedPageSaveOptions) options).getPageSavingCallback();
        }
        return null;
    }

    /**
     * The text an INCLUDETEXT \x switch selects from an XML document. The prefixes of the XPath are
     * bound by namespaceMappings, written as XML declarations, e.g. "xmlns:a='urn:a'". The nodes
     * are searched from the document element; the text of every node found is joined in document
     * order, and an XPath that finds nothing gives an empty string.
     */
    static String evaluateXPath(org.w3c.dom.Document document, String xPath, String namespaceMappings) throws Exception {
        Map<String, String> namespaces = XmlMapping.parseNamespaces(namespaceMappings);
        ArrayList<org.w3c.dom.Node> nodes = XmlReaderFactory.selectNodes(document.getDocumentElement(), xPath, namespaces);
        StringBuilder sb = new StringBuilder();
        for (org.w3c.dom.Node node : nodes) {
            sb.append(node.getTextContent());
        }
        return sb.toString();
    }
}
