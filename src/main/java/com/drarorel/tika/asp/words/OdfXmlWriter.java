/*
 * Starts the root element of each ODF package part (content, styles, meta, settings and manifest)
 * and writes the namespace declarations that part needs. The namespace sets nest: the office
 * namespaces and version form the base, meta adds dc and meta, and content and styles add text,
 * table, drawing and the rest on top of that. The class also offers low-level helpers that write
 * tags and attributes as text. Each write method only starts its root element, and the caller
 * writes the rest of the part and ends the document, as OdtMetaWriter does for meta.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DefaultCharsetWrapper;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Writes root elements of ODF package parts with their namespace declarations.
 */
final class OdfXmlWriter extends WordXmlWriter {

    /**
     * Output goes to the part's stream through the base WordXmlWriter, and the indent flag is
     * passed on as given.
     */
    OdfXmlWriter(ZipPackagePart part, boolean indent) throws Exception {
        super(part.getStream(), new DefaultCharsetWrapper(false), indent, false);
    }

    final void writeContent(OdtWriter context) {
        // The namespace attributes land on the root element just started, so nothing else may be
        // written in between.
        startInlineElement("office:document-content");
        writeNamespaces(context);
    }

    final void writeStyles(OdtWriter context) {
        startInlineElement("office:document-styles");
        writeNamespaces(context);
    }

    /**
     * Meta gets the office namespaces plus dc and meta, but not style, text or the others.
     */
    final void writeMeta(OdtWriter context) {
        startInlineElement("office:document-meta");
        writeMetaNamespaces(context);
    }

    final void writeSettings(OdtWriter context) {
        startInlineElement("office:document-settings");
        writeOfficeNamespaces(context);
        // Settings gets only the office namespaces plus config, not the full content set.
        writeAttribute("xmlns:config", "urn:oasis:names:tc:opendocument:xmlns:config:1.0");
    }

    /**
     * The manifest takes no writer context, so its root carries no office:version and declares
     * only the manifest namespace.
     */
    final void writeManifest() {
        startInlineElement("manifest:manifest");
        writeAttribute("xmlns:manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
    }

    /**
     * Content and styles share this full namespace set, which includes the meta and office
     * namespaces.
     */
    private void writeNamespaces(OdtWriter context) {
        writeMetaNamespaces(context);
        writeAttribute("xmlns:style", "urn:oasis:names:tc:opendocument:xmlns:style:1.0");
        writeAttribute("xmlns:text", "urn:oasis:names:tc:opendocument:xmlns:text:1.0");
        writeAttribute("xmlns:table", "urn:oasis:names:tc:opendocument:xmlns:table:1.0");
        writeAttribute("xmlns:draw", "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0");
        writeAttribute("xmlns:fo", "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0");
        writeAttribute("xmlns:number", "urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0");
        writeAttribute("xmlns:svg", "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0");
        writeAttribute("xmlns:chart", "urn:oasis:names:tc:opendocument:xmlns:chart:1.0");
        writeAttribute("xmlns:dr3d", "urn:oasis:names:tc:opendocument:xmlns:dr3d:1.0");
        writeAttribute("xmlns:math", "http://www.w3.org/1998/Math/MathML");
        writeAttribute("xmlns:form", "urn:oasis:names:tc:opendocument:xmlns:form:1.0");
        writeAttribute("xmlns:script", "urn:oasis:names:tc:opendocument:xmlns:script:1.0");
        writeAttribute("xmlns:ooow", "http://openoffice.org/2004/writer");
        writeAttribute("xmlns:oooc", "http://openoffice.org/2004/calc");
        writeAttribute("xmlns:dom", "http://www.w3.org/2001/xml-events");
    }

    private void writeMetaNamespaces(OdtWriter context) {
        writeOfficeNamespaces(context);
        writeAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        writeAttribute("xmlns:meta", "urn:oasis:names:tc:opendocument:xmlns:meta:1.0");
    }

    /**
     * office:version is written before the xmlns attributes, so it is the first attribute on every
     * root element except the manifest.
     */
    private void writeOfficeNamespaces(OdtWriter context) {
        // Version 1.1 is written under the strict Schema 1.1 option, and 1.2 otherwise.
        writeAttribute("office:version", context.getSaveOptions().isStrictSchema11() ? "1.1" : "1.2");
        writeAttribute("xmlns:office", "urn:oasis:names:tc:opendocument:xmlns:office:1.0");
        writeAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
        writeAttribute("xmlns:ooo", "http://openoffice.org/2004/office");
    }

    final void writeStartTag(String name) {
        // Leaves the tag open without '>' so attributes can follow, and writeOpenTag or
        // writeEmptyTag then closes it. The name is inserted as given.
        writeRawString(MessageFormatter.format("<{0} ", name));
    }

    /**
     * The closing tag is written as raw text, with no check that a matching start tag was written.
     */
    final void writeEndTag(String name) {
        writeRawString(MessageFormatter.format("</{0}>", name));
    }

    /**
     * A null value writes nothing. The trailing space separates this attribute from the next one
     * or from the closing bracket.
     */
    final void writeQuotedAttribute(String name, String value) {
        // For example, name "a" with value x"y gives a="xy" followed by a space.
        if (value != null) {
            // Double quotes are stripped from the value.
            writeText(MessageFormatter.format("{0}=\"{1}\" ", name, value.replace("\"", "")));
        }
    }

    final void writeOpenTag(String name, String value) {
        // The '>' is written even when the attribute was skipped for a null value.
        writeQuotedAttribute(name, value);
        writeRawString(">");
    }

    /**
     * As in writeOpenTag, a null value still ends the tag, here as a self-closing one.
     */
    final void writeEmptyTag(String name, String value) {
        writeQuotedAttribute(name, value);
        writeRawString("/>");
    }

    /**
     * The encoded name goes to style:name and the decoded one to style:display-name.
     */
    final void writeStyleName(String name) {
        // Both conversions start from the same input, so the comparison below shows whether
        // encoding changed the name.
        String styleName = FieldUtils.encodeSpecialChars(name);
        String displayName = FieldUtils.decodeEscapedChars(name);
        writeAttributeIfNotEmpty("style:name", styleName);
        // The display name is written only when it differs from the style name.
        if (!MessageFormatter.areEqual(displayName, styleName)) {
            writeAttributeIfNotEmpty("style:display-name", displayName);
        }
    }
}
