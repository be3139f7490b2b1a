/*
 * Fills the document's built-in and custom properties from the archive's /meta.xml part.
 * readDocumentMeta opens the part, installs a new ElementReader on the OdtReader and walks
 * document-meta. Each child of a meta element is sent, by its position in elementNames, to a
 * property setter, a helper or a warning. The helpers do not take the cursor as an argument; they
 * fetch the installed reader and expect it to sit on their element. readTemplate and
 * readStatistics walk that element's attributes, and readUserDefined reads its attributes and then
 * its text. The same elementNames table also serves to look up attribute names and user-defined
 * value types.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class MetaReader
{
    ///#region Methods

    static void readDocumentMeta(OdtReader reader) throws Exception
    {
        PackagePart stream;
        // A package without a meta.xml part is not an error: the method returns and the properties
        // stay as they were.
        if ((stream = reader.getArchive().getPart("/meta.xml")) == null)
            return;

        ElementReader xmlReader = new ElementReader(stream.getStream());
        // The reader must be installed before the loop, because readMetaElements and every helper
        // get the cursor through reader.getXmlReader().
        reader.setXmlReader(xmlReader);

        OdtReader.warnVersionElements(reader, "document-meta");

        while (xmlReader.hasElement("document-meta"))
        {
            // Only meta children are read; any other child of document-meta is skipped whole, so
            // the loop stays in step with the XML.
            if ("meta".equals(xmlReader.getLocalName()))
                readMetaElements(reader);
            else
                xmlReader.skip();
        }
    }

    private static void readMetaElements(OdtReader reader)
    {
        ElementReader xml = reader.getXmlReader();
        BuiltInDocumentProperties props = reader.getDocument().getBuiltInDocumentProperties();
        // The flag is true only for the first keyword element met in this meta element and is
        // cleared after it, so each later keyword gets a separating comma; appendKeyword receives
        // it as its first parameter.
        boolean need_comma = true;
        while (reader.getXmlReader().hasElement("meta"))
        {
            // The case numbers are positions in elementNames, so inserting or reordering a name in
            // that table shifts every case here and in the helpers.
            switch (elementNames.indexOf(reader.getXmlReader().getLocalName()))
            {
                case 0: ///generator
                    props.setNameOfApplication(xml.getText());
                    break;
                case 1: ///template
                    readTemplate(reader);
                    break;
                case 2: ///description
                    props.setComments(xml.getText());
                    break;
                case 3: ///subject
                    props.setSubject(xml.getText());
                    break;
                case 4: ///keyword
                    appendKeyword(props, xml.getText(), need_comma);
                    need_comma = false;
                    break;
                case 5: ///initial-creator
                    props.setAuthor(xml.getText());
                    break;
                case 6: ///creator
                    props.setLastSavedBy(xml.getText());
                    break;
                case 7: ///title
                    props.setTitle(xml.getText());
                    break;
                case 8: ///creation-date
                    // All three dates are parsed by NumberParser.parseDateTime and stored through
                    // the raw setters; MetaWriter writes a date back only when its raw value is a
                    // DateTimeValue other than UNSET.
                    props.setRawCreatedTime(NumberParser.parseDateTime(xml.getText()));
                    break;
                case 9: ///date
                    props.setRawLastSavedTime(NumberParser.parseDateTime(xml.getText()));
                    break;
                case 10: ///Print date
                    props.setRawLastPrinted(NumberParser.parseDateTime(xml.getText()));
                    break;
                case 11: ///Revision number
                    // editing-cycles becomes the revision number, and MetaWriter.writeEditing
                    // writes the revision number back as editing-cycles.
                    props.setRevisionNumber(xml.getInt());
                    break;
                case 12: ///Total time
                    // The ISO 8601 editing-duration is first reduced to whole minutes; for
                    // example, PT1H30M becomes 90.
                    props.clampTotalEditingTime(parseDurationMinutes(xml.getText()));
                    break;
                case 13: ///Statistics
                    readStatistics(reader);
                    break;
                case 14: ///User defined.
                    readUserDefined(reader);
                    break;
                case 15: ///language
                case 16: ///auto-reload
                case 17: ///hyperlink-behaviour
                case 18: ///printed-by
                    // These four names are recognised but have no matching property, so they only
                    // produce an unsupported-node warning.
                    reader.warnUnsupportedNode(1, true, "office:meta");
                    break;
                default:
                    reader.getXmlReader().skip();
                    break;
            }
        }
    }

    /**
     * When first is true, the keyword is appended directly; otherwise a comma is appended before
     * it. Keyword elements a and then b therefore extend the stored text by a,b, which
     * MetaWriter.writeKeywords splits on commas again.
     */
    private static void appendKeyword(BuiltInDocumentProperties props, String keyword, boolean first)
    {
        if (!first)
            props.setKeywords(MessageFormatter.format("{0},", props.getKeywords()));

        props.setKeywords(MessageFormatter.format("{0}{1}", props.getKeywords(), keyword));
    }

    private static int parseDurationMinutes(String value)
    {
        // Upper-casing lets lower-case unit letters and pt match. Only the text after the first PT
        // is read, and a value without PT yields 0.
        String duration = value.toUpperCase();
        int startIndex = duration.indexOf("PT");
        if (startIndex == -1)
            return 0;

        // ISO8601 duration <PT H M S>.
        int dataLookup = startIndex + 2;
        String data = duration.substring(dataLookup);

        // Splitting on the unit letters leaves the numbers in the order they appear. The non-empty
        // pieces are gathered into range only to count how many numbers there are.
        String[] parts = MessageFormatter.splitAny(data, durationUnits);
        ArrayList<String> range = nonEmptyList(parts);

        // Detect the existence of key parts.
        int hour_index = data.indexOf("H");
        int minutes_index = data.indexOf("M");
        int secs_index = data.indexOf("S");

        // Retrieve numbers in the order they appear.
        double hours = parseDurationPart(parts, range, 0);
        double minutes = parseDurationPart(parts, range, 1);
        double secs = parseDurationPart(parts, range, 2);

        // Case 1: only one part defined.
        // Total time will consist only of minutes: <H> | <M> | <S>
        if (range.size() == 1)
        {
            // With one number, the hours slot holds it: PT90S gives 90/60 = 1, PT45M gives 45 and
            // PT2H gives 120.
            if (secs_index != -1)
                return (int)(hours/60);
            if (minutes_index != -1)
                return (int)hours;
            if (hour_index != -1)
                return (int)(hours*60);
        }

        // Case 2: there are two parts defined: <M S>, <H S> or <H M>.
        else if (range.size() == 2)
        {
            // With two numbers, the first two slots hold them. PT5M30S gives 5 + 30/60 = 5.5,
            // truncated to 5; PT1H30S gives 60 + 0.5, truncated to 60; PT1H30M gives 60 + 30 = 90.
            if (secs_index != -1 && minutes_index != -1)
                return (int)(hours + minutes / 60);
            if (secs_index != -1 && hour_index != -1)
                return (int)(hours* 60 + minutes / 60);
            if (minutes_index != -1 && hour_index != -1)
                return (int)(hours* 60 + minutes);
        }

        // Case 3: only three parts are defined: <H M S>
        else if (range.size() == 3)
            return (int)(hours* 60 + minutes + secs / 60);

        // Otherwise, the format is not valid.
        return 0;
    }

    /**
     * Keeps only the non-empty pieces; the caller uses the list just for its size.
     */
    private static ArrayList<String> nonEmptyList(String[] parts)
    {
        ArrayList<String> range = new ArrayList<String>();
        for (String part : parts)
        {
            if (StringUtil.isNotEmpty(part))
                CollectionUtil.add(range, part);
        }

        return range;
    }

    private static double parseDurationPart(String[] parts, ArrayList<String> range, int index)
    {
        // The size of range decides whether the slot exists, and the number is then parsed from
        // the split array at that index. A missing slot becomes NaN, and each branch of the caller
        // uses only the slots that its count guarantees.
        if (range.size() > index)
            return NumberParser.parseDouble(parts[index]);
        else
            return java.lang.Double.NaN;
    }

    /**
     * Reads one user-defined element: first its name and value-type attributes, then its text,
     * which is converted according to the value type and stored as a custom property.
     */
    private static void readUserDefined(OdtReader reader)
    {
        CustomDocumentProperties props = reader.getDocument().getCustomDocumentProperties();
        ElementReader xml = reader.getXmlReader();
        String name = "";
        String valueType = "";
        // Attribute iteration is started explicitly before nextAttribute is called in the loop.
        xml.startAttributes();
        while (xml.nextAttribute())
        {
            if ("name".equals(xml.getLocalName()))
            {
                // If a property with this name already exists, the method returns at once without
                // reading the text, so the first of several same-named elements wins.
                name = xml.getValue();
                // Don't replace existing values.
                if (props.contains(name))
                    return;
            }
            else if ("value-type".equals(xml.getLocalName()))
                valueType = xml.getValue();
        }

        // A missing or empty name attribute produces a warning, and the element's value is
        // dropped.
        if (!StringUtil.isNotEmpty(name))
        {
            reader.emitWarning(1, "Empty user-defined property name, ignored.");
            return;
        }

        String value = xml.getText();
        // Value types are looked up in elementNames too: date is 9, time 20, boolean 19 and float
        // 21. Any other value-type keeps the text as a string.
        switch (elementNames.indexOf( valueType))
        {
            case 9: // date
            case 20: // time
                props.getOrAddProperty(name, NumberParser.parseDateTime(value));
                break;
            case 19: // boolean
                props.getOrAddProperty(name, NumberParser.parseBoolean(value));
                break;
            case 21: // float
                props.getOrAddProperty(name, NumberParser.parseDouble(value));
                break;
            default:
                props.getOrAddProperty(name, value);
                break;
        }
    }

    /**
     * Walks the template element's attributes. href sets the template property, actuate, type,
     * title and date only warn, and any other attribute is reported as unexpected.
     */
    private static void readTemplate(OdtReader reader)
    {
        ElementReader xml = reader.getXmlReader();
        BuiltInDocumentProperties props = reader.getDocument().getBuiltInDocumentProperties();
        while (xml.nextAttribute())
        {
            // The title and date attributes reuse indices 7 and 9, the entries shared with the
            // meta element names.
            switch (elementNames.indexOf(xml.getLocalName()))
            {
                case 22: // href
                    props.setTemplate(xml.getValue());
                    break;
                case 23: // actuate
                case 24: // type
                case 7: // title
                case 9: // date
                    reader.warnUnsupportedNode(1, false, "meta:template");
                    break;
                default:
                    reader.warnUnexpectedTag("template", xml.getLocalName());
                    break;
            }
        }
    }

    /**
     * Maps statistic attributes onto the built-in counts. row-count feeds Lines, character-count
     * feeds CharactersWithSpaces and non-whitespace-character-count feeds Characters, the same
     * pairing that MetaWriter.writeStatistics writes back.
     */
    private static void readStatistics(OdtReader reader)
    {
        ElementReader xml = reader.getXmlReader();
        BuiltInDocumentProperties props = reader.getDocument().getBuiltInDocumentProperties();
        while (xml.nextAttribute())
        {
            switch (elementNames.indexOf(xml.getLocalName()))
            {
                case 25: // page-count
                    props.setPages(xml.getIntValue());
                    break;
                case 26: // paragraph-count
                    props.setParagraphs(xml.getIntValue());
                    break;
                case 27: // row-count
                    props.setLines(xml.getIntValue());
                    break;
                case 28: // word-count
                    props.setWords(xml.getIntValue());
                    break;
                case 29: // character-count
                    props.setCharactersWithSpaces(xml.getIntValue());
                    break;
                case 30: // non-whitespace-character-count
                    props.setCharacters(xml.getIntValue());
                    break;
                case 31: // cell-count
                case 32: // draw-count
                case 33: // frame-count
                case 34: // image-count
                case 35: // object-count
                case 36: // ole-object-count
                case 37: // sentence-count
                case 38: // syllable-count
                case 39: // table-count
                    reader.warnUnsupportedNode(1, false, "meta:document-statistic");
                    break;
                default:
                    reader.warnUnexpectedTag("document-statistic", xml.getLocalName());
                    break;
            }
        }
    }
    /**
     * Unit letters used to split durations in parseDurationMinutes; their order does not decide
     * which number belongs to which unit.
     */
    private static char[] durationUnits = new char[] { 'H', 'M', 'S' };
    /**
     * One table holds element names, attribute names and value types. Every case label in this
     * class is a position in it, as the range comments mark.
     */
    private static final KeywordTable elementNames =
        // 0 - 14
        new KeywordTable("generator", "template", "description", "subject", "keyword",
            "initial-creator", "creator", "title", "creation-date", "date",
            "print-date", "editing-cycles", "editing-duration", "document-statistic", "user-defined",
            // 15 - 19
            "language", "auto-reload", "hyperlink-behaviour", "printed-by", "boolean",
            // 20 - 24
            "time", "float", "href", "actuate", "type",
            // 25 - 39
            "page-count", "paragraph-count", "row-count", "word-count", "character-count",
            "non-whitespace-character-count", "cell-count", "draw-count", "frame-count", "image-count",
            "object-count", "ole-object-count", "sentence-count", "syllable-count", "table-count");
    ///#endregion
}
