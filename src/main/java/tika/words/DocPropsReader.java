/*
 * Reads the application-properties part of a package into the document's built-in properties.
 * readDocProps walks each child of Properties, looks its local name up in the keyword table and
 * passes the value to a setter. HeadingPairs and TitlesOfParts are handed to helpers that descend
 * into their vector child through readVectorValues and readVariant. Every lookup returns a
 * position in the same table, so each case label depends on the order of the table's entries.
 */
package tika.words;

import java.util.ArrayList;
import java.util.List;

import tika.words.internal.KeywordTable;

final class DocPropsReader {
    static void readDocProps(PackageLoader pkgLoader) throws Exception {
        PartElement r;
        // With no application-properties relationship, or no part behind it, the method returns
        // and the built-in properties keep the values they already had.
        if ((r = pkgLoader.getPartReference(pkgLoader.getRelationshipIds().getAppPropertiesId())) == null)
            return;

        BuiltInDocumentProperties builtInProps = pkgLoader.getDocument().getBuiltInDocumentProperties();
        while (r.moveToChildOf("Properties")) {
            // The case number is the name's position in the keyword table. For example,
            // CharactersWithSpaces is entry 15, which is why case 15 sits among the count cases
            // instead of in numeric order.
            switch (keywords.indexOf(r.getLocalName())) {
                case 0: // Template
                    builtInProps.setTemplate(r.readStringValue());
                    break;

                case 1: // TotalTime
                    // TotalTime goes through the clamping setter rather than a plain assignment,
                    // so whatever range that setter enforces applies to the value read.
                    builtInProps.clampTotalEditingTime(r.readIntValue());
                    break;

                case 2: // Pages
                    builtInProps.setPages(r.readIntValue());
                    break;

                case 3: // Words
                    builtInProps.setWords(r.readIntValue());
                    break;

                case 4: // Characters
                    builtInProps.setCharacters(r.readIntValue());
                    break;

                case 15: // CharactersWithSpaces
                    builtInProps.setCharactersWithSpaces(r.readIntValue());
                    break;

                case 5: // Application
                    builtInProps.setNameOfApplication(r.readStringValue());
                    break;

                case 6: // DocSecurity
                    builtInProps.setSecurity(r.readIntValue());
                    break;

                case 7: // Lines
                    builtInProps.setLines(r.readIntValue());
                    break;

                case 8: // Paragraphs
                    builtInProps.setParagraphs(r.readIntValue());
                    break;

                case 10: // HeadingPairs
                    builtInProps.setHeadingPairs(readHeadingPairs(r));
                    break;

                case 11: // TitlesOfParts
                    builtInProps.setTitlesOfParts(readTitlesOfParts(r));
                    break;

                case 12: // Manager
                    builtInProps.setManager(r.readStringValue());
                    break;

                case 13: // Company
                    builtInProps.setCompany(r.readStringValue());
                    break;

                case 19: // HyperlinkBase
                    builtInProps.setHyperlinkBase(r.readStringValue());
                    break;

                case 20: // AppVersion
                    builtInProps.setVersion(StyleValues.parseVersion(r.readStringValue()));
                    break;

                // These names are recognised but dropped; unlike the default branch they do not
                // call skipCurrent.
                case 9:  // ScaleCrop
                case 14: // LinksUpToDate
                case 16: // SharedDoc
                case 17: // HLinks
                case 18: // HyperlinksChanged
                case 21: // DigSig
                    break;

                // Any other child is passed to skipCurrent, including table entries that only
                // belong inside vectors.
                default:
                    r.skipCurrent();
                    break;
            }
        }
    }

    /**
     * Returns the values of the first vector child of HeadingPairs and passes over other children;
     * an element without a vector yields an empty array, not null.
     */
    private static Object[] readHeadingPairs(PartElement r) {
        while (r.moveToChildOf("HeadingPairs")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 22: // vector
                    return readVectorValues(r);

                default:
                    break;
            }
        }

        return new Object[0];
    }

    /**
     * Works like readHeadingPairs but narrows the vector values to a String array of the same
     * length, which is empty when no vector child is present.
     */
    private static String[] readTitlesOfParts(PartElement r) {
        while (r.moveToChildOf("TitlesOfParts")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 22: { // vector
                    Object[] values = readVectorValues(r);

                    String[] result = new String[values.length];
                    // System.arraycopy into a String[] requires every value to be a String, as it
                    // is for lpstr entries and for variants holding lpstr.
                    System.arraycopy(values, 0, result, 0, values.length);

                    return result;
                }

                default:
                    break;
            }
        }

        return new String[0];
    }

    /**
     * Consumes the vector's attributes first, then collects each child at depth 3 under vector in
     * document order. A variant contributes what readVariant returns (a String, an Integer or
     * null), an lpstr contributes its string, and any other name adds nothing.
     */
    private static Object[] readVectorValues(PartElement r) {
        while (r.moveToNextAttribute()) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 23: // size
                    r.getAttributeAsInt();
                    break;

                default:
                    break;
            }
        }

        List<Object> result = new ArrayList<Object>();

        while (r.moveToChildAtDepth("vector", 3)) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 25: // variant
                    result.add(readVariant(r));
                    break;

                case 26: // lpstr
                    result.add(r.readStringValue());
                    break;

                default:
                    break;
            }
        }

        return result.toArray();
    }

    /**
     * Returns the first lpstr child as a String or the first i4 child as a boxed Integer, passing
     * over other children; a variant with neither gives null, which readVectorValues still adds to
     * its list.
     */
    private static Object readVariant(PartElement r) {
        while (r.moveToChildOf("variant")) {
            switch (keywords.indexOf(r.getLocalName())) {
                case 26: // lpstr
                    return r.readStringValue();
                case 27: // i4
                    return r.readIntValue();
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Every switch in the class compares against positions in this list, from Template at 0 to i4
     * at 27, so inserting or reordering an entry remaps the case labels without any error.
     */
    private static final KeywordTable keywords = new KeywordTable(
            "Template",
            "TotalTime",
            "Pages",
            "Words",
            "Characters",
            "Application",
            "DocSecurity",
            "Lines",
            "Paragraphs",
            "ScaleCrop",
            "HeadingPairs",
            "TitlesOfParts",
            "Manager",
            "Company",
            "LinksUpToDate",
            "CharactersWithSpaces",
            "SharedDoc",
            "HLinks",
            "HyperlinksChanged",
            "HyperlinkBase",
            "AppVersion",
            "DigSig",
            "vector",
            "size",
            "baseType",
            "variant",
            "lpstr",
            "i4"
    );

    private DocPropsReader() {
    }
}
