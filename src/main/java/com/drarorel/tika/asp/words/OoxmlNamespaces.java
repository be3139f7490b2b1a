/*
 * Keeps two parallel 38-slot tables of namespace URIs, one strict and one transitional, filled
 * once in the static initializer. lookupNamespace picks a table by a flag, and toStrict and
 * toTransitional translate a URI by finding its position in one table and reading the other. Three
 * static lists built in the same block classify URIs as ignorable, chartex or VML. An instance
 * fixes the strict flag when constructed and answers per-index getters through it. The
 * relationship types it derives from index 0 therefore also follow that flag, while the
 * fixed-string types do not.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

final class OoxmlNamespaces
{
    /**
     * Built in the static block from indices 14 to 20; no other code in this class modifies it.
     */
    private static ArrayList<String> ignorableNamespaces;
    
    /**
     * Built from indices 28 to 33.
     */
    private static ArrayList<String> chartExNamespaces;
    
    /**
     * Holds three literal URNs and one table URI.
     */
    private static ArrayList<String> vmlNamespaces;
    
    static {
        // The lists are created first and the tables filled next. The lookupNamespace calls below
        // read the transitional table, so they must stay after initTransitionalNamespaces.
        OoxmlNamespaces.ignorableNamespaces = new ArrayList<String>();
        OoxmlNamespaces.chartExNamespaces = new ArrayList<String>();
        OoxmlNamespaces.vmlNamespaces = new ArrayList<String>();
        // Both tables have indices 0 to 37, and each init method assigns every slot once. A new
        // index must be added to both tables at the same position, or toStrict and toTransitional
        // lose the pairing.
        OoxmlNamespaces.strictNamespaces = new String[38];
        initStrictNamespaces();
        OoxmlNamespaces.transitionalNamespaces = new String[38];
        initTransitionalNamespaces();
        // These entries come from the transitional table, but indices 14 to 20 hold the same URI
        // in both tables, so a strict document's URIs match as well.
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.ignorableNamespaces, lookupNamespace(15, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.ignorableNamespaces, lookupNamespace(16, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.ignorableNamespaces, lookupNamespace(20, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.ignorableNamespaces, lookupNamespace(17, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.ignorableNamespaces, lookupNamespace(18, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.ignorableNamespaces, lookupNamespace(19, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.ignorableNamespaces, lookupNamespace(14, false));
        // Indices 28 to 33 are also identical in both tables.
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.chartExNamespaces, lookupNamespace(28, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.chartExNamespaces, lookupNamespace(29, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.chartExNamespaces, lookupNamespace(30, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.chartExNamespaces, lookupNamespace(31, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.chartExNamespaces, lookupNamespace(32, false));
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.chartExNamespaces, lookupNamespace(33, false));
        // The first three entries have no table index. The fourth equals transitional index 27,
        // while strict index 27 differs, so isVml is false for the strict math URI.
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.vmlNamespaces, "urn:schemas-microsoft-com:vml");
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.vmlNamespaces, "urn:schemas-microsoft-com:office:office");
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.vmlNamespaces, "urn:schemas-microsoft-com:office:word");
        com.drarorel.tika.asp.words.internal.NodeUtils.add(OoxmlNamespaces.vmlNamespaces, "http://schemas.openxmlformats.org/officeDocument/2006/math");
    }
    
    static boolean isIgnorable(final String ns) {
        // ArrayList.contains uses equals, so the match is exact and case-sensitive; a trailing
        // slash or different case gives false.
        return OoxmlNamespaces.ignorableNamespaces.contains(ns);
    }
    
    static boolean isChartEx(final String ns) {
        return OoxmlNamespaces.chartExNamespaces.contains(ns);
    }
    
    static boolean isVml(final String ns) {
        return OoxmlNamespaces.vmlNamespaces.contains(ns);
    }
    
    /**
     * This is the instance form of lookupNamespace; the flag fixed at construction picks the
     * table.
     */
    private String namespaceAt(final int index) {
        return lookupNamespace(index, this.strict);
    }
    
    static String lookupNamespace(final int index, final boolean strict) {
        // There is no range check, so an index outside 0 to 37 throws
        // ArrayIndexOutOfBoundsException. For example, index 1 returns the strict or the
        // transitional main namespace depending on the flag, while index 14 returns the same
        // string either way.
        return strict ? OoxmlNamespaces.strictNamespaces[index] : OoxmlNamespaces.transitionalNamespaces[index];
    }
    
    static String toTransitional(final String ns) {
        // This is a linear scan of the strict table: the first position whose entry equals ns
        // selects the transitional entry at that position. A URI found nowhere in the strict
        // table, such as one already in transitional form, comes back unchanged. For shared
        // indices like 2 or 11 the result equals the input.
        for (int i = 0; i < OoxmlNamespaces.strictNamespaces.length; ++i) {
            if (MessageFormatter.areEqual(OoxmlNamespaces.strictNamespaces[i], ns)) {
                return OoxmlNamespaces.transitionalNamespaces[i];
            }
        }
        return ns;
    }
    
    static String toStrict(final String ns) {
        // This mirrors toTransitional by scanning the transitional table and returning the strict
        // entry at the matching index. For example, transitional index 27 maps to the strict math
        // namespace, and an unknown URI is returned as is.
        for (int i = 0; i < OoxmlNamespaces.transitionalNamespaces.length; ++i) {
            if (MessageFormatter.areEqual(OoxmlNamespaces.transitionalNamespaces[i], ns)) {
                return OoxmlNamespaces.strictNamespaces[i];
            }
        }
        return ns;
    }
    
    OoxmlNamespaces(final boolean strict) {
        // Only the constructor sets this flag, so a single instance never mixes the two forms.
        this.strict = strict;
    }
    
    final String getRelationshipsNamespace() {
        // Index 0 is also the base of every relationship type built by officeRelationship, so the
        // flag changes those as well.
        return this.namespaceAt(0);
    }
    
    final String getMainNamespace() {
        // MailMergeReader compares against lookupNamespace(1, ...) directly, with the flag taken
        // from the import settings rather than from an instance.
        return this.namespaceAt(1);
    }
    
    final String getWordmlNamespace() {
        // Index 2 is identical in both tables, so the flag makes no difference here.
        return this.namespaceAt(2);
    }
    
    final String getSchemaLibraryNamespace() {
        return this.namespaceAt(3);
    }
    
    final String getWordprocessingDrawingNamespace() {
        // Index 5 differs between the tables, unlike index 16, which
        // getWordprocessingDrawing2010Namespace returns.
        return this.namespaceAt(5);
    }
    
    final String getDrawingmlNamespace() {
        // Index 6 differs between the tables.
        return this.namespaceAt(6);
    }
    
    final String getActiveXNamespace() {
        return this.namespaceAt(11);
    }
    
    final String getMarkupCompatibilityNamespace() {
        // Index 14 is in the ignorable list, as are indices 15 to 20 returned by the getters that
        // follow.
        return this.namespaceAt(14);
    }
    
    final String getWordprocessingCanvasNamespace() {
        return this.namespaceAt(15);
    }
    
    final String getWordprocessingDrawing2010Namespace() {
        return this.namespaceAt(16);
    }
    
    final String getWordprocessingGroupNamespace() {
        return this.namespaceAt(17);
    }
    
    final String getWordprocessingInkNamespace() {
        return this.namespaceAt(18);
    }
    
    final String getWordprocessingShapeNamespace() {
        return this.namespaceAt(19);
    }
    
    final String getMathNamespace() {
        // Index 27 appears out of order among these getters. It differs between the tables, and
        // its transitional value is also in the VML list.
        return this.namespaceAt(27);
    }
    
    final String getWordml2010Namespace() {
        return this.namespaceAt(20);
    }
    
    final String getWordml2012Namespace() {
        // Index 21 is not in the ignorable list, unlike index 20 just above.
        return this.namespaceAt(21);
    }
    
    final String getChartEx2014Namespace() {
        // The getters for indices 28 to 33 return members of the chartex list, and both tables
        // agree on these.
        return this.namespaceAt(28);
    }
    
    final String getChartEx2015Namespace() {
        return this.namespaceAt(29);
    }
    
    final String getChartEx2015_10Namespace() {
        return this.namespaceAt(30);
    }
    
    final String getChartEx2016_5_9Namespace() {
        return this.namespaceAt(31);
    }
    
    final String getChartEx2016_5_10Namespace() {
        return this.namespaceAt(32);
    }
    
    final String getChartEx2016_5_11Namespace() {
        return this.namespaceAt(33);
    }
    
    final String getSymExNamespace() {
        // Indices 34 to 37 are in none of the three lists.
        return this.namespaceAt(34);
    }
    
    final String getCidNamespace() {
        return this.namespaceAt(35);
    }
    
    final String getWordml2018Namespace() {
        return this.namespaceAt(36);
    }
    
    final String getWordmlCexNamespace() {
        // Indices 4, 7 to 10, 12, 13 and 22 to 26 have no getter here and are reached only through
        // lookupNamespace.
        return this.namespaceAt(37);
    }
    
    // Relationship types, part names and content types of the package. The standard relationship
    // types live under the relationships namespace of this instance's table; the Microsoft
    // extension types are the same in both forms.

    private String officeRelationship(final String name) {
        // Joins the index-0 URI and the name with a single slash, so a name must not begin with
        // one. For example, "image" yields the strict relationships namespace plus "/image" on a
        // strict instance, and the transitional one plus "/image" otherwise.
        return this.getRelationshipsNamespace() + "/" + name;
    }

    final String getMainDocumentType() {
        return officeRelationship("officeDocument");
    }

    final String getImageType() {
        return officeRelationship("image");
    }

    final String getEmbeddingType() {
        return officeRelationship("oleObject");
    }

    final String getPackageType() {
        return officeRelationship("package");
    }

    final String getActiveXType() {
        return officeRelationship("control");
    }

    final String getActiveXBinType() {
        return "http://schemas.microsoft.com/office/2006/relationships/activeXControlBinary";
    }

    /**
     * The relationship type of a hyperlink target.
     */
    final String getTargetType() {
        return officeRelationship("hyperlink");
    }

    final String getSubDocumentType() {
        return officeRelationship("subDocument");
    }

    final String getSubDocumentContentType() {
        // This returns the main document content type as a fixed string, whatever the flag.
        return "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";
    }

    final String getThemeType() {
        return officeRelationship("theme");
    }

    final String getThemeOverrideType() {
        return officeRelationship("themeOverride");
    }

    final String getHeaderType() {
        return officeRelationship("header");
    }

    final String getFooterType() {
        return officeRelationship("footer");
    }

    final String getStylesRelationship() {
        return officeRelationship("styles");
    }

    final String getFontRelType() {
        return officeRelationship("font");
    }

    /**
     * The relationship type of the font table part.
     */
    final String getFontTablePath() {
        return officeRelationship("fontTable");
    }

    /**
     * The relationship type of the numbering part.
     */
    final String getNumberingRelType() {
        return officeRelationship("numbering");
    }

    /**
     * The relationship type of the footnotes part.
     */
    final String getFootnotesPath() {
        return officeRelationship("footnotes");
    }

    /**
     * The relationship type of the endnotes part.
     */
    final String getEndnotesPath() {
        return officeRelationship("endnotes");
    }

    /**
     * The relationship type of the comments part.
     */
    final String getComments() {
        return officeRelationship("comments");
    }

    final String getCommentsExtendedName() {
        return "http://schemas.microsoft.com/office/2011/relationships/commentsExtended";
    }

    final String getCommentsIdsName() {
        return "http://schemas.microsoft.com/office/2016/09/relationships/commentsIds";
    }

    final String getCommentsExtensibleName() {
        return "http://schemas.microsoft.com/office/2018/08/relationships/commentsExtensible";
    }

    final String getPeopleRelType() {
        return "http://schemas.microsoft.com/office/2011/relationships/people";
    }

    /**
     * The relationship to the key map customizations (customizations.xml) of a macro-enabled
     * document.
     */
    final String getCustomizationsRelType() {
        return "http://schemas.microsoft.com/office/2006/relationships/keyMapCustomizations";
    }

    /**
     * The relationship from an XPS fixed page to a resource it requires (fonts, images, resource
     * dictionaries), the relationship a signature of a fixed page covers.
     */
    final String getFixedPageRelType() {
        return "http://schemas.microsoft.com/xps/2005/06/required-resource";
    }

    final String getTaskPanesRelType() {
        return "http://schemas.microsoft.com/office/2011/relationships/webextensiontaskpanes";
    }

    final String getWebExtensionType() {
        return "http://schemas.microsoft.com/office/2011/relationships/webextension";
    }

    final String getDataSourceRelationshipType() {
        // MailMergeWriter uses this type for both w:dataSource and w:src.
        return officeRelationship("mailMergeSource");
    }

    final String getHeaderSourceRelationshipType() {
        // MailMergeWriter uses this type for w:headerSource.
        return officeRelationship("mailMergeHeaderSource");
    }

    final String getRecipientDataRelationshipType() {
        // MailMergeWriter passes this type to createPartWriter when it emits recipientData.xml.
        return officeRelationship("recipientData");
    }

    final String getVbaRelationship() {
        return "http://schemas.microsoft.com/office/2006/relationships/vbaProject";
    }

    final String getVbaDataRelationship() {
        return "http://schemas.microsoft.com/office/2006/relationships/wordVbaData";
    }

    final String getVbaSignatureRelationship() {
        return "http://schemas.microsoft.com/office/2006/relationships/vbaProjectSignature";
    }

    /**
     * The relationship type of the core properties part; package relationships have the same
     * type in the strict form.
     */
    final String getCoreRelationshipType() {
        return "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
    }

    final String getExtendedPropertiesRelationship() {
        return officeRelationship("extended-properties");
    }

    final String getCustomPropertiesRelationship() {
        return officeRelationship("custom-properties");
    }

    final String getGlossaryRelationship() {
        return officeRelationship("glossaryDocument");
    }

    final String getWebSettingsRelationship() {
        return officeRelationship("webSettings");
    }

    final String getAttachedToolbarsRelationship() {
        return "http://schemas.microsoft.com/office/2006/relationships/attachedToolbars";
    }

    final String getGlossaryPartName() {
        // This is a fixed part path that the strict flag does not change.
        return "/word/glossary/document.xml";
    }

    final String getGlossaryContentType() {
        return "application/vnd.openxmlformats-officedocument.wordprocessingml.document.glossary+xml";
    }

    private static void initTransitionalNamespaces() {
        // Index 0 is the base that officeRelationship builds on for a transitional instance.
        OoxmlNamespaces.transitionalNamespaces[0] = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        OoxmlNamespaces.transitionalNamespaces[1] = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        OoxmlNamespaces.transitionalNamespaces[2] = "http://schemas.microsoft.com/office/word/2006/wordml";
        OoxmlNamespaces.transitionalNamespaces[3] = "http://schemas.openxmlformats.org/schemaLibrary/2006/main";
        OoxmlNamespaces.transitionalNamespaces[4] = "http://schemas.openxmlformats.org/officeDocument/2006/customXml";
        OoxmlNamespaces.transitionalNamespaces[5] = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
        OoxmlNamespaces.transitionalNamespaces[6] = "http://schemas.openxmlformats.org/drawingml/2006/main";
        OoxmlNamespaces.transitionalNamespaces[7] = "http://schemas.openxmlformats.org/drawingml/2006/picture";
        OoxmlNamespaces.transitionalNamespaces[8] = "http://schemas.openxmlformats.org/drawingml/2006/diagram";
        OoxmlNamespaces.transitionalNamespaces[9] = "http://schemas.openxmlformats.org/drawingml/2006/chart";
        OoxmlNamespaces.transitionalNamespaces[10] = "http://schemas.openxmlformats.org/drawingml/2006/lockedCanvas";
        OoxmlNamespaces.transitionalNamespaces[11] = "http://schemas.microsoft.com/office/2006/activeX";
        OoxmlNamespaces.transitionalNamespaces[12] = "http://schemas.openxmlformats.org/package/2006/digital-signature";
        OoxmlNamespaces.transitionalNamespaces[13] = "http://schemas.microsoft.com/office/2006/digsig";
        // The assignments run out of numeric order, but each of the 38 slots receives one value. A
        // skipped slot would keep the array default of null, and lookupNamespace would then return
        // null for it.
        OoxmlNamespaces.transitionalNamespaces[26] = "http://schemas.openxmlformats.org/drawingml/2006/chartDrawing";
        OoxmlNamespaces.transitionalNamespaces[27] = "http://schemas.openxmlformats.org/officeDocument/2006/math";
        OoxmlNamespaces.transitionalNamespaces[14] = "http://schemas.openxmlformats.org/markup-compatibility/2006";
        OoxmlNamespaces.transitionalNamespaces[15] = "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas";
        OoxmlNamespaces.transitionalNamespaces[16] = "http://schemas.microsoft.com/office/word/2010/wordprocessingDrawing";
        OoxmlNamespaces.transitionalNamespaces[17] = "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup";
        OoxmlNamespaces.transitionalNamespaces[18] = "http://schemas.microsoft.com/office/word/2010/wordprocessingInk";
        OoxmlNamespaces.transitionalNamespaces[19] = "http://schemas.microsoft.com/office/word/2010/wordprocessingShape";
        OoxmlNamespaces.transitionalNamespaces[20] = "http://schemas.microsoft.com/office/word/2010/wordml";
        OoxmlNamespaces.transitionalNamespaces[24] = "http://schemas.microsoft.com/office/drawing/2008/diagram";
        OoxmlNamespaces.transitionalNamespaces[21] = "http://schemas.microsoft.com/office/word/2012/wordml";
        OoxmlNamespaces.transitionalNamespaces[25] = "http://schemas.microsoft.com/office/drawing/2007/8/2/chart";
        OoxmlNamespaces.transitionalNamespaces[22] = "http://schemas.microsoft.com/office/2011/relationships/chartColorStyle";
        OoxmlNamespaces.transitionalNamespaces[23] = "http://schemas.microsoft.com/office/2011/relationships/chartStyle";
        OoxmlNamespaces.transitionalNamespaces[28] = "http://schemas.microsoft.com/office/drawing/2014/chartex";
        OoxmlNamespaces.transitionalNamespaces[29] = "http://schemas.microsoft.com/office/drawing/2015/9/8/chartex";
        OoxmlNamespaces.transitionalNamespaces[30] = "http://schemas.microsoft.com/office/drawing/2015/10/21/chartex";
        OoxmlNamespaces.transitionalNamespaces[31] = "http://schemas.microsoft.com/office/drawing/2016/5/9/chartex";
        OoxmlNamespaces.transitionalNamespaces[32] = "http://schemas.microsoft.com/office/drawing/2016/5/10/chartex";
        OoxmlNamespaces.transitionalNamespaces[33] = "http://schemas.microsoft.com/office/drawing/2016/5/11/chartex";
        OoxmlNamespaces.transitionalNamespaces[34] = "http://schemas.microsoft.com/office/word/2015/wordml/symex";
        OoxmlNamespaces.transitionalNamespaces[35] = "http://schemas.microsoft.com/office/word/2016/wordml/cid";
        OoxmlNamespaces.transitionalNamespaces[36] = "http://schemas.microsoft.com/office/word/2018/wordml";
        OoxmlNamespaces.transitionalNamespaces[37] = "http://schemas.microsoft.com/office/word/2018/wordml/cex";
    }
    
    private static void initStrictNamespaces() {
        // This must keep the same index layout as initTransitionalNamespaces. The entries that
        // differ are 0, 1, 4 to 10, 26 and 27; all the others repeat the transitional URI.
        OoxmlNamespaces.strictNamespaces[0] = "http://purl.oclc.org/ooxml/officeDocument/relationships";
        OoxmlNamespaces.strictNamespaces[1] = "http://purl.oclc.org/ooxml/wordprocessingml/main";
        OoxmlNamespaces.strictNamespaces[2] = "http://schemas.microsoft.com/office/word/2006/wordml";
        OoxmlNamespaces.strictNamespaces[3] = "http://schemas.openxmlformats.org/schemaLibrary/2006/main";
        OoxmlNamespaces.strictNamespaces[4] = "http://purl.oclc.org/ooxml/officeDocument/customXml";
        OoxmlNamespaces.strictNamespaces[5] = "http://purl.oclc.org/ooxml/drawingml/wordprocessingDrawing";
        OoxmlNamespaces.strictNamespaces[6] = "http://purl.oclc.org/ooxml/drawingml/main";
        OoxmlNamespaces.strictNamespaces[7] = "http://purl.oclc.org/ooxml/drawingml/picture";
        OoxmlNamespaces.strictNamespaces[8] = "http://purl.oclc.org/ooxml/drawingml/diagram";
        OoxmlNamespaces.strictNamespaces[9] = "http://purl.oclc.org/ooxml/drawingml/chart";
        OoxmlNamespaces.strictNamespaces[10] = "http://purl.oclc.org/ooxml/drawingml/lockedCanvas";
        OoxmlNamespaces.strictNamespaces[11] = "http://schemas.microsoft.com/office/2006/activeX";
        OoxmlNamespaces.strictNamespaces[12] = "http://schemas.openxmlformats.org/package/2006/digital-signature";
        OoxmlNamespaces.strictNamespaces[13] = "http://schemas.microsoft.com/office/2006/digsig";
        OoxmlNamespaces.strictNamespaces[26] = "http://purl.oclc.org/ooxml/drawingml/chartDrawing";
        OoxmlNamespaces.strictNamespaces[27] = "http://purl.oclc.org/ooxml/officeDocument/math";
        OoxmlNamespaces.strictNamespaces[14] = "http://schemas.openxmlformats.org/markup-compatibility/2006";
        OoxmlNamespaces.strictNamespaces[15] = "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas";
        OoxmlNamespaces.strictNamespaces[16] = "http://schemas.microsoft.com/office/word/2010/wordprocessingDrawing";
        OoxmlNamespaces.strictNamespaces[17] = "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup";
        OoxmlNamespaces.strictNamespaces[18] = "http://schemas.microsoft.com/office/word/2010/wordprocessingInk";
        OoxmlNamespaces.strictNamespaces[19] = "http://schemas.microsoft.com/office/word/2010/wordprocessingShape";
        OoxmlNamespaces.strictNamespaces[20] = "http://schemas.microsoft.com/office/word/2010/wordml";
        OoxmlNamespaces.strictNamespaces[24] = "http://schemas.microsoft.com/office/drawing/2008/diagram";
        OoxmlNamespaces.strictNamespaces[21] = "http://schemas.microsoft.com/office/word/2012/wordml";
        OoxmlNamespaces.strictNamespaces[25] = "http://schemas.microsoft.com/office/drawing/2007/8/2/chart";
        OoxmlNamespaces.strictNamespaces[22] = "http://schemas.microsoft.com/office/2011/relationships/chartColorStyle";
        OoxmlNamespaces.strictNamespaces[23] = "http://schemas.microsoft.com/office/2011/relationships/chartStyle";
        OoxmlNamespaces.strictNamespaces[28] = "http://schemas.microsoft.com/office/drawing/2014/chartex";
        OoxmlNamespaces.strictNamespaces[29] = "http://schemas.microsoft.com/office/drawing/2015/9/8/chartex";
        OoxmlNamespaces.strictNamespaces[30] = "http://schemas.microsoft.com/office/drawing/2015/10/21/chartex";
        OoxmlNamespaces.strictNamespaces[31] = "http://schemas.microsoft.com/office/drawing/2016/5/9/chartex";
        OoxmlNamespaces.strictNamespaces[32] = "http://schemas.microsoft.com/office/drawing/2016/5/10/chartex";
        OoxmlNamespaces.strictNamespaces[33] = "http://schemas.microsoft.com/office/drawing/2016/5/11/chartex";
        OoxmlNamespaces.strictNamespaces[34] = "http://schemas.microsoft.com/office/word/2015/wordml/symex";
        OoxmlNamespaces.strictNamespaces[35] = "http://schemas.microsoft.com/office/word/2016/wordml/cid";
        OoxmlNamespaces.strictNamespaces[36] = "http://schemas.microsoft.com/office/word/2018/wordml";
        OoxmlNamespaces.strictNamespaces[37] = "http://schemas.microsoft.com/office/word/2018/wordml/cex";
    }
    
    /**
     * namespaceAt reads this flag; only the constructor sets it.
     */
    private boolean strict;
    
    // Strict and transitional tables share indices, so a URI maps across by position.
    private static String[] strictNamespaces;
    
    /**
     * These declarations must stay without an initializer. Static initializers run in textual
     * order, so an "= null" here would run after the static block and wipe the filled table.
     */
    private static String[] transitionalNamespaces;
}
