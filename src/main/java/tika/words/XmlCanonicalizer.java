/*
 * Produces a canonical byte form of an XML stream and writes a Transform element naming the XML
 * C14N algorithm. canonicalize walks the input with an XmlReader, and writeNode dispatches on node
 * type to helpers that write elements, text, CDATA, entity references, processing instructions and
 * nested content to an XmlWriter over a byte buffer. Namespace declarations are passed down the
 * element tree so that a child does not repeat those its ancestors declared, and attributes are
 * written sorted, namespace declarations first. lastNodeType, shared by the helpers, decides where
 * line breaks go around processing instructions.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class XmlCanonicalizer extends Transform2 {
    @Override
    protected final void readFrom(tika.words.internal.XmlReader reader) {
    }

    @Override
    final tika.words.internal.ByteBuffer2 canonicalize(tika.words.internal.OutputSink input) throws Exception {
        tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2();
        // An empty input returns an empty buffer without creating a reader.
        if (input.getLength() == 0) {
            return buffer;
        }
        tika.words.internal.XmlWriter writer = new tika.words.internal.XmlWriter(buffer, new tika.words.internal.WriterSettings(false), false);
        tika.words.internal.XmlReader reader = new tika.words.internal.XmlReader(input, false);
        String localName = reader.getLocalName();
        // Nodes read here get null parent namespaces, which marks them as top level, where
        // writeAttributes may add the default namespace.
        while (reader.readChild(localName, 31)) {
            writeNode(reader, writer, null);
        }
        // Flushing before returning puts all written output into the buffer.
        writer.flush();
        return buffer;
    }

    @Override
    final void writeTo(tika.words.internal.XmlWriter writer) {
        writer.writeStartElement("Transform");
        writer.writeAttribute("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        writer.writeEndElement("Transform");
    }

    /**
     * Set before canonicalize; the value is declared as xmlns on top-level elements that do not
     * already carry it.
     */
    final void setDefaultNamespace(String str) {
        this.defaultNamespace = str;
    }

    /**
     * lastNodeType is updated only when the chosen helper returns true; elements, processing
     * instructions and unhandled types always return true, so skipped empty text does not affect
     * later line breaks.
     */
    private boolean writeNode(tika.words.internal.XmlReader reader, tika.words.internal.XmlWriter writer, ArrayList<XmlAttribute> parentNamespaces) {
        boolean writeTextNode;
        int nodeType = reader.getNodeType();
        switch (nodeType) {
            case 1:
                writeElement(reader, writer, parentNamespaces);
                writeTextNode = true;
                break;
            case 3:
                writeProcessingInstruction(reader, writer);
                writeTextNode = true;
                break;
            case 4:
                writeTextNode = writeCData(reader, writer);
                break;
            case 6:
            case 24:
                writeTextNode = writeEntityRef(reader, writer);
                break;
            case 9:
                writeTextNode = writeChildren(reader, writer, parentNamespaces);
                break;
            case 12:
                writeTextNode = writeTextNode(reader, writer);
                break;
            default:
                writeTextNode = true;
                break;
        }
        if (writeTextNode) {
            this.lastNodeType = nodeType;
        }
        return writeTextNode;
    }

    private void writeElement(tika.words.internal.XmlReader reader, tika.words.internal.XmlWriter writer, ArrayList<XmlAttribute> parentNamespaces) {
        reader.getNodeType();
        // An element right after a processing instruction (lastNodeType 3) starts on a new line.
        if (this.lastNodeType == 3) {
            writer.writeRaw("\n");
        }
        String name = reader.getName();
        writer.writeStartElement(name);
        String localName = reader.getLocalName();
        // namespaces holds this element's own declarations; appending the parent's gives the full
        // in-scope set that the children compare against.
        ArrayList<XmlAttribute> namespaces = writeAttributes(reader, writer, parentNamespaces);
        if (parentNamespaces != null) {
            tika.words.internal.CollectionUtil.addAll(namespaces, parentNamespaces);
        }
        while (reader.readChild(localName, 31)) {
            writeNode(reader, writer, namespaces);
        }
        // The end tag is written in full, so an empty element still gets a separate closing tag.
        writer.writeFullEndElement(name);
    }

    /**
     * Splits the current element's attributes into namespace declarations and ordinary ones,
     * writes both groups sorted, and returns the declarations this element itself writes.
     */
    private ArrayList<XmlAttribute> writeAttributes(tika.words.internal.XmlReader reader, tika.words.internal.XmlWriter writer, ArrayList<XmlAttribute> parentNamespaces) {
        ArrayList<XmlAttribute> namespaces = new ArrayList<>();
        ArrayList<XmlAttribute> attributes = new ArrayList<>();
        XmlAttribute emptyNamespace = null;
        while (reader.moveToNextAttribute(false)) {
            XmlAttribute attribute = new XmlAttribute(reader);
            if (attribute.isNamespace()) {
                // A declaration with an empty value is kept aside and written only if no other
                // namespace declaration remains after duplicates are removed.
                if (!tika.words.internal.MessageFormatter.isNullOrEmpty(attribute.getValue())) {
                    tika.words.internal.CollectionUtil.add(namespaces, attribute);
                } else {
                    emptyNamespace = attribute;
                }
            } else {
                tika.words.internal.CollectionUtil.add(attributes, attribute);
            }
        }
        // Only a top-level element (no parent namespaces) receives the configured default
        // namespace, and only when contains does not find it already in the list.
        if (this.defaultNamespace != null && parentNamespaces == null) {
            XmlAttribute defaultNamespaceAttribute = new XmlAttribute("xmlns", this.defaultNamespace);
            if (!defaultNamespaceAttribute.contains(namespaces)) {
                tika.words.internal.CollectionUtil.add(namespaces, defaultNamespaceAttribute);
            }
        }
        // Declarations already in scope from ancestors are dropped, so each is written only where
        // it first appears.
        removeNamespaceDuplicates(namespaces, parentNamespaces);
        if (emptyNamespace != null && namespaces.size() == 0) {
            tika.words.internal.CollectionUtil.add(namespaces, emptyNamespace);
        }
        // Namespace declarations are written before ordinary attributes, each group ordered by
        // AttributeComparator.
        AttributeComparator attributeComparator = new AttributeComparator();
        Collections.sort(namespaces, attributeComparator);
        writeAttributeList(namespaces, writer);
        Collections.sort(attributes, attributeComparator);
        writeAttributeList(attributes, writer);
        return namespaces;
    }

    private static boolean writeCData(tika.words.internal.XmlReader reader, tika.words.internal.XmlWriter writer) {
        reader.getNodeType();
        // CDATA content goes through writeEscapedText with CRLF turned into LF; the section
        // markers are not written here.
        return writeEscapedText(writer, reader.getValue());
    }

    private boolean writeEntityRef(tika.words.internal.XmlReader reader, tika.words.internal.XmlWriter writer) {
        if (reader.getNodeType() != 6) {
            reader.getNodeType();
        }
        // An entity reference at depth 0 writes nothing and reports no output.
        if (reader.getContext().getDepth() == 0) {
            return false;
        }
        if (this.lastNodeType == 3) {
            writer.writeRaw("\n");
        }
        return writeEscapedText(writer, reader.getValue());
    }

    private void writeProcessingInstruction(tika.words.internal.XmlReader reader, tika.words.internal.XmlWriter writer) {
        reader.getNodeType();
        // A line break comes first unless lastNodeType is 7, its starting value, so an instruction
        // at the very start has none before it.
        if (this.lastNodeType != 7) {
            writer.writeRaw("\n");
        }
        String escapeText = escapeText(reader.getValue());
        // With no data left after escaping, the instruction is written raw as <?name?>, e.g.
        // <?page?>.
        if (tika.words.internal.StringUtil.hasText(escapeText)) {
            writer.writeProcessingInstruction(reader.getLocalName(), escapeText);
        } else {
            writer.writeRaw(tika.words.internal.MessageFormatter.format("<?{0}?>", reader.getLocalName()));
        }
    }

    private boolean writeTextNode(tika.words.internal.XmlReader reader, tika.words.internal.XmlWriter writer) {
        reader.getNodeType();
        String escapeText = escapeText(reader.getValue());
        // Text that escapes to nothing returns false, adding no line break and leaving
        // lastNodeType unchanged.
        if (escapeText.length() <= 0) {
            return false;
        }
        // Text after a processing instruction starts on a new line.
        if (this.lastNodeType == 3) {
            writer.writeRaw("\n");
        }
        writer.writeRaw(escapeText);
        return true;
    }

    /**
     * A node with a value is copied raw and counts as written; otherwise its children are written
     * in turn and the flag returned is true only if none of them returned true.
     */
    private boolean writeChildren(tika.words.internal.XmlReader reader, tika.words.internal.XmlWriter writer, ArrayList<XmlAttribute> parentNamespaces) {
        reader.getNodeType();
        String value = reader.getValue();
        if (value != null) {
            writer.writeRaw(value);
            return true;
        }
        String localName = reader.getLocalName();
        boolean empty = true;
        while (reader.readChild(localName, 31)) {
            if (writeNode(reader, writer, parentNamespaces)) {
                empty = false;
            }
        }
        return empty;
    }

    private static boolean writeEscapedText(tika.words.internal.XmlWriter writer, String str) {
        // CRLF becomes LF before encoding, so "a\r\nb" is written as "a\nb".
        String encoded = writer.encodeText(str.replace("\r\n", "\n"));
        writer.writeEncoded(encoded);
        // Reports output only when the encoded text has at least one character.
        if (encoded.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Escapes &, < and > and drops a CR that directly precedes LF; quotes are left as they are.
     * Example: "a\r\nb<c" becomes "a\nb&lt;c".
     */
    private static String escapeText(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            switch (charAt) {
                case '\r':
                    // a CR directly before LF is dropped
                    if (i + 1 != str.length() && str.charAt(i + 1) == '\n') {
                        break;
                    } else {
                        // A CR not followed by LF, including one at the very end, is kept as it
                        // is.
                        sb.append(charAt);
                        break;
                    }
                case '&':
                    tika.words.internal.CollectionUtil.append(sb, "&amp;");
                    break;
                case '<':
                    tika.words.internal.CollectionUtil.append(sb, "&lt;");
                    break;
                case '>':
                    tika.words.internal.CollectionUtil.append(sb, "&gt;");
                    break;
                default:
                    sb.append(charAt);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Removes from namespaces every declaration that matches one in the parent's list, stopping
     * early once nothing is left to remove.
     */
    private static void removeNamespaceDuplicates(ArrayList<XmlAttribute> namespaces, ArrayList<XmlAttribute> parentNamespaces) {
        if (parentNamespaces == null) {
            return;
        }
        Iterator<XmlAttribute> it = parentNamespaces.iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            removeMatching(it.next(), namespaces);
            if (namespaces.size() == 0) {
                return;
            }
        }
    }

    private static void removeMatching(XmlAttribute attribute, ArrayList<XmlAttribute> namespaces) {
        attribute.isNamespace();
        // Walks backwards so removing an entry does not shift the indexes still to be visited.
        for (int size = namespaces.size() - 1; size >= 0; size--) {
            if (namespaces.get(size).isEqualTo(attribute)) {
                namespaces.remove(size);
            }
        }
    }

    /**
     * Writes in list order, so callers sort the list first.
     */
    private static void writeAttributeList(ArrayList<XmlAttribute> attributes, tika.words.internal.XmlWriter writer) {
        Iterator<XmlAttribute> it = attributes.iterator();
        while (it.hasNext()) {
            XmlAttribute next = it.next();
            writer.writeAttribute(next.getName(), next.getValue());
        }
    }

    /**
     * Type of the last node that produced output; starts at 7 so the first processing instruction
     * gets no leading line break.
     */
    private int lastNodeType = 7;
    /**
     * When null, no default namespace is added.
     */
    private String defaultNamespace;
}
