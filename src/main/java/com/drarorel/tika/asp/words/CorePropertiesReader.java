/*
 * Reads the package's core-properties part, if the package relationships point to one, and copies
 * each recognized child of coreProperties into the document's built-in properties. Each element's
 * local name is looked up in ELEMENT_NAMES, so every case number in the switches is that name's
 * position in the table. Children not in the table go to the default branch and are skipped.
 * Keywords get their own method because value children must be joined into one string.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class CorePropertiesReader {
    static void read(DocumentLoader loader) throws Exception {
        PartElement element;
        // With no core-properties part, the built-in properties are left exactly as they were.
        if ((element = loader.getPart(loader.getPackageRelationships().getCoreRelationshipType())) == null)
            return;
        BuiltInDocumentProperties builtInProperties = loader.getDocument().getBuiltInDocumentProperties();
        while (element.moveToNextChild("coreProperties")) {
            // An index of 15 ("value") or a name missing from the table matches no case here, so
            // it falls to default and skipElement is called.
            switch (ELEMENT_NAMES.indexOf(element.getLocalName())) {
                case 0:
                    builtInProperties.setTitle(element.readElementText());
                    break;
                case 1:
                    builtInProperties.setSubject(element.readElementText());
                    break;
                case 2:
                    builtInProperties.setAuthor(element.readElementText());
                    break;
                case 3:
                    readKeywords(builtInProperties, element);
                    break;
                case 4:
                    builtInProperties.setComments(element.readElementText());
                    break;
                case 5:
                    builtInProperties.setLastSavedBy(element.readElementText());
                    break;
                case 6:
                    // Revision is read as an integer, and the three dates below go through
                    // IntParser.parseDate instead of being stored as text.
                    builtInProperties.setRevisionNumber(element.readElementInt());
                    break;
                case 7:
                    builtInProperties.setLastPrintedValue(IntParser.parseDate(element.readElementText()));
                    break;
                case 8:
                    builtInProperties.setCreateTimeValue(IntParser.parseDate(element.readElementText()));
                    break;
                case 9:
                    builtInProperties.setLastSavedTimeValue(IntParser.parseDate(element.readElementText()));
                    break;
                case 10:
                    builtInProperties.setCategory(element.readElementText());
                    break;
                case 11:
                    builtInProperties.setContentStatus(element.readElementText());
                    break;
                case 12:
                    builtInProperties.setContentType(element.readElementText());
                    break;
                case 13:
                    // Language and version have no dedicated setter, so they are written through
                    // the property looked up by name.
                    builtInProperties.get("Language").setValue(element.readElementText());
                    break;
                case 14:
                    builtInProperties.get("DocumentVersion").setValue(element.readElementText());
                    break;
                default:
                    element.skipElement();
                    break;
            }
        }
    }

    /**
     * Each "value" child is appended followed by ", ". Any other node visited here overwrites
     * keywords with its own value. With values "a" and "b" and no other node, the builder holds
     * "a, b, ", and the last two characters are cut to give "a, b". If keywords were already "c",
     * the result is "a, b, c".
     */
    private static void readKeywords(BuiltInDocumentProperties builtInProperties, PartElement element) {
        StringBuilder stringBuilder = new StringBuilder();
        while (element.moveToNext("keywords", 3)) {
            switch (ELEMENT_NAMES.indexOf(element.getLocalName())) {
                case 15:
                    element.getRootPart().ensureBasicCompliance();
                    NodeUtils.appendTo(stringBuilder, element.readElementText());
                    NodeUtils.appendTo(stringBuilder, ", ");
                    break;
                default:
                    builtInProperties.setKeywords(element.getValue());
                    break;
            }
        }
        // An empty builder means no value children were found, so whatever the default branch set
        // stays unchanged.
        if (stringBuilder.length() != 0)
            builtInProperties.setKeywords((builtInProperties.getKeywords().length() > 0) ? (stringBuilder
                    .toString() + builtInProperties.getKeywords()) : stringBuilder.substring(0, stringBuilder
                    .length() - 2));
    }

    /**
     * The array order fixes the case numbers used in both switches, so inserting a name shifts
     * every case after it.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
            new String[] { "title", "subject", "creator", "keywords", "description",
                    "lastModifiedBy", "revision", "lastPrinted", "created", "modified",
                    "category", "contentStatus", "contentType", "language", "version", "value" });
}
