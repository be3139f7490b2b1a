/*
 * Re-serializes XML input as canonical XML. apply reads the input with InternalXmlReader and walks
 * the nodes recursively through writeNode, which dispatches on node type to writers for elements,
 * text, character data, instructions and entity references. Each element passes its in-scope
 * namespace declarations down to its children, so a child drops any redeclaration equal to an
 * inherited one. The field lastNodeType changes only when a node was processed, and it decides
 * whether a newline goes before the next node.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DefaultCharsetWrapper;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.XmlWriter;
import java.util.ArrayList;
import java.util.Collections;

final class C14nXmlWriter extends Transform {
    /**
     * Loads nothing, so the only configuration is whatever setDefaultNamespace has set.
     */
    @Override
    protected final void readFrom(InternalXmlReader source) {
    }
   @Override
   final ByteBuffer2 apply(InputSource source) throws Exception {
        ByteBuffer2 result = new ByteBuffer2();
        // Empty input returns an empty buffer without opening a reader or writer.
        if (source.length() == 0) {
            return result;
        }
        XmlWriter writer = new XmlWriter(result, new DefaultCharsetWrapper(false), false);
        InternalXmlReader reader = new InternalXmlReader(source, false);
        String rootName = reader.getLocalName();
        // Each top-level node is written with a null namespace list. Unlike an empty list, null
        // marks the outermost elements, which are the only ones that can receive defaultNamespace.
        while (reader.moveToNext(rootName, 31)) {
            this.writeNode(reader, writer, null);
        }
        // Flushes the writer so that all output reaches result before it is returned.
        writer.flush();
        return result;
    }
   @Override
   final void writeTo(XmlWriter writer) {
        // Emits a Transform element whose Algorithm attribute names canonical XML, so this
        // transform can be described in serialized form.
        writer.writeStartElement("Transform");
        writer.writeAttribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        writer.closeElementNamed("Transform");
    }
   /**
    * Namespace added as an xmlns declaration on each outermost element, unless containsAttribute
    * finds it among that element's declarations; null turns this off.
    */
   final void setDefaultNamespace(String defaultNamespace) {
        this.defaultNamespace = defaultNamespace;
    }
    /**
     * Dispatches on the reader's node type code. Codes with no case write nothing but still count
     * as processed, and element and instruction nodes always count as processed. The other writers
     * report whether they produced output.
     */
    private boolean writeNode(InternalXmlReader reader, XmlWriter writer, ArrayList<XmlAttribute> declaredNamespaces) {
        boolean processed = true;
        int nodeType = reader.getNodeType();
        switch (nodeType) {
            case 1: {
                this.writeElement(reader, writer, declaredNamespaces);
                break;
            }
            case 9: {
                processed = this.writeDocument(reader, writer, declaredNamespaces);
                break;
            }
            case 12: {
                processed = this.writeText(reader, writer);
                break;
            }
            case 4: {
                processed = C14nXmlWriter.writeCData(reader, writer);
                break;
            }
            case 3: {
                this.writeProcessingInstruction(reader, writer);
                break;
            }
            case 6: 
            case 24: {
                processed = this.writeEntityReference(reader, writer);
                break;
            }
        }
        // lastNodeType changes only on processed nodes, so an empty text node does not affect the
        // newline decision for the node after it.
        if (processed) {
            this.lastNodeType = nodeType;
        }
        return processed;
    }
    /**
     * Writes the start tag and attributes, then writes the children and closes with
     * closeEmptyNamed. Children receive this element's surviving declarations followed by the
     * inherited ones, so deeper descendants also drop redeclarations.
     */
    private void writeElement(InternalXmlReader reader, XmlWriter writer, ArrayList<XmlAttribute> inheritedNamespaces) {
        reader.getNodeType();
        if (this.lastNodeType == 3) {
            writer.writeRawString("\n");
        }
         String qname= reader.getName();
        writer.writeStartElement(qname);
         String rootName= reader.getLocalName();
        ArrayList<XmlAttribute> attrSelfNamespaces = this.writeElementAttributes(reader, writer, inheritedNamespaces);
        // For an outermost element the inherited list is null, so its children receive only its
        // own declarations. That list is never null, so no descendant gets defaultNamespace.
        if (inheritedNamespaces != null) {
            NodeUtils.addAll(attrSelfNamespaces, inheritedNamespaces);
        }
        while (reader.moveToNext(rootName, 31)) {
            this.writeNode(reader, writer, attrSelfNamespaces);
        }
        writer.closeEmptyNamed(qname);
    }
    /**
     * Splits the attributes into namespace declarations and ordinary attributes, then drops
     * declarations already in scope. Each group is sorted with AttributeComparator, declarations
     * are written first, and the method returns the declarations it wrote.
     */
    private ArrayList<XmlAttribute> writeElementAttributes(InternalXmlReader reader, XmlWriter elementWriter, ArrayList<XmlAttribute> inheritedNamespaces) {
        ArrayList<XmlAttribute> ns = new ArrayList<XmlAttribute>();
        ArrayList<XmlAttribute> attrs = new ArrayList<XmlAttribute>();
        XmlAttribute defaultNs = null;
        while (reader.moveToNextAttribute(false)) {
            XmlAttribute a = new XmlAttribute(reader);
            if (a.isNamespace()) {
                // A declaration with a null or empty value is held aside, keeping only the last
                // such one. It is written only if no other declaration survives the removal of
                // redundant ones.
                if (MessageFormatter.isNullOrEmpty(a.getValue())) {
                    defaultNs = a;
                    continue;
                }
                NodeUtils.add(ns, a);
                continue;
            }
            NodeUtils.add(attrs, a);
        }
        // Only the outermost element gets the configured default namespace
        if (this.defaultNamespace != null && inheritedNamespaces == null) {
            XmlAttribute a = new XmlAttribute("xmlns", this.defaultNamespace);
            if (!a.containsAttribute(ns)) {
                NodeUtils.add(ns, a);
            }
        }
        C14nXmlWriter.removeRedundantNamespaces(ns, inheritedNamespaces);
        if (defaultNs != null && ns.size() == 0) {
            NodeUtils.add(ns, defaultNs);
        }
        AttributeComparator comparator = new AttributeComparator();
        Collections.sort(ns, comparator);
        C14nXmlWriter.writeAttributeList(ns, elementWriter);
        Collections.sort(attrs, comparator);
        C14nXmlWriter.writeAttributeList(attrs, elementWriter);
        return ns;
    }
    /**
     * Writes the value through writeString as escaped text with CRLF folded to LF; an empty value
     * returns false.
     */
    private static boolean writeCData(InternalXmlReader reader, XmlWriter writer) {
        reader.getNodeType();
        return C14nXmlWriter.writeString(writer, reader.getValue());
    }
    private boolean writeEntityReference(InternalXmlReader reader, XmlWriter writer) {
        if (reader.getNodeType() != 6) {
            reader.getNodeType();
        }
        // Entity references at the top level are skipped
        if (reader.getDepth() == 0) {
            // Returning false leaves lastNodeType unchanged.
            return false;
        }
        if (this.lastNodeType == 3) {
            writer.writeRawString("\n");
        }
        return C14nXmlWriter.writeString(writer, reader.getValue());
    }
       /**
        * A newline precedes the instruction unless the last processed node had type code 7. When
        * StringUtil2.isNotEmpty rejects the escaped data, only <?target?> is written raw.
        */
       private void writeProcessingInstruction(InternalXmlReader reader, XmlWriter writer) {
        String text;
        reader.getNodeType();
        if (this.lastNodeType != 7) {
            writer.writeRawString("\n");
        }
        if (StringUtil2.isNotEmpty(text = C14nXmlWriter.escapeText(reader.getValue()))) {
            writer.writeProcessingInstruction(reader.getLocalName(), text);
        } else {
            writer.writeRawString(MessageFormatter.format("<?{0}?>", reader.getLocalName()));
        }
    }
    /**
     * Escapes the value and writes it raw. An empty result writes nothing and returns false, so
     * lastNodeType keeps its previous value.
     */
    private boolean writeText(InternalXmlReader reader, XmlWriter writer) {
        reader.getNodeType();
        String value = C14nXmlWriter.escapeText(reader.getValue());
        if (value.length() > 0) {
            if (this.lastNodeType == 3) {
                writer.writeRawString("\n");
            }
            writer.writeRawString(value);
            return true;
        }
        return false;
    }
    /**
     * A non-null node value is copied verbatim; otherwise each child is written in turn with the
     * same namespace list.
     */
    private boolean writeDocument(InternalXmlReader reader, XmlWriter writer, ArrayList<XmlAttribute> namespaces) {
        boolean doctypeEmpty = true;
        reader.getNodeType();
        String value = reader.getValue();
        if (value != null) {
            writer.writeRawString(value);
            return true;
        }
        String rootName = reader.getLocalName();
        while (reader.moveToNext(rootName, 31)) {
            if (!this.writeNode(reader, writer, namespaces)) continue;
            doctypeEmpty = false;
        }
        return doctypeEmpty;
    }
    /**
     * Folds CRLF to LF before escaping, so "a\r\nb" is written as "a\nb". Returns whether any
     * escaped text remained.
     */
    private static boolean writeString(XmlWriter writer, String str) {
        str = str.replace("\r\n", "\n");
        str = writer.escapeXmlChars(str);
        writer.writeText(str);
        if (str.length() > 0) {
            return true;
        }
        return false;
    }
    // Escapes markup characters and drops the CR of each CRLF pair
    private static String escapeText(String value) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length(); ++i) {
            switch (value.charAt(i)) {
                case '\r': {
                    // "a\r\nb" yields "a\nb", while a lone "\r" or one at the end of the string is
                    // kept. Quote characters are never escaped.
                    if (i + 1 != value.length() && value.charAt(i + 1) == '\n') break;
                    result.append('\r');
                    break;
                }
                case '&': {
                    NodeUtils.appendString(result, "&amp;");
                    break;
                }
                case '<': {
                    NodeUtils.appendString(result, "&lt;");
                    break;
                }
                case '>': {
                    NodeUtils.appendString(result, "&gt;");
                    break;
                }
                default: {
                    result.append(value.charAt(i));
                }
            }
        }
        return result.toString();
    }
    /**
     * Removes every declaration that isEqualTo some inherited one and stops early once the list is
     * empty. A null inherited list leaves the declarations untouched.
     */
    private static void removeRedundantNamespaces(ArrayList<XmlAttribute> namespaces, ArrayList<XmlAttribute> inheritedNamespaces) {
        if (inheritedNamespaces == null) {
            return;
        }
        for (XmlAttribute inheritedNs : inheritedNamespaces) {
            C14nXmlWriter.removeMatchingNamespaces(inheritedNs, namespaces);
            if (namespaces.size() == 0) break;
        }
    }
    private static void removeMatchingNamespaces(XmlAttribute inheritedNs, ArrayList<XmlAttribute> namespaces) {
        inheritedNs.isNamespace();
        // Iterates backwards so that removing index i does not shift entries not yet visited.
        for (int i = namespaces.size() - 1; i >= 0; --i) {
            XmlAttribute ns = namespaces.get(i);
            if (!ns.isEqualTo(inheritedNs)) continue;
            namespaces.remove(i);
        }
    }
    private static void writeAttributeList(ArrayList<XmlAttribute> attrs, XmlWriter writer) {
        for (XmlAttribute a : attrs) {
            writer.writeAttribute(a.getName(), a.getValue());
        }
    }
   /**
    * Type code of the last processed node. It starts at 7, so an instruction at the very start of
    * output gets no leading newline.
    */
   private int lastNodeType = 7;
    private String defaultNamespace;
}
