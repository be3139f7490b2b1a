/*
 * Normalizes whitespace in an ODF text fragment: control whitespace becomes spaces, space runs
 * collapse to one, and the result is wrapped in a namespaced p element and parsed. A recursive
 * walk splits edge spaces of matching nodes into separate single-space nodes and records them,
 * space-like elements and other matching nodes in document order in textNodes; trimSpaceNodes then
 * blanks recorded entries at both ends and repeats before the document is serialized back.
 */
package tika.words;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexPattern;
import tika.words.internal.XmlConverter;

final class WhitespaceNormalizer {
   private ArrayList<Node> textNodes;

   private WhitespaceNormalizer() {
   }

   public static String normalize(String text) throws Exception {
      // Empty input skips parsing and returns the bare wrapper string, not serialized output.
      if (text.length() == 0) {
         return wrapInParagraph(text);
      } else {
         WhitespaceNormalizer normalizer;
         return (normalizer = new WhitespaceNormalizer()).normalizeDocument(text);
      }
   }

   private String normalizeDocument(String text) throws Exception {
      this.textNodes = new ArrayList<>();
      Document document = XmlConverter.parse(wrapInParagraph(text), true);
      this.normalizeNodes(document.getFirstChild().getChildNodes());
      this.trimSpaceNodes();
      return XmlConverter.serialize(document);
   }

   private void trimSpaceNodes() {
      Node node;
      int i;
      // Blanks the run of entries matching isNodeType 6 at the start, stopping at the first other
      // entry.
      for(i = 0; i < this.textNodes.size() && XmlConverter.isNodeType((node = this.textNodes.get(i)), 6); ++i) {
         node.setNodeValue("");
      }

      // Same from the end; i starts at 1 and stays below the size, so index 0 is never examined
      // here.
      for(i = 1; i < this.textNodes.size() && XmlConverter.isNodeType((node = this.textNodes.get(this.textNodes.size() - i)), 6); ++i) {
         node.setNodeValue("");
      }

      // Each entry matching type 6 that directly follows another such entry is blanked, so a run
      // keeps only its first member.
      for(i = 1; i < this.textNodes.size(); ++i) {
         Node node1 = this.textNodes.get(i);
         Node node2 = this.textNodes.get(i - 1);
         if (XmlConverter.isNodeType(node1, 6) && XmlConverter.isNodeType(node2, 6)) {
            node1.setNodeValue("");
         }
      }

   }

   private void normalizeNodes(NodeList list) {
      for(int i = 0; i < list.getLength(); ++i) {
         Node node;
         // The live NodeList shifts when a node is inserted, so the ++i after each insertion keeps
         // i on the current node in the leading case and past the new node in the trailing case.
         if (XmlConverter.isNodeType((node = list.item(i)), 4)) {
            if (node.getTextContent().startsWith(" ")) {
               Text text = node.getOwnerDocument().createTextNode(" ");
               // Leading spaces are stripped and replaced by one separate space node before this
               // one, recorded ahead of the node to keep document order.
               node.setTextContent(MessageFormatter.stripLeading(node.getTextContent(), ' '));
               node.getParentNode().insertBefore(text, node);
               ++i;
               CollectionUtil.add(this.textNodes, text);
            }

            CollectionUtil.add(this.textNodes, node);
            if (node.getTextContent().endsWith(" ")) {
               Text text = node.getOwnerDocument().createTextNode(" ");
               node.setTextContent(MessageFormatter.stripTrailing(node.getTextContent(), ' '));
               node.getParentNode().insertBefore(text, node.getNextSibling());
               ++i;
               CollectionUtil.add(this.textNodes, text);
            }
         }

         if (XmlConverter.isNodeType(node, 1)) {
            if (isSpaceElement(node.getNodeName())) {
               CollectionUtil.add(this.textNodes, node);
            }

            // Elements whose names start with draw, dr3d, svg or office:annotation are not walked,
            // so text inside them keeps its spacing.
            if (node.hasChildNodes() && shouldRecurse(node.getNodeName())) {
               this.normalizeNodes(node.getChildNodes());
            }
         }

         if (XmlConverter.isNodeType(node, 6)) {
            CollectionUtil.add(this.textNodes, node);
         }
      }

   }

   private static String wrapInParagraph(String text) {
      String result;
      // Carriage returns, newlines and tabs each become a space first, then runs of two or more
      // spaces collapse to one, e.g. a tab between two spaces becomes a single space.
      if ((result = MessageFormatter.replace(MessageFormatter.replace(MessageFormatter.replace(text, '\r', ' '), '\n', ' '), '\t', ' ')).contains(" ")) {
         RegexPattern pattern;
         result = (pattern = new RegexPattern(" {2,}", 0)).replaceAll(result, " ");
      }

      StringBuilder builder;
      CollectionUtil.append((builder = new StringBuilder()), "<p ");
      CollectionUtil.append(builder, "xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" ");
      CollectionUtil.append(builder, "xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\" ");
      CollectionUtil.append(builder, "xmlns:xlink=\"http://www.w3.org/1999/xlink\" ");
      CollectionUtil.append(builder, "xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" ");
      CollectionUtil.append(builder, ">");
      CollectionUtil.append(builder, result);
      CollectionUtil.append(builder, "</p>");
      return builder.toString();
   }

   private static boolean shouldRecurse(String name) {
      return !name.startsWith("draw") && !name.startsWith("dr3d") && !name.startsWith("svg") && !name.startsWith("office:annotation");
   }

   private static boolean isSpaceElement(String name) {
      if (!"text:line-break".equals(name) && !"text:s".equals(name) && !"text:tab".equals(name)) {
          return false;
      } else {
          return true;
      }
   }
}
