/*
 * Writes the document's built-in and custom properties as the meta.xml part, mirroring what
 * MetaReader reads. The constructor gets a writer for /meta.xml from the export context. write
 * then emits the header through writeMeta and one office:meta element, which holds the built-in
 * properties followed by one user-defined element per supported custom property, and closes the
 * document. Description, subject, keywords, dates, template and editing duration are left out when
 * empty or unset, while writeBuiltInProperties writes the generator, title, both creators, editing
 * cycles and statistics unconditionally.
 */
package tika.words;

import tika.words.internal.DateTimeValue;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.PathUtils;
import tika.words.internal.StringUtil;

final class MetaWriter
{
    ///#region Fields
    private XmlWriter2 writer;
    private ExportContext source;
    ///#endregion


    ///#region Methods

    MetaWriter(ExportContext source) throws Exception
    {
        this.source = source;
        // The target part is created here, in the constructor; write only fills it.
        writer = source.createWriter("/meta.xml");
    }

    final void write() throws Exception
    {
        // The header is written before office:meta is opened, and endDocument runs only after that
        // element is closed.
        writer.writeMeta(source);

        writer.startElement("office:meta");
        writeBuiltInProperties();
        writeCustomProperties();
        writer.endElementNamed("office:meta");
        writer.endDocument();
    }

    private void writeBuiltInProperties() throws Exception
    {
        BuiltInDocumentProperties props = source.getDocument().getBuiltInDocumentProperties();
        // The generator text depends only on the save options' evaluation flag; it does not come
        // from the NameOfApplication property that MetaReader fills from generator.
        String name = source.getSaveOptions().isEvaluation() ? "Aspose.Words for Java 21.1.0" : "Aspose.Words";
        writer.writeElement("meta:generator", name);
        writer.writeElement("dc:title", props.getTitle());

        // Description and subject are omitted when empty, unlike the title, which is written
        // unconditionally.
        if (StringUtil.isNotEmpty(props.getComments()))
            writer.writeElement("dc:description", props.getComments());

        if (StringUtil.isNotEmpty(props.getSubject()))
            writer.writeElement("dc:subject", props.getSubject());

        writeKeywords(props);

        writer.writeElement("meta:initial-creator", props.getAuthor());
        // Each date is looked up by its property name and written only when it is set; see
        // writeDateProperty.
        writeDateProperty("CreateTime", "meta:creation-date");
        writer.writeElement("dc:creator", props.getLastSavedBy());
        writeDateProperty("LastSavedTime", "dc:date");
        writeDateProperty("LastPrinted", "meta:print-date");
        writeTemplate(props);
        writeEditing(props);
        writeStatistics(props);
    }

    private void writeStatistics(BuiltInDocumentProperties props)
    {
        // All six counts go on one document-statistic element as attributes, in the same pairing
        // that MetaReader.readStatistics reads.
        writer.writeElementWithAttributes("meta:document-statistic", "meta:page-count", props.getPages(),
                "meta:paragraph-count", props.getParagraphs(), "meta:row-count", props.getLines(),
                "meta:word-count", props.getWords(), "meta:character-count", props.getCharactersWithSpaces(),
                "meta:non-whitespace-character-count", props.getCharacters());
    }

    private void writeKeywords(BuiltInDocumentProperties props)
    {
        if (!StringUtil.isNotEmpty(props.getKeywords()))
            return;

        // The stored keyword text is split on commas, and each piece becomes its own keyword
        // element, so a,b yields two elements; this reverses the comma joining in
        // MetaReader.appendKeyword.
        String[] keywords = MessageFormatter.split(props.getKeywords(),  ',');
        for (int i = 0; i < keywords.length; i++)
            writer.writeElement("meta:keyword", keywords[i]);
    }

    private void writeEditing(BuiltInDocumentProperties props)
    {
        writer.writeIntElement("meta:editing-cycles", props.getRevisionNumber());

        String duration;
        // formatDuration returns null for zero or negative minutes, so no editing-duration element
        // is written in that case.
        if (StringUtil.isNotEmpty(duration = formatDuration(props.getTotalEditingTime())))
            writer.writeElement("meta:editing-duration", duration);
    }

    private void writeTemplate(BuiltInDocumentProperties props) throws Exception
    {
        if (!StringUtil.isNotEmpty(props.getTemplate()))
            return;

        // Skip default template.
        String fileName;
        // A template whose base name from PathUtils.baseName is null or equals normal in any
        // letter case is not written.
        if ((fileName = PathUtils.baseName(props.getTemplate())) == null || "normal".equals(fileName.toLowerCase()))
            return;

        writer.writeElementWithAttributes("meta:template", "xlink:href", props.getTemplate(),
                "xlink:type", "simple");
    }

    /**
     * Turns whole minutes into an ISO 8601 duration with hours and minutes only. 90 gives PT1H30M,
     * 45 gives PT45M and 120 gives PT2H, because a zero part is dropped.
     * MetaReader.parseDurationMinutes turns each of these back into the same minutes.
     */
    private static String formatDuration(int value)
    {
        // ISO8601 duration <PT H M>.
        if (value <= 0)
            return null;

        // Minutes.
        String minutes = formatDurationPart(value % 60L, 'M');
        // Hours.
        String hours = formatDurationPart(value / 60L, 'H');

        return MessageFormatter.format("PT{0}{1}", hours, minutes);
    }

    /**
     * A zero part becomes an empty string rather than 0H or 0M.
     */
    private static String formatDurationPart(long value, char suffix)
    {
        if (value == 0)
            return "";
        else
            return MessageFormatter.format("{0}{1}", value, suffix);
    }

    private void writeDateProperty(String name, String elementName)
    {
        BuiltInDocumentProperties props = source.getDocument().getBuiltInDocumentProperties();
        // Some documents lack these dates, so the raw value must be a DateTimeValue before
        // getDateValue is used, and UNSET is treated as absent.
        DocumentProperty prop = props.get(name);
        // Some documents don't have these dates.
        if (!(prop.getRawValue() instanceof DateTimeValue))
            return;

        DateTimeValue date = prop.getDateValue();
        if (!DateTimeValue.isEqual(date, DateTimeValue.UNSET))
            writer.writeElement(elementName, NumberParser.formatDateTime(date));
    }

    private void writeCustomProperties()
    {
        CustomDocumentProperties props = source.getDocument().getCustomDocumentProperties();
        for (DocumentProperty prop : props)
        {
            Object value = prop.getRawValue();
            String text;
            int type = prop.getType();
            // Type codes 0 to 4 choose the formatter and the cast for the raw value. Any other
            // type hits continue before an element is started, so nothing at all is written for
            // it.
            switch (type)
            {
                case 0: // boolean
                    text = NumberParser.formatBoolean((Boolean) value);
                    break;
                case 1: // date and time
                    text = NumberParser.formatDateTime((DateTimeValue) value);
                    break;
                case 2: // double
                    text = NumberParser.formatDouble((Double) value);
                    break;
                case 3: // integer
                    text = NumberParser.formatInt((Integer) value);
                    break;
                case 4: // string
                    text = (String) value;
                    break;
                default:
                    continue; ///ignore
            }

            writer.startElement("meta:user-defined");
            writer.writeAttribute("meta:name", prop.getName());
            // The type code is turned into a value-type name by ValueParser.typeNameOf.
            // MetaReader.readUserDefined converts date, time, boolean and float back from text and
            // keeps any other value-type as text.
            writer.writeAttribute("meta:value-type", ValueParser.typeNameOf(prop.getType()));
            writer.writeText(text);
            writer.endElementNamed("meta:user-defined");
        }
    }

    ///#endregion
}
