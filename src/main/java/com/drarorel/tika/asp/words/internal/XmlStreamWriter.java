/*
 * Produces XML markup text through a buffered writer and keeps a stack of open elements, so end
 * tags, self-closing tags and line breaks come out right. Calls must follow document order: start
 * an element, write its attributes while its start tag is still open, then its content, then end
 * it. Every method that writes content or markup first closes any open start tag. Per-element
 * flags record child markup and mixed text, and these decide where end tags and new lines go.
 * Write failures are rethrown as unchecked RuntimeException.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Writes XML markup as text to a stream in an encoding. Start tags stay open for attributes until
 * content or the end of the element follows. With pretty print 1 each element starts on a new
 * line, indented by the indent character repeated indent step times per level; once text or raw
 * markup is written into an element, nothing inside it is indented any more (mixed content).
 * Lines end with CR LF.
 */
public class XmlStreamWriter {
    public XmlStreamWriter(InputSource stream, Encodings encoding) {
        // The encoding is handed to the buffered writer and also kept so that writeStartDocument
        // can name it in the declaration.
        this.output = new BufferedWriter2(stream, encoding);
        this.encoding = encoding;
    }

    /**
     * The stream written to, with everything written so far passed on to it.
     */
    public InputSource getStream() {
        try {
            return output.getBaseStream();
        } catch (Exception e) {
            // Checked exceptions from the stream are wrapped, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * 1 indents the markup, 0 writes it on one line.
     */
    public int getPrettyPrint() {
        return prettyPrint;
    }

    public void setPrettyPrint(int value) {
        prettyPrint = value;
    }

    public int getIndentStep() {
        return indentStep;
    }

    public void setIndentStep(int value) {
        indentStep = value;
    }

    /**
     * The character one indent step is made of.
     */
    public char getIndentString() {
        return indentChar;
    }

    public void setIndentChar(char value) {
        indentChar = value;
    }

    /**
     * A standalone document gets an XML declaration with standalone="yes", written before the
     * first element if writeStartDocument has not written one already.
     */
    public void setStandalone(boolean value) {
        standalone = value;
    }

    public void writeStartDocument() {
        // The declaration is written at most once, whether it is called directly or from
        // writeStartElement.
        if (declarationWritten)
            return;
        declarationWritten = true;
        // With a null encoding the declaration says "utf-8", though the writer itself was built
        // with the null encoding.
        String encodingName = encoding != null ? encoding.getWebName() : "utf-8";
        write("<?xml version=\"1.0\" encoding=\"" + encodingName + "\"" + (standalone ? " standalone=\"yes\"" : "") + "?>");
        // Setting started makes the first element after the declaration begin on a new line when
        // pretty print is on.
        started = true;
    }

    /**
     * Closes the elements still open.
     */
    public void writeEndDocument() {
        while (!elements.isEmpty())
            writeEndElement();
    }

    public void writeDocType(String name, String publicId, String systemId, String subset) {
        closeStartTag();
        newLineIfIndented();
        StringBuilder text = new StringBuilder("<!DOCTYPE ").append(name);
        if (publicId != null) {
            // With a public id the system literal is always written, empty when systemId is null:
            // name "n", publicId "p" gives <!DOCTYPE n PUBLIC "p" "">.
            text.append(" PUBLIC \"").append(publicId).append("\" \"").append(systemId != null ? systemId : "").append('"');
        } else if (systemId != null) {
            text.append(" SYSTEM \"").append(systemId).append('"');
        }
        if (subset != null)
            text.append('[').append(subset).append(']');
        text.append('>');
        write(text.toString());
        started = true;
    }

    public void writeStartElement(String name) {
        // The declaration is added here only for a standalone document with nothing written yet;
        // otherwise it appears only if writeStartDocument is called.
        if (!declarationWritten && standalone && !started)
            writeStartDocument();
        // The parent's start tag must get its ">" before child markup, or the child would land
        // among its attributes.
        closeStartTag();
        Element parent = currentElement();
        // hasChildren later tells endElement to put the parent's end tag on a line of its own.
        if (parent != null)
            parent.hasChildren = true;
        // Indentation is taken before the push, so the depth is the parent's: under one open
        // element with step 2 the child gets two indent characters.
        newLineIfIndented();
        write("<" + name);
        Element element = new Element(name);
        // Inside mixed content the children are not indented either.
        element.mixed = parent != null && parent.mixed;
        elements.add(element);
        // The ">" is deferred so that writeAttribute can still append to the tag.
        startTagOpen = true;
        started = true;
    }

    /**
     * Written on the start tag still open. The value is escaped: ampersand, less-than,
     * greater-than, quote, and tab, CR and LF as character references.
     */
    public void writeAttribute(String name, String value) {
        // Once content, a child or the end of the element has closed the tag, attributes are
        // refused.
        if (!startTagOpen)
            throw new IllegalStateException("An attribute can only be written on an open start tag.");
        StringBuilder text = new StringBuilder(" ").append(name).append("=\"");
        // A null value writes an empty attribute (name=""), because escape appends nothing for
        // null.
        escape(value, true, text);
        text.append('"');
        write(text.toString());
    }

    /**
     * Text content with ampersand, less-than and greater-than escaped.
     */
    public void writeText(String value) {
        // Null or empty text does not close the start tag, so an element with no other content
        // still ends with " />".
        if (value == null || value.length() == 0)
            return;
        closeStartTag();
        // Marking the element mixed stops the line breaks before its later children and before its
        // own end tag.
        markMixed();
        StringBuilder text = new StringBuilder(value.length() + 16);
        escape(value, false, text);
        write(text.toString());
    }

    /**
     * Markup written as it is.
     */
    public void writeRaw(String value) {
        if (value == null || value.length() == 0)
            return;
        closeStartTag();
        markMixed();
        write(value);
    }

    /**
     * A line break or other line text written as it is, within the content of the current
     * element.
     */
    public void writeRawLine(String value) {
        writeRaw(value);
    }

    public void writeComment(String value) {
        closeStartTag();
        newLineIfIndented();
        // A null comment body is written as an empty comment.
        write("<!--" + (value != null ? value : "") + "-->");
        started = true;
    }

    public void writeProcessingInstruction(String name, String value) {
        closeStartTag();
        newLineIfIndented();
        // The space before the value appears only when the value is non-empty.
        write("<?" + name + (value != null && value.length() > 0 ? " " + value : "") + "?>");
        started = true;
    }

    /**
     * Ends the current element: an element with no content ends its start tag with "/>".
     */
    public void writeEndElement() {
        endElement(false);
    }

    /**
     * Ends the current element with a full end tag, also when it has no content.
     */
    public void closeEmptyElement() {
        endElement(true);
    }

    public void flush() {
        try {
            output.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void endElement(boolean fullEndTag) {
        // Ending with no open element writes nothing.
        if (elements.isEmpty())
            return;
        Element element = elements.remove(elements.size() - 1);
        // An open start tag here always belongs to the element being ended, since any child or
        // content would have closed it.
        if (startTagOpen) {
            startTagOpen = false;
            if (!fullEndTag) {
                write(" />");
                return;
            }
            write(">");
        } else if (element.hasChildren && !element.mixed) {
            // Only an element with child markup and no mixed content gets its end tag on a new
            // line, at its parent's depth because it is already popped.
            newLineIfIndented();
        }
        write("</" + element.name + ">");
    }

    private void closeStartTag() {
        if (startTagOpen) {
            write(">");
            startTagOpen = false;
        }
    }

    private void markMixed() {
        Element element = currentElement();
        if (element != null)
            element.mixed = true;
    }

    private Element currentElement() {
        return elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    /**
     * In pretty print, starts a new line indented to the current depth; nothing is written before
     * the first markup of the document, nor inside mixed content.
     */
    private void newLineIfIndented() {
        // Any prettyPrint value other than 1 turns indentation off.
        if (prettyPrint != 1 || !started)
            return;
        Element element = currentElement();
        if (element != null && element.mixed)
            return;
        StringBuilder text = new StringBuilder("\r\n");
        // The count is the indent step times the open depth: step 2 with three open elements gives
        // six indent characters.
        int count = indentStep * elements.size();
        for (int i = 0; i < count; i++)
            text.append(indentChar);
        write(text.toString());
    }

    private static void escape(String value, boolean attribute, StringBuilder text) {
        if (value == null)
            return;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&':
                text.append("&amp;");
                break;
            case '<':
                text.append("&lt;");
                break;
            case '>':
                text.append("&gt;");
                break;
            case '"':
                // In text, quotes, tabs and line breaks stay literal; in attributes they become
                // references, so XML attribute-value normalization keeps them.
                text.append(attribute ? "&quot;" : "\"");
                break;
            case '\t':
                text.append(attribute ? "&#x9;" : "\t");
                break;
            case '\n':
                text.append(attribute ? "&#xA;" : "\n");
                break;
            case '\r':
                text.append(attribute ? "&#xD;" : "\r");
                break;
            default:
                text.append(c);
                break;
            }
        }
    }

    private void write(String text) {
        try {
            output.write(text);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final class Element {
        Element(String name) {
            this.name = name;
        }

        final String name;
        /**
         * Set when child markup (an element, comment, processing instruction or doctype) is
         * written inside this element.
         */
        boolean hasChildren;
        /**
         * Set by text or raw content, and inherited by children started inside it.
         */
        boolean mixed;
    }

    private final BufferedWriter2 output;
    private final Encodings encoding;
    /**
     * The stack of open elements; its size is the depth used for indentation.
     */
    private final ArrayList<Element> elements = new ArrayList<Element>();
    private int prettyPrint;
    private int indentStep = 2;
    private char indentChar = ' ';
    private boolean standalone;
    private boolean declarationWritten;
    /**
     * True from writeStartElement until the tag is closed or the element ends.
     */
    private boolean startTagOpen;
    /**
     * False until the first markup is written, which suppresses a leading line break.
     */
    private boolean started;
}
