/*
 * Writes a document's custom properties as one XML part, and writes no part at all when there are
 * none. write asks the saver for a new part with the custom-properties content type and the
 * relationship from the package options. It then emits a Properties root with one property element
 * per supported property. valueElementName picks the typed value element and formatValue turns the
 * raw value into its text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;

/**
 * Writes the package-level part that the main document writer does not: the custom document
 * properties (docProps/custom.xml), in the form CustomPropertiesReader reads.
 */
final class PackagePartWriter
{
    private PackagePartWriter()
    {
    }

    static void write(DocumentSaver saver) throws Exception
    {
        CustomDocumentProperties properties = saver.getDocument().getCustomDocumentProperties();
        // A document without custom properties gets no part.
        if (properties.getCount() == 0)
            return;

        XmlWriter writer = saver.createPart("/docProps/custom.xml",
                "application/vnd.openxmlformats-officedocument.custom-properties+xml",
                saver.getPackageOptions().getCustomPropertiesRelationship());
        writer.startDocument();
        writer.writeStartElement("Properties");
        writer.writeAttribute("xmlns", "http://schemas.openxmlformats.org/officeDocument/2006/custom-properties");
        writer.writeAttribute("xmlns:vt", "http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
        // Property ids start at 2, as the format requires.
        int pid = 2;
        // A skipped property uses up no pid, because pid only grows when an element is written.
        // For example, properties of types string, unsupported and number get pids 2 and 3.
        for (DocumentProperty property : properties)
        {
            String valueElement = valueElementName(property.getType());
            if (valueElement == null)
                continue;
            writer.writeStartElement("property");
            // Every property element carries this same fmtid constant; only pid, name and the
            // value differ between them.
            writer.writeAttribute("fmtid", "{D5CDD505-2E9C-101B-9397-08002B2CF9AE}");
            writer.writeAttribute("pid", Integer.toString(pid++));
            writer.writeAttribute("name", property.getName());
            // An empty link source counts as no link source, so no linkTarget attribute is
            // written.
            if (property.getLinkSource() != null && !property.getLinkSource().isEmpty())
                writer.writeAttribute("linkTarget", property.getLinkSource());
            // The value element's text comes from formatValue, so its form depends on the runtime
            // class of the raw value, not on the declared property type.
            writer.writeElementString(valueElement, formatValue(property.getRawValue()));
            writer.endElement();
        }
        writer.endElement();
        writer.endDocument();
    }

    /**
     * The vt element of a property type; null for the types the part cannot hold.
     */
    private static String valueElementName(int type)
    {
        switch (type)
        {
            case PropertyType.BOOLEAN:
                return "vt:bool";
            case PropertyType.NUMBER:
                return "vt:i4";
            case PropertyType.DOUBLE:
                return "vt:r8";
            case PropertyType.STRING:
                return "vt:lpwstr";
            case PropertyType.DATE_TIME:
                return "vt:filetime";
            default:
                return null;
        }
    }

    private static String formatValue(Object value)
    {
        // Booleans become the words true and false, while doubles and dates go through the
        // IntParser formatters. Anything else, such as an Integer or a String, goes through
        // String.valueOf, which turns a null value into the text null.
        if (value instanceof Boolean)
            return ((Boolean) value) ? "true" : "false";
        if (value instanceof Double)
            return IntParser.formatDouble((Double) value);
        if (value instanceof DateValue)
            return IntParser.formatDateTime((DateValue) value);
        return String.valueOf(value);
    }
}
