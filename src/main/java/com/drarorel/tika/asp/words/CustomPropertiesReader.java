/*
 * Reads the custom-properties part, if the package relationships point to one, into the document's
 * custom properties. For each property element, the name and linkTarget attributes are read first.
 * Then each child element's local name (bool, i4, r8, lpwstr, filetime) selects how its text is
 * parsed before getOrAdd is called with that name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class CustomPropertiesReader {
    static void read(DocumentLoader loader) throws Exception {
        PartElement element;
        if ((element = loader.getPart(loader.getPackageRelationships().getCustomPropertiesRelationship())) == null)
            return;
        CustomDocumentProperties docProperties = loader.getDocument().getCustomDocumentProperties();
        // Only "property" children (index 0) are read; everything else under Properties is
        // skipped.
        while (element.moveToNextChild("Properties")) {
            switch (ELEMENT_NAMES.indexOf(element.getLocalName())) {
                case 0:
                    readPropertyGroup(docProperties, element);
                    break;
                default:
                    element.skipElement();
                    break;
            }
        }
    }

    /**
     * All attributes are read before any child. fmtid and pid match no case, so they are ignored,
     * and only name (3) and linkTarget (4) are kept.
     */
    private static void readPropertyGroup(CustomDocumentProperties properties, PartElement element) {
        String name = null;
        String linkSource = null;
        while (element.moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(element.getLocalName())) {
                case 3:
                    name = element.getValue();
                    break;
                case 4:
                    linkSource = element.getValue();
                    break;
            }
        }
        // A property without a non-empty name returns without reading its children.
        if (!StringUtil2.isNotEmpty(name))
            return;
        while (element.moveToNextChild("property")) {
            DocumentProperty property = null;
            switch (ELEMENT_NAMES.indexOf(element.getLocalName())) {
                case 5:
                    // The bool and filetime results are not assigned to property, so the link
                    // source below is applied only to i4, r8 and lpwstr values.
                    properties.getOrAdd(name, element.readBooleanState(false));
                    break;
                case 6:
                    property = properties.getOrAdd(name, element.readElementInt());
                    break;
                case 7:
                    property = properties.getOrAdd(name, IntParser.parseDouble(element.readElementText()));
                    break;
                case 8:
                    property = properties.getOrAdd(name, element.readElementText());
                    break;
                case 9:
                    properties.getOrAdd(name, IntParser.parseDate(element.readElementText()));
                    break;
                default:
                    element.skipElement();
                    break;
            }
            // The link source is applied only when the attribute was non-empty and a property was
            // captured from this child.
            if (StringUtil2.isNotEmpty(linkSource) && property != null)
                property.setLinkSourceInternal(linkSource);
        }
    }

    /**
     * Case numbers in both methods are positions in this array: "property" is 0, "name" is 3,
     * "bool" through "filetime" are 5 to 9.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
            new String[] { "property", "fmtid", "pid", "name", "linkTarget", "bool", "i4", "r8", "lpwstr", "filetime" });
}
