/*
 * Writes the meta.xml part of an ODT package from the document's built-in and custom properties.
 * The constructor opens the writer for that part, and writeMeta then writes the root, a single
 * office:meta element holding the built-in entries followed by the user-defined ones, and finally
 * ends the document. Built-in values become dc: and meta: elements, some always written and some
 * only when set. Each custom property becomes a meta:user-defined element whose text and
 * value-type both come from the property's type code.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

/**
* Serialize a document information into a "meta.xml" XML stream.
*/
final class OdtMetaWriter
{
    /**
    * Creates a new instance of this class.
    */
    OdtMetaWriter(OdtWriter context)
        throws Exception
    {
        this.context = context;
        // Everything this class writes goes to the /meta.xml part.
        writer = context.createXmlWriter("/meta.xml");
    }

    /**
    * Saves document information to "meta.xml" stream.
    */
    final void writeMeta()
        throws Exception
    {
        // The header is written before office:meta is opened. endDocument must come last, after
        // the element is closed.
        writer.writeMeta(context);
        writer.writeStartElement("office:meta");
        writeBuiltInProperties();
        writeCustomProperties();
        writer.closeElementNamed("office:meta");
        writer.endDocument();
    }

    private void writeBuiltInProperties()
        throws Exception
    {
        // Title, initial creator and dc:creator are written even when empty, while comments,
        // subject, keywords, template and editing duration are written only when they have
        // content.
        BuiltInDocumentProperties props = context.getDocument().getBuiltInDocumentProperties();

        // The full version string is written only when the save options ask for it; otherwise only
        // the bare name is written.
        writer.writeElementString("meta:generator", context.getSaveOptions().getExportGeneratorName() ? "Aspose.Words for Java 21.1.0" : "Aspose.Words");
        // The title is written even when empty, unlike description and subject.
        writer.writeElementString("dc:title", props.getTitle());

        // Comment is saved as dc:description.
        if (StringUtil2.isNotEmpty(props.getComments()))
            writer.writeElementString("dc:description", props.getComments());

        if (StringUtil2.isNotEmpty(props.getSubject()))
            writer.writeElementString("dc:subject", props.getSubject());

        // Keywords "a,b" become two meta:keyword elements, and the reader joins them back with
        // commas.
        writeKeywords(props);
        writer.writeElementString("meta:initial-creator", props.getAuthor());

        // meta:initial-creator holds the author, while dc:creator holds the last person who saved.
        // Each date is written only when it is set.
        writeDateProperty("CreateTime", "meta:creation-date");
        writer.writeElementString("dc:creator", props.getLastSavedBy());
        writeDateProperty("LastSavedTime", "dc:date");
        writeDateProperty("LastPrinted", "meta:print-date");

        writeTemplate(props);
        writeEditingInfo(props);
        writeStatistics(props);
    }

    private void writeStatistics(BuiltInDocumentProperties props)
    {
        // The line count is stored as meta:row-count. Characters with spaces go to character-count
        // and without spaces to non-whitespace-character-count; the reader maps them back the same
        // way.
        writer.writeElementWithAttrs("meta:document-statistic", "meta:page-count", props.getPages(),
            "meta:paragraph-count", props.getParagraphs(), "meta:row-count", props.getLines(),
            "meta:word-count", props.getWords(), "meta:character-count", props.getCharactersWithSpaces(),
            "meta:non-whitespace-character-count", props.getCharacters());
    }

    private void writeKeywords(BuiltInDocumentProperties props)
    {
        if (!StringUtil2.isNotEmpty(props.getKeywords()))
            return;

        String[] keywords = MessageFormatter.split(props.getKeywords(), ',');
        for (int i = 0; i < keywords.length; i++)
            writer.writeElementString("meta:keyword", keywords[i]);
    }

    private void writeEditingInfo(BuiltInDocumentProperties props)
    {
        // The revision number is always written, even when it is zero.
        writer.writeIntElement("meta:editing-cycles", props.getRevisionNumber());

        String duration;
        // formatDuration returns null when there is no positive editing time.
        if (StringUtil2.isNotEmpty(duration = formatDuration(props.getTotalEditingTime())))
            writer.writeElementString("meta:editing-duration", duration);
    }

    private void writeTemplate(BuiltInDocumentProperties props)
        throws Exception
    {
        // Write the template element.
        if (!StringUtil2.isNotEmpty(props.getTemplate()))
            return;

        String templateName;

        // Do not write the template if it is the "Normal" template.
        if ((templateName = PathUtil.getFileNameWithoutExtension(props.getTemplate())) != null)
            if (!"normal".equals(templateName.toLowerCase()))
                writer.writeElementWithAttrs("meta:template", "xlink:href", props.getTemplate(), "xlink:type", "simple");
    }

    /**
     * Minutes become an ISO-style duration: 90 gives "PT1H30M", 45 gives "PT45M", and zero or
     * negative gives null.
     */
    private static String formatDuration(int minutes)
    {
        if (minutes <= 0)
            return null;

        // A zero part is left out, so 60 minutes gives "PT1H" rather than "PT1H0M".
        String minVal = formatDurationPart(minutes % 60L, 'M');
        String hourVal = formatDurationPart(minutes / 60L, 'H');

        return MessageFormatter.format("PT{0}{1}", hourVal, minVal);
    }

    private static String formatDurationPart(long val, char sign)
    {
        if (val == 0)
            return "";

        return MessageFormatter.format("{0}{1}", val, sign);
    }

    private void writeDateProperty(String docPropName, String tagName)
    {
        DocumentProperty docProp;
        DateValue dateTime;

        docProp = context.getDocument().getBuiltInDocumentProperties().get(docPropName);

        // A raw value that is not a date, including null, writes nothing.
        if (!(docProp.getRawValue() instanceof DateValue))
            return;

        // getInternalDateTime is called only after the raw value is known to be a DateValue.
        dateTime = docProp.getInternalDateTime();
        // The empty date is never written.
        if (!DateValue.areEqual(dateTime, DateValue.MIN_VALUE))
            writer.writeElementString(tagName, IntParser.formatDateTime(dateTime));
    }

    private void writeCustomProperties()
    {
        // Properties are written in the collection's iteration order, and each one becomes a
        // single meta:user-defined element.
        Iterator iterator = context.getDocument().getCustomDocumentProperties().iterator();
        while (iterator.hasNext())
        {
            DocumentProperty docProp = (DocumentProperty) iterator.next();
            Object value = docProp.getRawValue();
            String customPropVal;

            // Type codes 0 to 4 expect a Boolean, DateValue, Double, Integer and String raw value
            // respectively; a raw value of another class makes the cast throw.
            switch (docProp.getType())
            {
                case 0:
                    customPropVal = IntParser.formatBoolean((Boolean) value);
                    break;

                case 1:
                    customPropVal = IntParser.formatDateTime((DateValue) value);
                    break;
                case 2:
                    customPropVal = IntParser.formatDouble((Double) value);
                    break;
                case 3:
                    customPropVal = IntParser.formatInt((Integer) value);
                    break;
                case 4:
                    customPropVal = (String) value;
                    break;
                default:
                    // continue moves on to the next property, so an unsupported type writes no
                    // element at all rather than an empty one.
                    continue;
            }

            // The attributes go on before the text, while the start element is still open to take
            // them.
            writer.writeStartElement("meta:user-defined");
            writer.writeAttributeIfNotEmpty("meta:name", docProp.getName());
            // The value-type attribute is derived from the same type code that chose the
            // formatting above.
            writer.writeAttributeIfNotEmpty("meta:value-type", OdfValueMapper.valueTypeName(docProp.getType()));

            writer.writeText(customPropVal);

            writer.closeElementNamed("meta:user-defined");
        }
    }

    /**
     * Created once in the constructor for /meta.xml, and every write method uses this one writer.
     */
    private OdfXmlWriter writer;
    private OdtWriter context;
}
