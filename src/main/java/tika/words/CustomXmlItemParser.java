/*
 * Reads a custom XML part's properties XML into a CustomXmlPart. The root's itemID attribute
 * becomes the part Id, and every uri attribute found under schemaRefs/schemaRef is appended to the
 * part's schema list. parseItem walks the root and passes the reader to parseSchemaRefs, which
 * passes it to parseSchemaUris; each consumes one nesting level, and unknown elements are skipped.
 * The case numbers are positions in nodeNames.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Fills the custom xml part from the content of its Properties stream.
 */
final class CustomXmlItemParser {
    static void parseItem(tika.words.internal.OutputSink input, CustomXmlPart part, IWarningCallback callback) throws Exception {
        // An empty stream leaves the part untouched.
        if (input.getLength() == 0)
            return;

        try {
            ElementReader2 reader = new ElementReader2(input);

            while (reader.moveToNextAttribute()) {
                switch (CustomXmlItemParser.nodeNames.indexOf(reader.getLocalName())) {
                    case 0:
                        part.setId(reader.getValue());
                        break;

                    default:
                        break;
                }
            }

            // Move back from the attributes to the element itself so that readToNextChild can walk
            // its children.
            reader.moveToElement();

            while (reader.readToNextChild("datastoreItem")) {
                switch (CustomXmlItemParser.nodeNames.indexOf(reader.getLocalName())) {
                    // Index 1 is "schemaRefs" in nodeNames.
                    case 1:
                        parseSchemaRefs(reader, part);
                        break;

                    default:
                        reader.skip();
                        break;
                }
            }
        } catch (Exception ex) {
            // Any parse failure becomes a warning instead of an exception, and values already
            // stored in the part stay as they are.
            NodeUtils.warn(callback, 0, "Error is occurred while parsing Custom XML data.", new Object[0]);
        }
    }

    private static void parseSchemaRefs(ElementReader2 reader, CustomXmlPart part) {
        while (reader.readToNextChild("schemaRefs")) {
            switch (CustomXmlItemParser.nodeNames.indexOf(reader.getLocalName())) {
                case 2:
                    parseSchemaUris(reader, part);
                    break;

                default:
                    reader.skip();
                    break;
            }
        }
    }

    private static void parseSchemaUris(ElementReader2 reader, CustomXmlPart part) {
        while (reader.moveToNextAttribute())
            switch (CustomXmlItemParser.nodeNames.indexOf(reader.getLocalName())) {
                case 3:
                    // Index 3 is "uri", so each uri attribute adds one entry to the schema list.
                    part.getSchemas().add(reader.getValue());
                    break;

                default:
                    break;
            }
    }

    /**
     * The order matters: 0 is itemID, 1 schemaRefs, 2 schemaRef and 3 uri, matching the case
     * labels above.
     */
    private static final KeywordTable nodeNames = new KeywordTable("itemID", "schemaRefs", "schemaRef", "uri");
}
