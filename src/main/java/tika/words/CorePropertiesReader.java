/*
 * Fills the document's built-in properties from the package's core-properties part.
 * readCoreProperties finds that part through its relationship id and walks the child elements of
 * coreProperties. It maps each element's local name to its position in the shared keyword table
 * and stores the element's text, integer or parsed date in the matching property. Keywords go
 * through readKeywords, which merges value child elements with the element's own text.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;

final class CorePropertiesReader
{
    /**
     * Reads the core properties from the document container.
     */
    static void readCoreProperties(PackageLoader packageLoader) throws Exception
    {
        // Specifically open the package relationship to the core properties.
        PartElement reader = packageLoader.getPartReference(packageLoader.getRelationshipIds()
                .getCorePropertiesId());
        // Early out if the part does not exist.
        if (reader == null)
            return;

        BuiltInDocumentProperties properties = packageLoader.getDocument()
                .getBuiltInDocumentProperties();

        // The loop continues while readNextChild reports another child of the coreProperties
        // element.
        while (reader.readNextChild("coreProperties"))
        {
            // The case numbers are positions in the tags table, so inserting or reordering a name
            // there shifts every later case; names with no case fall out of the switch.
            switch (tags.indexOf(reader.getLocalName()))
            {
                // Each case consumes its element through a read call, and continue then bypasses
                // the skipElement below.
                case 0: // title
                    // Title and description are read with readText(false), while the other string
                    // properties use readString.
                    properties.setTitle(reader.readText(false));
                    continue;
                case 1: // subject
                    properties.setSubject(reader.readString());
                    continue;
                case 2: // creator
                    properties.setAuthor(reader.readString());
                    continue;
                case 3: // keywords
                    readKeywords(properties, reader);
                    continue;
                case 4: // description
                    properties.setComments(reader.readText(false));
                    continue;
                case 5: // lastModifiedBy
                    properties.setLastSavedBy(reader.readString());
                    continue;
                case 6: // revision
                    properties.setRevisionNumber(reader.readInt());
                    continue;
                case 7: // lastPrinted
                    // Dates are parsed by NumberParser and stored through the raw setters.
                    properties.setRawLastPrinted(
                            NumberParser.parseDate(reader.readString()));
                    continue;
                case 8: // created
                    properties.setRawCreatedTime(
                            NumberParser.parseDate(reader.readString()));
                    continue;
                case 9: // modified
                    properties.setRawLastSavedTime(
                            NumberParser.parseDate(reader.readString()));
                    continue;
                case 10: // category
                    properties.setCategory(reader.readString());
                    continue;
                case 11: // contentStatus
                    properties.setContentStatus(reader.readString());
                    continue;
                case 12: // contentType
                    properties.setContentType(reader.readString());
                    continue;
                case 13: // language
                    // Language and DocumentVersion are reached by property name through get rather
                    // than through dedicated setters.
                    properties.get("Language")
                            .setValue(reader.readString());
                    continue;
                case 14: // version
                    properties.get("DocumentVersion")
                            .setValue(reader.readString());
                    continue;
            }

            // Reached only for unhandled elements, so the reader moves past their whole content.
            reader.skipElement();
        }
    }

    /**
     * Reads the keywords for the document properties object. Keywords may be given as the text of
     * the keywords element or as value elements; the values are placed first.
     */
    private static void readKeywords(BuiltInDocumentProperties properties, PartElement reader)
    {
        // Collects the value entries, each followed by ", ".
        StringBuilder sb = new StringBuilder();

        // Walks the nodes inside keywords until that element ends.
        while (reader.readNextNode("keywords", 3))
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                // Shares the tags table with the outer switch, so "value" is index 15.
                case 15: // value
                    reader.getContext().prepareValueRead();
                    CollectionUtil.append(sb, reader.readString());
                    CollectionUtil.append(sb, ", ");
                    continue;
            }

            // Any other node replaces the keywords with its value, so the last such node wins.
            properties.setKeywords(reader.getValue());
        }

        // Late processing of the string.
        if (sb.length() != 0)
        {
            // With values "a" and "b", sb holds "a, b, ". If text "c" was also read, the result is
            // "a, b, c". With no text, the trailing two characters are cut, giving "a, b".
            if (properties.getKeywords().length() > 0)
                properties.setKeywords(sb.toString() + properties.getKeywords());
            else
                properties.setKeywords(sb.substring(0, sb.length() - 2));
        }
    }

    /**
     * The table order defines the indices used by both switches; "value" is matched only inside
     * readKeywords.
     */
    private static final KeywordTable tags = new KeywordTable(
            "title",
            "subject",
            "creator",
            "keywords",
            "description",
            "lastModifiedBy",
            "revision",
            "lastPrinted",
            "created",
            "modified",
            "category",
            "contentStatus",
            "contentType",
            "language",
            "version",
            "value"
    );
}
