/*
 * Fills a CustomXmlPart from the XML of its store item properties stream. It takes the itemID
 * attribute of the root element as the part's id, then walks the root's children and, inside
 * schemaRefs, appends each schemaRef uri attribute to the part's schemas. Names are matched
 * through ELEMENT_NAMES, whose order sets the switch case numbers. Any parse error becomes a
 * warning rather than an exception.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads information about custom Xml parts.
 */
final class DataStoreItemParser {
    /// <summary>
    /// Reads the content of a CustomXmlPart from the specified stream
    /// into the <see cref="CustomXmlPart"/> object.
    /// </summary>
    static void readDataStoreItem(InputSource stream, CustomXmlPart customPart, IWarningCallback warningCallback)
            throws Exception {
        // An empty stream leaves the part untouched and raises no warning.
        if (stream.length() == 0L)
            return;

        // Values read before a failure stay set on the part, because the catch below only warns.
        try {
            XmlReader reader = new XmlReader(stream);
            while (reader.moveToNextAttribute()) {
                // The case numbers are positions in ELEMENT_NAMES, so reordering that table means
                // renumbering every case.
                switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                    case 0: /* itemID */
                        customPart.setId(reader.getValue());
                        break;
                    default:
                        break;
                }
            }

            // Returns from the attributes to the root element so that its children can be walked.
            reader.moveToElement();
            while (reader.moveToNextChild("datastoreItem")) {
                switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                    case 1: /* schemaRefs */
                        readSchemaRefs(reader, customPart);
                        break;
                    default:
                        reader.skip();
                        break;
                }
            }
        } catch (Exception ex) {
            // The message carries no detail from the exception.
            NodeUtils.warn(warningCallback, 0,
                    "Error is occurred while parsing Custom XML data.", new Object[0]);
        }
    }

    /**
     * Reads the schema references of the part.
     */
    private static void readSchemaRefs(XmlReader reader, CustomXmlPart customPart) {
        while (reader.moveToNextChild("schemaRefs")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 2: /* schemaRef */
                    readSchemaRef(reader, customPart);
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
    }

    /**
     * Reads schemaRef data.
     */
    private static void readSchemaRef(XmlReader reader, CustomXmlPart customPart) {
        // Only the uri attribute is kept; each one found is appended.
        while (reader.moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 3: /* uri */
                    customPart.getSchemas().add(reader.getValue());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps possible Xml element names.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable("itemID", "schemaRefs", "schemaRef", "uri");
}
