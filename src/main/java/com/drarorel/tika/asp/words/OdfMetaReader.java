/*
 * Imports meta.xml from an OpenDocument package into the document's built-in and custom
 * properties. readDocumentMeta opens the part, installs a cursor on the context and passes each
 * office:meta element to readMetaElements, which dispatches on element names through metaNames.
 * Template, statistics and user-defined elements go to their own readers, which walk the
 * attributes through the same shared cursor. Editing durations become whole minutes through
 * parseDuration. Every case number in the readers is a position in metaNames, so the table and the
 * switches must change together.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

/**
* Responsible for reading and converting "meta.xml" stream from a OpenDocument package. 
*/
final class OdfMetaReader
{
    /**
     * Returns quietly when the package has no meta part; otherwise every meta element under
     * document-meta is read.
     */
    static void readDocumentMeta(OdfReaderContext context)
        throws Exception
    {
        ZipPackagePart part;
        // Without a meta part, the document's properties are left as they are.
        if ((part = context.getPackageReader().getPart("/meta.xml")) == null)
            return;

        ReaderCursor cur = new ReaderCursor(part.getStream());
        // The nested readers fetch the cursor from the context, so it must be set before reading.
        context.setXmlReader(cur);

        OdfReaderContext.warnVersionTransform(context, "document-meta");

        // Read the top level elements.
        while (cur.moveToNextChild("document-meta"))
        {
            // Only meta children are read; every other top-level child is skipped whole, without a
            // warning.
            if ("meta".equals(cur.getLocalName()))
                readMetaElements(context);
            else
                cur.skipElement();
        }
    }

    private static void readMetaElements(OdfReaderContext context)
    {
        // cur is the same cursor the loop reads through context.getXmlReader(), so both names
        // address one position.
        ReaderCursor cur = context.getXmlReader();

        // Reference to the doc property collection to which we will be adding doc properties.
        BuiltInDocumentProperties props = context.getDocument().getBuiltInDocumentProperties();

        // A comma goes before every keyword except the first, so keywords "a" and "b" are stored
        // as "a,b".
        boolean isFirstKeyword = true;

        // Read the available meta elements.
        while (context.getXmlReader().moveToNextChild("meta"))
        {
            // Case numbers are positions in metaNames. Reordering or inserting names there
            // requires changing every case here, in readUserDefined, in readTemplate and in
            // readStatistics.
            switch (metaNames.indexOf(context.getXmlReader().getLocalName()))
            {
                case 0:
                    // The generator text is stored unparsed as the application name.
                    props.setNameOfApplication(cur.readElementText());
                    break;

                case 1:
                    readTemplate(context);
                    break;

                case 2:
                    // description is stored as Comments.
                    props.setComments(cur.readElementText());
                    break;

                case 3:
                    props.setSubject(cur.readElementText());
                    break;

                case 4:
                    appendKeyword(props, cur.readElementText(), isFirstKeyword);
                    isFirstKeyword = false;
                    break;

                case 5:
                    // initial-creator becomes Author, while creator becomes LastSavedBy.
                    props.setAuthor(cur.readElementText());
                    break;

                case 6:
                    props.setLastSavedBy(cur.readElementText());
                    break;

                case 7:
                    props.setTitle(cur.readElementText());
                    break;

                case 8:
                    // creation-date, date and print-date all go through IntParser.parseDateTime
                    // before being stored.
                    props.setCreateTimeValue(IntParser.parseDateTime(cur.readElementText()));
                    break;

                case 9:
                    props.setLastSavedTimeValue(IntParser.parseDateTime(cur.readElementText()));
                    break;

                case 10:
                    props.setLastPrintedValue(IntParser.parseDateTime(cur.readElementText()));
                    break;

                case 11:
                    // meta:editing-cycles is stored as the revision number.
                    props.setRevisionNumber(cur.readElementInt());
                    break;

                case 12:
                    // The editing duration is stored in whole minutes.
                    props.setTotalEditingTimeSafe(parseDuration(cur.readElementText()));
                    break;

                case 13:
                    // readStatistics and readTemplate read attributes only, while readUserDefined
                    // also reads the element text.
                    readStatistics(context);
                    break;

                case 14:
                    readUserDefined(context);
                    break;

                // language, auto-reload, hyperlink-behaviour, printed-by
                case 15:
                case 16:
                case 17:
                case 18:
                    // These four elements are recognised but not imported; each produces an import
                    // warning naming office:meta.
                    context.warnImportCurrentTag(1, true, "office:meta");
                    break;

                default:
                    // Any other element, unknown to metaNames or at a later position such as
                    // boolean, is skipped without a warning.
                    context.getXmlReader().skipElement();
                    break;
            }
        }
    }

    /**
     * Example: Keywords "a", val "b", not first: the first format gives "a,", the second "a,b".
     * The first keyword is appended directly to whatever Keywords already holds, with no comma
     * before it.
     */
    private static void appendKeyword(BuiltInDocumentProperties props, String val, boolean isFirstKeyword)
    {
        if (!isFirstKeyword)
            props.setKeywords(MessageFormatter.format("{0},", props.getKeywords()));

        props.setKeywords(MessageFormatter.format("{0}{1}", props.getKeywords(), val));
    }

    /**
    * Parses a duration such as "PT1H30M" into minutes.
    */
    private static int parseDuration(String dur)
    {
        double hours;
        double minutes;
        double sec;
        int posT;

        // Upper-casing makes "pt1h30m" parse the same as "PT1H30M".
        String test = dur.toUpperCase();

        // Text without "PT" gives 0.
        if ((posT = test.indexOf("PT")) == -1)
            return 0;

        // Keep only the part after "PT".
        test = test.substring(posT + 2);
        // "1H30M" splits on H, M and S into the numbers 1 and 30.
        String[] tokens = MessageFormatter.split(test, durationUnits);

        // These positions only tell which unit letters appear; each is compared with -1, never
        // with another, so they do not fix the order of values.
        int posH = test.indexOf("H");
        int posM = test.indexOf("M");
        int posS = test.indexOf("S");

        // The count of non-empty values picks the switch case, so "1H30M" gives two values.
        ArrayList<String> numbers = splitNonEmpty(tokens);

        // The number of values and the unit letters present decide what each value means.
        switch (numbers.size())
        {
            case 3:
                // Hours, minutes and seconds.
                hours = parseNumberAt(tokens, numbers, 0);
                // Values are taken in order of appearance, so hours, minutes and seconds must come
                // in that order.
                minutes = parseNumberAt(tokens, numbers, 1);
                sec = parseNumberAt(tokens, numbers, 2);

                // "PT2H15M30S" gives 120 + 15 + 0.5 = 135.5, which the cast truncates to 135.
                return (int) ((hours * 60) + minutes + (sec / 60));

            case 2:
                // Minutes and seconds.
                if ((posS != -1 && posM != -1))
                {
                    // Minutes and seconds is checked first, so "PT5M30S" gives 5 + 0.5 = 5.5,
                    // truncated to 5.
                    minutes = parseNumberAt(tokens, numbers, 0);
                    sec = parseNumberAt(tokens, numbers, 1);

                    return (int) (minutes + (sec / 60));
                }
                // Hours and seconds.
                else if ((posS != -1 && posH != -1))
                {
                    // "PT1H30S" gives 60 + 0.5 = 60.5, truncated to 60.
                    hours = parseNumberAt(tokens, numbers, 0);
                    sec = parseNumberAt(tokens, numbers, 1);

                    return (int) ((hours * 60) + (sec / 60));
                }
                // Hours and minutes.
                else if ((posM != -1 && posH != -1))
                {
                    // "PT1H30M" gives 60 + 30 = 90.
                    hours = parseNumberAt(tokens, numbers, 0);
                    minutes = parseNumberAt(tokens, numbers, 1);

                    return (int) ((hours * 60) + minutes);
                }
                else
                    return 0;

            case 1:
                // Seconds
                if (posS != -1)
                {
                    sec = parseNumberAt(tokens, numbers, 0);

                    // Fewer than 60 seconds truncates to 0 minutes.
                    return (int) (sec / 60);
                }
                // minutes
                else if (posM != -1)
                {
                    // "PT45M" gives 45; a fractional value such as "1.5M" truncates to 1.
                    minutes = parseNumberAt(tokens, numbers, 0);

                    return (int) minutes;
                }
                // hours
                else if (posH != -1)
                {
                    // "PT2H" gives 120.
                    hours = parseNumberAt(tokens, numbers, 0);

                    return (int) (hours * 60);
                }
                else
                    return 0;
        }

        // Reached when no value or more than three values remain, as for "PT" alone.
        return 0;
    }

    /**
     * Example: tokens "1", "30" and an empty one give a list holding "1" and "30".
     */
    private static ArrayList<String> splitNonEmpty(final String[] tokens)
    {
        ArrayList<String> nonEmptyNumbers = new ArrayList<String>();

        // Empty tokens left by adjacent or trailing unit letters are dropped before counting.
        for (String s : tokens)
            if (StringUtil2.isNotEmpty(s))
                NodeUtils.addItem(nonEmptyNumbers, s);

        return nonEmptyNumbers;
    }

    /**
     * The value is read from tokens, not from numbers. A missing position gives NaN, and Java
     * casts a NaN result to int as 0.
     */
    private static double parseNumberAt(String[] tokens, ArrayList<String> numbers, int toParse)
    {
        if (numbers.size() > toParse)
            return IntParser.parseDouble(tokens[toParse]);
        else
            return Double.NaN;
    }

    /**
     * Reads the name and value-type attributes of meta:user-defined, then its text, and adds a
     * custom property typed by value-type.
     */
    private static void readUserDefined(OdfReaderContext context)
    {
        CustomDocumentProperties props = context.getDocument().getCustomDocumentProperties();
        ReaderCursor cur = context.getXmlReader();

        String name = "";
        String type = "";

        // Moves the cursor to the element itself before its attributes are walked.
        cur.moveToElement();

        while (cur.moveToNextAttribute())
            if ("name".equals(cur.getLocalName()))
            {
                // The duplicate check runs as soon as name is read, so the first element with a
                // given name keeps its value and later ones are left unread.
                name = cur.getValue();

                // Do not add custom properties with the same name twice.
                if (props.contains(name))
                    return;
            }
            else if ("value-type".equals(cur.getLocalName()))
                type = cur.getValue();

        // A property without a name is dropped with a warning.
        if (!StringUtil2.isNotEmpty(name))
        {
            context.addWarning(1, "Empty user-defined property name, ignored.");
            return;
        }

        // The text is read only after the name is accepted, and is parsed below according to type.
        String val = cur.readElementText();

        // The value types reuse metaNames positions: "date" is 9, "time" 20, "boolean" 19 and
        // "float" 21.
        switch (metaNames.indexOf(type))
        {
            // date, time
            case 9:
            case 20:
                // Both date and time values are stored as the result of parseDateTime.
                props.getOrAdd(name, IntParser.parseDateTime(val));
                break;

            // boolean
            case 19:
                props.getOrAdd(name, IntParser.parseBoolean(val));
                break;

            // float
            case 21:
                props.getOrAdd(name, IntParser.parseDouble(val));
                break;

            // Any other value type, such as "string", is stored as text.
            default:
                props.getOrAdd(name, val);
                break;
        }
    }

    private static void readTemplate(OdfReaderContext context)
    {
        ReaderCursor cur = context.getXmlReader();
        BuiltInDocumentProperties props = context.getDocument().getBuiltInDocumentProperties();

        // Every attribute of meta:template is examined; only href is imported.
        while (cur.moveToNextAttribute())
            switch (metaNames.indexOf(cur.getLocalName()))
            {
                // href
                case 22:
                    // The href text is stored as the Template property without further change.
                    props.setTemplate(cur.getValue());
                    break;

                // title, date, actuate, type
                case 7:
                // title (7) and date (9) reuse the meta element positions, so the same names serve
                // both tables.
                case 9:
                case 23:
                case 24:
                    context.warnImportCurrentTag(1, false, "meta:template");
                    break;

                default:
                    context.warnUnexpectedTag("template", cur.getLocalName());
                    break;
            }
    }

    /**
     * Reads the attributes of meta:document-statistic; each imported count is read with
     * getIntValue, so page-count="3" sets Pages to 3.
     */
    private static void readStatistics(OdfReaderContext context)
    {
        ReaderCursor cur = context.getXmlReader();
        BuiltInDocumentProperties props = context.getDocument().getBuiltInDocumentProperties();

        while (cur.moveToNextAttribute())
            switch (metaNames.indexOf(cur.getLocalName()))
            {
                case 25:
                    props.setPages(cur.getIntValue());
                    break;

                case 26:
                    props.setParagraphs(cur.getIntValue());
                    break;

                case 27:
                    // meta:row-count maps to Lines, matching the writer.
                    props.setLines(cur.getIntValue());
                    break;

                case 28:
                    props.setWords(cur.getIntValue());
                    break;

                case 29:
                    // character-count, position 29, goes to CharactersWithSpaces, while
                    // non-whitespace-character-count, position 30, goes to Characters.
                    props.setCharactersWithSpaces(cur.getIntValue());
                    break;

                case 30:
                    props.setCharacters(cur.getIntValue());
                    break;

                // Statistics that are not imported.
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                    // cell-count through table-count are recognised but only warned about.
                    context.warnImportCurrentTag(1, false, "meta:document-statistic");
                    break;

                default:
                    // Attribute names outside metaNames, or at positions with no case here, are
                    // reported as unexpected.
                    context.warnUnexpectedTag("document-statistic", cur.getLocalName());
                    break;
            }
    }

    /**
     * These unit letters split a duration into its numbers.
     */
    private static char[] durationUnits = new char[] { 'H', 'M', 'S' };

    /**
     * Indices into this table are hard-coded in the readers above, so its order must not change.
     * New names go at the end.
     */
    private static final KeywordTable metaNames = new KeywordTable(
        "generator",
        "template",
        "description",
        "subject",
        "keyword",
        "initial-creator",
        "creator",
        "title",
        "creation-date",
        "date",
        "print-date",
        "editing-cycles",
        "editing-duration",
        "document-statistic",
        "user-defined",
        "language",
        "auto-reload",
        "hyperlink-behaviour",
        "printed-by",
        "boolean",
        "time",
        "float",
        "href",
        "actuate",
        "type",
        "page-count",
        "paragraph-count",
        "row-count",
        "word-count",
        "character-count",
        "non-whitespace-character-count",
        "cell-count",
        "draw-count",
        "frame-count",
        "image-count",
        "object-count",
        "ole-object-count",
        "sentence-count",
        "syllable-count",
        "table-count");
}
