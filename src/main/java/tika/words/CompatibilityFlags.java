/*
 * Keeps two parallel 38-slot tables of XML namespace URIs, strictNamespaces and
 * transitionalNamespaces, in which one slot number stands for the same kind of namespace in both,
 * and lets callers fetch, translate or classify those URIs. An instance picks one table through
 * its constructor flag, and each getter reads one fixed slot from it through namespaceAt and
 * getNamespace. toTransitional and toStrict translate a URI by finding its slot in one table and
 * returning the other table's entry at that slot. Three static lists answer membership checks for
 * ignorable, chartex and VML-style namespaces. The static initializer fills the tables and lists
 * once.
 */
package tika.words;

import java.util.ArrayList;

/**
 * Instances carry only the flavour flag; the tables and lists are static and shared, so two
 * instances differ only in which table namespaceAt reads.
 */
final class CompatibilityFlags {

    /**
     * With true, every getter reads transitionalNamespaces; with false, every getter reads
     * strictNamespaces.
     */
    CompatibilityFlags(boolean isTransitional) {
        this.transitional = isTransitional;
    }

    /**
     * Exact-match lookup in a seven-entry list built from slots 14 to 20. Those slots hold the
     * same URI in both tables, so the answer does not depend on the document flavour.
     */
    static boolean isIgnorableNamespace(String name) {
        return ignorableNamespaces.contains(name);
    }

    /**
     * True only for the six URIs at slots 28 to 33; the version-specific entries at slots 34 to 37
     * are not in this list.
     */
    static boolean isChartExNamespace(String name) {
        return chartExNamespaces.contains(name);
    }

    /**
     * Checks a fixed list of three urn-style names plus the math URI that strictNamespaces holds
     * at slot 27. transitionalNamespaces holds a different URI at slot 27, and that one is not in
     * the list, so it returns false here.
     */
    static boolean isVmlNamespace(String name) {
        return vmlNamespaces.contains(name);
    }

    /**
     * Instance shorthand for getNamespace using this object's flag.
     */
    private String namespaceAt(int index) {
        return getNamespace(index, transitional);
    }

    /**
     * Indexes the chosen array directly, so index must lie in 0 to 37 or an
     * ArrayIndexOutOfBoundsException is thrown. For example, getNamespace(1, true) returns
     * transitionalNamespaces[1] and getNamespace(1, false) returns strictNamespaces[1]. Being
     * static, it serves callers that hold only a flag and no instance.
     */
    static String getNamespace(int index, boolean isTransitional) {
        return (isTransitional ? transitionalNamespaces : strictNamespaces)[index];
    }

    /**
     * Linear scan of transitionalNamespaces; at the first slot whose entry matches under
     * MessageFormatter.areEqual, it returns strictNamespaces at that same slot. Slots such as 2,
     * 3, 11 and 14 to 25 hold the same string in both tables, so those inputs come back unchanged.
     * Input that matches no slot is also returned as is.
     */
    static String toTransitional(String strictNamespace) {
        for (int i = 0; i < transitionalNamespaces.length; i++) {
            if (tika.words.internal.MessageFormatter.areEqual(transitionalNamespaces[i], strictNamespace)) {
                return strictNamespaces[i];
            }
        }
        return strictNamespace;
    }

    /**
     * Mirror of toTransitional: it scans strictNamespaces and returns the transitionalNamespaces
     * entry at the matching slot. For example, strictNamespaces[1] maps to
     * transitionalNamespaces[1]. An unmatched argument is returned unchanged.
     */
    static String toStrict(String transitionalNamespace) {
        for (int i = 0; i < strictNamespaces.length; i++) {
            if (tika.words.internal.MessageFormatter.areEqual(strictNamespaces[i], transitionalNamespace)) {
                return transitionalNamespaces[i];
            }
        }
        return transitionalNamespace;
    }

    /**
     * Each getter below is bound to one fixed slot, and the slot numbers do not follow getter
     * order (the math getter reads 27 ahead of the 20 and 21 getters). Check the index against the
     * init methods before changing any getter.
     */
    final String getRelationshipsNamespace() {
        return namespaceAt(0);
    }

    final String getWordprocessingMainNamespace() {
        return namespaceAt(1);
    }

    final String getWordmlNamespace() {
        return namespaceAt(2);
    }

    final String getSchemaLibraryNamespace() {
        return namespaceAt(3);
    }

    final String getWordDrawingNamespace() {
        return namespaceAt(5);
    }

    final String getDrawingMainNamespace() {
        return namespaceAt(6);
    }

    final String getActiveXNamespace() {
        return namespaceAt(11);
    }

    final String getMarkupCompatibilityNamespace() {
        return namespaceAt(14);
    }

    final String getWordCanvasNamespace() {
        return namespaceAt(15);
    }

    final String getWordDrawing2010Namespace() {
        return namespaceAt(16);
    }

    final String getWordGroupNamespace() {
        return namespaceAt(17);
    }

    final String getWordInkNamespace() {
        return namespaceAt(18);
    }

    final String getWordShapeNamespace() {
        return namespaceAt(19);
    }

    final String getMathNamespace() {
        return namespaceAt(27);
    }

    final String getWordml2010Namespace() {
        return namespaceAt(20);
    }

    final String getWordml2012Namespace() {
        return namespaceAt(21);
    }

    final String getChartExNamespace() {
        return namespaceAt(28);
    }

    final String getChartEx2015Namespace() {
        return namespaceAt(29);
    }

    final String getChartEx2015_10Namespace() {
        return namespaceAt(30);
    }

    final String getChartEx2016Namespace() {
        return namespaceAt(31);
    }

    final String getChartEx2016_5_10Namespace() {
        return namespaceAt(32);
    }

    final String getChartEx2016_5_11Namespace() {
        return namespaceAt(33);
    }

    final String getWordSymExNamespace() {
        return namespaceAt(34);
    }

    final String getWordCidNamespace() {
        return namespaceAt(35);
    }

    final String getWordml2018Namespace() {
        return namespaceAt(36);
    }

    final String getWordCexNamespace() {
        return namespaceAt(37);
    }

    /**
     * Fills all 38 slots, though not in index order: 26 and 27 come before 14, and 24 and 25 are
     * set among 20 to 23. A slot left out would stay null, and its getter would return null. Each
     * slot must describe the same namespace as the same slot in initTransitionalNamespaces,
     * because both translation methods pair entries by index.
     */
    private static void initStrictNamespaces() {
        strictNamespaces[0] = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        strictNamespaces[1] = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
        strictNamespaces[2] = "http://schemas.microsoft.com/office/word/2006/wordml";
        strictNamespaces[3] = "http://schemas.openxmlformats.org/schemaLibrary/2006/main";
        strictNamespaces[4] = "http://schemas.openxmlformats.org/officeDocument/2006/customXml";
        strictNamespaces[5] = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
        strictNamespaces[6] = "http://schemas.openxmlformats.org/drawingml/2006/main";
        strictNamespaces[7] = "http://schemas.openxmlformats.org/drawingml/2006/picture";
        strictNamespaces[8] = "http://schemas.openxmlformats.org/drawingml/2006/diagram";
        strictNamespaces[9] = "http://schemas.openxmlformats.org/drawingml/2006/chart";
        strictNamespaces[10] = "http://schemas.openxmlformats.org/drawingml/2006/lockedCanvas";
        strictNamespaces[11] = "http://schemas.microsoft.com/office/2006/activeX";
        strictNamespaces[12] = "http://schemas.openxmlformats.org/package/2006/digital-signature";
        strictNamespaces[13] = "http://schemas.microsoft.com/office/2006/digsig";

        strictNamespaces[26] = "http://schemas.openxmlformats.org/drawingml/2006/chartDrawing";
        strictNamespaces[27] = "http://schemas.openxmlformats.org/officeDocument/2006/math";
        strictNamespaces[14] = "http://schemas.openxmlformats.org/markup-compatibility/2006";
        strictNamespaces[15] = "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas";
        strictNamespaces[16] = "http://schemas.microsoft.com/office/word/2010/wordprocessingDrawing";
        strictNamespaces[17] = "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup";
        strictNamespaces[18] = "http://schemas.microsoft.com/office/word/2010/wordprocessingInk";
        strictNamespaces[19] = "http://schemas.microsoft.com/office/word/2010/wordprocessingShape";
        strictNamespaces[20] = "http://schemas.microsoft.com/office/word/2010/wordml";
        strictNamespaces[24] = "http://schemas.microsoft.com/office/drawing/2008/diagram";
        strictNamespaces[21] = "http://schemas.microsoft.com/office/word/2012/wordml";
        strictNamespaces[25] = "http://schemas.microsoft.com/office/drawing/2007/8/2/chart";
        strictNamespaces[22] = "http://schemas.microsoft.com/office/2011/relationships/chartColorStyle";
        strictNamespaces[23] = "http://schemas.microsoft.com/office/2011/relationships/chartStyle";

        strictNamespaces[28] = "http://schemas.microsoft.com/office/drawing/2014/chartex";
        strictNamespaces[29] = "http://schemas.microsoft.com/office/drawing/2015/9/8/chartex";
        strictNamespaces[30] = "http://schemas.microsoft.com/office/drawing/2015/10/21/chartex";
        strictNamespaces[31] = "http://schemas.microsoft.com/office/drawing/2016/5/9/chartex";
        strictNamespaces[32] = "http://schemas.microsoft.com/office/drawing/2016/5/10/chartex";
        strictNamespaces[33] = "http://schemas.microsoft.com/office/drawing/2016/5/11/chartex";
        strictNamespaces[34] = "http://schemas.microsoft.com/office/word/2015/wordml/symex";
        strictNamespaces[35] = "http://schemas.microsoft.com/office/word/2016/wordml/cid";
        strictNamespaces[36] = "http://schemas.microsoft.com/office/word/2018/wordml";
        strictNamespaces[37] = "http://schemas.microsoft.com/office/word/2018/wordml/cex";
    }

    /**
     * Uses the same slot layout as initStrictNamespaces. Slots 0, 1, 4 to 10, 26 and 27 hold URIs
     * that differ from the other table; every remaining slot repeats the same string.
     */
    private static void initTransitionalNamespaces() {
        transitionalNamespaces[0] = "http://purl.oclc.org/ooxml/officeDocument/relationships";
        transitionalNamespaces[1] = "http://purl.oclc.org/ooxml/wordprocessingml/main";
        transitionalNamespaces[2] = "http://schemas.microsoft.com/office/word/2006/wordml";
        transitionalNamespaces[3] = "http://schemas.openxmlformats.org/schemaLibrary/2006/main";
        transitionalNamespaces[4] = "http://purl.oclc.org/ooxml/officeDocument/customXml";
        transitionalNamespaces[5] = "http://purl.oclc.org/ooxml/drawingml/wordprocessingDrawing";
        transitionalNamespaces[6] = "http://purl.oclc.org/ooxml/drawingml/main";
        transitionalNamespaces[7] = "http://purl.oclc.org/ooxml/drawingml/picture";
        transitionalNamespaces[8] = "http://purl.oclc.org/ooxml/drawingml/diagram";
        transitionalNamespaces[9] = "http://purl.oclc.org/ooxml/drawingml/chart";
        transitionalNamespaces[10] = "http://purl.oclc.org/ooxml/drawingml/lockedCanvas";
        transitionalNamespaces[11] = "http://schemas.microsoft.com/office/2006/activeX";
        transitionalNamespaces[12] = "http://schemas.openxmlformats.org/package/2006/digital-signature";
        transitionalNamespaces[13] = "http://schemas.microsoft.com/office/2006/digsig";

        transitionalNamespaces[26] = "http://purl.oclc.org/ooxml/drawingml/chartDrawing";
        transitionalNamespaces[27] = "http://purl.oclc.org/ooxml/officeDocument/math";
        transitionalNamespaces[14] = "http://schemas.openxmlformats.org/markup-compatibility/2006";
        transitionalNamespaces[15] = "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas";
        transitionalNamespaces[16] = "http://schemas.microsoft.com/office/word/2010/wordprocessingDrawing";
        transitionalNamespaces[17] = "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup";
        transitionalNamespaces[18] = "http://schemas.microsoft.com/office/word/2010/wordprocessingInk";
        transitionalNamespaces[19] = "http://schemas.microsoft.com/office/word/2010/wordprocessingShape";
        transitionalNamespaces[20] = "http://schemas.microsoft.com/office/word/2010/wordml";
        transitionalNamespaces[24] = "http://schemas.microsoft.com/office/drawing/2008/diagram";
        transitionalNamespaces[21] = "http://schemas.microsoft.com/office/word/2012/wordml";
        transitionalNamespaces[25] = "http://schemas.microsoft.com/office/drawing/2007/8/2/chart";
        transitionalNamespaces[22] = "http://schemas.microsoft.com/office/2011/relationships/chartColorStyle";
        transitionalNamespaces[23] = "http://schemas.microsoft.com/office/2011/relationships/chartStyle";

        transitionalNamespaces[28] = "http://schemas.microsoft.com/office/drawing/2014/chartex";
        transitionalNamespaces[29] = "http://schemas.microsoft.com/office/drawing/2015/9/8/chartex";
        transitionalNamespaces[30] = "http://schemas.microsoft.com/office/drawing/2015/10/21/chartex";
        transitionalNamespaces[31] = "http://schemas.microsoft.com/office/drawing/2016/5/9/chartex";
        transitionalNamespaces[32] = "http://schemas.microsoft.com/office/drawing/2016/5/10/chartex";
        transitionalNamespaces[33] = "http://schemas.microsoft.com/office/drawing/2016/5/11/chartex";
        transitionalNamespaces[34] = "http://schemas.microsoft.com/office/word/2015/wordml/symex";
        transitionalNamespaces[35] = "http://schemas.microsoft.com/office/word/2016/wordml/cid";
        transitionalNamespaces[36] = "http://schemas.microsoft.com/office/word/2018/wordml";
        transitionalNamespaces[37] = "http://schemas.microsoft.com/office/word/2018/wordml/cex";
    }

    /**
     * Lookup lists behind the three membership checks, filled once in the static block.
     */
    private static ArrayList<String> ignorableNamespaces;
    private static ArrayList<String> chartExNamespaces;
    private static ArrayList<String> vmlNamespaces;
    /**
     * Parallel tables indexed by the shared slot number, both sized 38 in the static block.
     */
    private static String[] strictNamespaces;
    private static String[] transitionalNamespaces;
    /**
     * Chooses the table namespaceAt reads: true selects transitionalNamespaces.
     */
    private boolean transitional;

    static {

        ignorableNamespaces = new ArrayList<String>();
        chartExNamespaces = new ArrayList<String>();
        vmlNamespaces = new ArrayList<String>();


        // Each array must be allocated before its init method writes into it. Both tables must be
        // filled before the list-building calls below, which read slots through getNamespace.
        transitionalNamespaces = new String[38];
        initTransitionalNamespaces();
        strictNamespaces = new String[38];
        initStrictNamespaces();


        // Passing false reads strictNamespaces, but slots 14 to 20 are identical in both tables,
        // so the list matches either flavour.
        tika.words.internal.CollectionUtil.add(ignorableNamespaces, getNamespace(15, false));
        tika.words.internal.CollectionUtil.add(ignorableNamespaces, getNamespace(16, false));
        tika.words.internal.CollectionUtil.add(ignorableNamespaces, getNamespace(20, false));
        tika.words.internal.CollectionUtil.add(ignorableNamespaces, getNamespace(17, false));
        tika.words.internal.CollectionUtil.add(ignorableNamespaces, getNamespace(18, false));
        tika.words.internal.CollectionUtil.add(ignorableNamespaces, getNamespace(19, false));
        tika.words.internal.CollectionUtil.add(ignorableNamespaces, getNamespace(14, false));


        // Slots 28 to 33 are likewise identical in both tables.
        tika.words.internal.CollectionUtil.add(chartExNamespaces, getNamespace(28, false));
        tika.words.internal.CollectionUtil.add(chartExNamespaces, getNamespace(29, false));
        tika.words.internal.CollectionUtil.add(chartExNamespaces, getNamespace(30, false));
        tika.words.internal.CollectionUtil.add(chartExNamespaces, getNamespace(31, false));
        tika.words.internal.CollectionUtil.add(chartExNamespaces, getNamespace(32, false));
        tika.words.internal.CollectionUtil.add(chartExNamespaces, getNamespace(33, false));


        // These names appear in neither table, so they are added as literals.
        tika.words.internal.CollectionUtil.add(vmlNamespaces, "urn:schemas-microsoft-com:vml");
        tika.words.internal.CollectionUtil.add(vmlNamespaces, "urn:schemas-microsoft-com:office:office");
        tika.words.internal.CollectionUtil.add(vmlNamespaces, "urn:schemas-microsoft-com:office:word");
        // This literal equals strictNamespaces[27], the math slot.
        tika.words.internal.CollectionUtil.add(vmlNamespaces, "http://schemas.openxmlformats.org/officeDocument/2006/math");
    }
}
