/*
 * Writes the opening of each ODF part's root element with its namespace declarations, plus
 * low-level helpers that write tags and attributes as raw text. The namespace writers nest:
 * content and styles call the common set, which calls the meta set, which calls the office set.
 * Settings uses the office set plus config, and the manifest declares only its own namespace. The
 * raw helpers work in sequence: startElement2 leaves the tag open, attributes follow, and
 * writeOpenTagWithAttribute or writeEmptyElementWithAttribute closes it.
 */
package tika.words;

/**
 * Writes ODF elements.
 */
final class OdfWriter extends OoxmlElementWriter
{
    OdfWriter(PackagePart part, boolean indented) throws Exception
    {
		super(part.getStream(), new tika.words.internal.TextOutput(false), indented, false);
    }

    final void writeContent(ExportContext visitor)
    {
        // Only the root start and its namespace declarations are written here.
        startRootElement("office:document-content");
        writeCommonNamespaces(visitor);
    }

    final void writeStyles(ExportContext visitor)
    {
        startRootElement("office:document-styles");
        writeCommonNamespaces(visitor);
    }

    final void writeMeta(ExportContext visitor)
    {
        startRootElement("office:document-meta");
        writeMetaNamespaces(visitor);
    }

    final void writeSettings(ExportContext visitor)
    {
        startRootElement("office:document-settings");
        writeOfficeNamespaces(visitor);
        writeAttribute3("xmlns:config", "urn:oasis:names:tc:opendocument:xmlns:config:1.0");
    }

    final void writeManifest()
    {
        startRootElement("manifest:manifest");
        writeAttribute3("xmlns:manifest", "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0");
    }

    private void writeCommonNamespaces(ExportContext visitor)
    {
        writeMetaNamespaces(visitor);
        writeAttribute3("xmlns:style", "urn:oasis:names:tc:opendocument:xmlns:style:1.0");
        writeAttribute3("xmlns:text", "urn:oasis:names:tc:opendocument:xmlns:text:1.0");
        writeAttribute3("xmlns:table", "urn:oasis:names:tc:opendocument:xmlns:table:1.0");
        writeAttribute3("xmlns:draw", "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0");
        writeAttribute3("xmlns:fo", "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0");
        writeAttribute3("xmlns:number", "urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0");
        writeAttribute3("xmlns:svg", "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0");
        writeAttribute3("xmlns:chart", "urn:oasis:names:tc:opendocument:xmlns:chart:1.0");
        writeAttribute3("xmlns:dr3d", "urn:oasis:names:tc:opendocument:xmlns:dr3d:1.0");
        writeAttribute3("xmlns:math", "http://www.w3.org/1998/Math/MathML");
        writeAttribute3("xmlns:form", "urn:oasis:names:tc:opendocument:xmlns:form:1.0");
        writeAttribute3("xmlns:script", "urn:oasis:names:tc:opendocument:xmlns:script:1.0");
        writeAttribute3("xmlns:ooow", "http://openoffice.org/2004/writer");
        writeAttribute3("xmlns:oooc", "http://openoffice.org/2004/calc");
        writeAttribute3("xmlns:dom", "http://www.w3.org/2001/xml-events");
    }

    private void writeMetaNamespaces(ExportContext visitor)
    {
        writeOfficeNamespaces(visitor);
        writeAttribute3("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        writeAttribute3("xmlns:meta", "urn:oasis:names:tc:opendocument:xmlns:meta:1.0");
    }

    private void writeOfficeNamespaces(ExportContext visitor)
    {
        // The version follows the save options: strict schema 1.1 writes "1.1" and anything else
        // writes "1.2". Settings, meta, styles and content all pass through this method.
        writeAttribute3("office:version", visitor.getSaveOptions().isStrictSchema11() ? "1.1" : "1.2");
        writeAttribute3("xmlns:office", "urn:oasis:names:tc:opendocument:xmlns:office:1.0");
        writeAttribute3("xmlns:xlink", "http://www.w3.org/1999/xlink");
        writeAttribute3("xmlns:ooo", "http://openoffice.org/2004/office");
    }

    final void startElement2(String tagName)
    {
        // Writes "<name " with a trailing space and no closing bracket, so attributes can follow.
        writeRaw(tika.words.internal.MessageFormatter.format("<{0} ", tagName));
    }

    final void endElement(String tagName)
    {
        writeRaw(tika.words.internal.MessageFormatter.format("</{0}>", tagName));
    }

    /**
     * Writes an attribute.
     */
    final void writeAttribute4(String fullName, String value)
    {
        if (value != null)
        {
            // Double quotes are removed from the value rather than escaped, and each attribute
            // ends with a space. A null value writes nothing. For example, text:name with a"b
            // gives text:name="ab" followed by a space.
            writeText(tika.words.internal.MessageFormatter.format("{0}=\"{1}\" ", fullName, value.replace("\"", "")));
        }
    }

    /**
     * Writes an open tag having attributes.
     */
    final void writeOpenTagWithAttribute(String attrFullName, String attrValue)
    {
        writeAttribute4(attrFullName, attrValue);
        // The attribute goes before the closing bracket. With a null value, only ">" is written.
        writeRaw(">");
    }

    /**
     * Writes an empty tag having attributes.
     */
    final void writeEmptyElementWithAttribute(String attrFullName, String attrValue)
    {
        writeAttribute4(attrFullName, attrValue);
        writeRaw("/>");
    }

    final void writeStyleName(String internalName)
    {
        // style:name gets the escaped identifier. style:display-name is added only when the
        // unescaped name differs from it, for example when escaping changed a symbol.
        String displayName = FieldUtils.escapeIdentifier(internalName);
        String realName = FieldUtils.unescapeSymbols(internalName);
        writeAttribute("style:name", displayName);
        if (!tika.words.internal.MessageFormatter.areEqual(realName, displayName))
        {
            writeAttribute("style:display-name", realName);
        }
    }
}
