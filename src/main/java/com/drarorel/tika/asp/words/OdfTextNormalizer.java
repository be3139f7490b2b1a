/*
 * Turns a text fragment into a one-paragraph XML string with even whitespace. Line breaks and tabs
 * become spaces and runs of spaces shrink to one before the text is wrapped in a p element and
 * parsed. processNodes then splits a leading or trailing space off each type-4 node into its own
 * node, and records those, the line-break, s and tab elements and type-6 nodes in document order.
 * trimBoundarySpaces blanks type-6 entries at both ends of that list and each one directly after
 * another, and the tree is serialized back.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.XmlReaderFactory;

final class OdfTextNormalizer {
	private ArrayList<Node> nodes;

	public static String normalize(String text) throws Exception {
		// Empty input skips parsing and returns the bare wrapped paragraph; any other text gets a
		// fresh instance, so the nodes list is never shared between calls.
		return text.length() == 0 ? wrapAsParagraph(text) : new OdfTextNormalizer().normalizeDocument(text);
	}

	private String normalizeDocument(String text) throws Exception {
		nodes = new ArrayList<Node>();
		org.w3c.dom.Document doc = XmlReaderFactory.parse(wrapAsParagraph(text), true);
		// The first child is the wrapping p element; only its subtree is walked.
		processNodes(doc.getFirstChild().getChildNodes());
		trimBoundarySpaces();
		return XmlReaderFactory.serialize(doc);
	}

	private void trimBoundarySpaces() {
		for (int i = 0; i < nodes.size(); ++i) {
			Node n = nodes.get(i);
			if (XmlReaderFactory.isNodeType(n, 6))
				n.setNodeValue("");
			else
				break;
		}
		// Counting i from 1 walks indices size-1 down to 1; index 0 was already handled by the
		// first loop.
		for (int i = 1; i < nodes.size(); ++i) {
			Node n = nodes.get(nodes.size() - i);
			if (XmlReaderFactory.isNodeType(n, 6))
				n.setNodeValue("");
			else
				break;
		}
		// Blanking keeps the node type, so in a run of three type-6 entries the second and third
		// both meet a type-6 predecessor and are cleared, leaving only the first.
		for (int i = 1; i < nodes.size(); ++i) {
			Node prev = nodes.get(i - 1);
			Node curr = nodes.get(i);
			if (XmlReaderFactory.isNodeType(prev, 6) && XmlReaderFactory.isNodeType(curr, 6)) {
				curr.setNodeValue("");
			}
		}
	}

	private void processNodes(NodeList children) {
		for (int i = 0; i < children.getLength(); ++i) {
			Node child;

			// if a text node starts with spaces, we extract a one space text node
			if (XmlReaderFactory.isNodeType(child = children.item(i), 4)) {
				if (child.getTextContent().startsWith(" ")) {
					Text extract = child.getOwnerDocument().createTextNode(" ");
					child.setTextContent(MessageFormatter.trimStart(child.getTextContent(), ' '));
					child.getParentNode().insertBefore(extract, child);
					// Inserting before the child moves it one place later in the live child list,
					// so i is raised to keep pointing at it.
					i++;
					NodeUtils.addNode(nodes, extract);
				}
				NodeUtils.addNode(nodes, child);

				if (child.getTextContent().endsWith(" ")) {
					Text extract = child.getOwnerDocument().createTextNode(" ");
					child.setTextContent(MessageFormatter.trimEnd(child.getTextContent(), ' '));
					child.getParentNode().insertBefore(extract, child.getNextSibling());
					// Skips the space node just inserted after the child so the loop does not
					// visit it as a sibling.
					i++;
					NodeUtils.addNode(nodes, extract);
				}
			}

			// check if is a element 'text:line-break', 'text:s' or 'text:tab'
			if (XmlReaderFactory.isNodeType(child, Node.ELEMENT_NODE)) {
				if (isWhitespaceElement(child.getNodeName()))
					NodeUtils.addNode(nodes, child);
				// Drawing, 3D, SVG and annotation elements are not descended into, so text inside
				// them is neither split nor recorded.
				if (child.hasChildNodes() && shouldDescend(child.getNodeName()))
					processNodes(child.getChildNodes());
			}

			if (XmlReaderFactory.isNodeType(child, 6))
				NodeUtils.addNode(nodes, child);
		}
	}

	private static String wrapAsParagraph(String text) {
		String clean = MessageFormatter.replace(text, '\r', ' ');
		clean = MessageFormatter.replace(clean, '\n', ' ');
		clean = MessageFormatter.replace(clean, '\t', ' ');
		// Example: "a\r\n\tb" first becomes "a   b" and then "a b".
		if (clean.contains(" ")) {
			RegexPattern pa = new RegexPattern(" {2,}", 0);
			clean = pa.replace(clean, " ");
		}
		StringBuilder p = new StringBuilder();
		NodeUtils.append(p, "<p ");
		NodeUtils.append(p, "xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" ");
		NodeUtils.append(p, "xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\" ");
		NodeUtils.append(p, "xmlns:xlink=\"http://www.w3.org/1999/xlink\" ");
		NodeUtils.append(p, "xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" ");
		NodeUtils.append(p, ">");
		// The text goes in unescaped, so it must already be well-formed content for the declared
		// prefixes.
		NodeUtils.append(p, clean);
		NodeUtils.append(p, "</p>");
		return p.toString();
	}

	private static boolean shouldDescend(String tag) {
		return !(tag.startsWith("draw") || tag.startsWith("dr3d") || tag.startsWith("svg")
				|| tag.startsWith("office:annotation"));
	}

	private static boolean isWhitespaceElement(String tag) {
        return "text:line-break".equals(tag) || "text:s".equals(tag) || "text:tab".equals(tag);
    }

	private OdfTextNormalizer() {
	}

}
