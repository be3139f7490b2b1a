/*
 * Constructors chain down to the five-argument form, which fills in default import options and an
 * empty style index map when none are given. During construction, theme font names that differ
 * between the two themes are recorded, and a flag is set when the theme accents differ.
 * applyChanges then uses both when rewriting copied run properties. The class also holds one
 * ChangeSet for each of runs, paragraphs, tables, sections and lists, plus the current node and
 * the compare level, which callers read and update as copying goes on.
 */
package tika.words;

import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.IntCodeMap;
import tika.words.internal.MapWrapper;
import tika.words.internal.MessageFormatter;

/**
 * Shared state used while copying content from a source document into a
 * target document.
 */
final class StyleDiffer {

    StyleDiffer(StyleCollection styleCollection1, StyleCollection styleCollection2) {
        // This constructor takes each document from its style collection and uses compare level 1.
        this(styleCollection1.getDocument(), styleCollection2.getDocument(), 1);
    }

    StyleDiffer(DocumentBase document1, DocumentBase document2, int compareLevel2) {
        this(document1, document2, compareLevel2, null);
    }

    StyleDiffer(DocumentBase document1, DocumentBase document2, int compareLevel2, ImportFormatOptions importOptions2) {
        this(document1, document2, compareLevel2, importOptions2, null);
    }

    StyleDiffer(DocumentBase document1, DocumentBase document2, int compareLevel2, ImportFormatOptions importOptions2,
                   IntCodeMap styleIndexes2) {
        sourceDocument = document1;
        targetDocument = document2;
        compareLevel = compareLevel2;
        formatOptions = importOptions2 == null ? new ImportFormatOptions() : importOptions2;
        styleIndexes = styleIndexes2 == null ? new IntCodeMap() : styleIndexes2;
        // Theme font differences are recorded only when at least one side is a Document, but
        // themesDiffer is computed for every pair.
        if (document1 instanceof Document || document2 instanceof Document) {
            recordStyleChanges(document1.getThemeData(), document2.getThemeData());
        }
        themesDiffer = !Theme.accentsEqual(document1.getThemeData(), document2.getThemeData());
    }

    // Replaces theme fonts whose names differ between the documents with explicit font names.
    void applyChanges(RunProperties2 propertyList) {
        if (StyleDiffer.this.hasPendingChanges()) {
                    int[] ASCIIPropsArray;
                    for (int fontNameType : (ASCIIPropsArray = RunProperties2.FONT_NAME_PROPS)) {
                        // For each font-name property present, a theme font whose index has an
                        // entry in changeMap is replaced by the explicit name stored there, which
                        // came from the source theme. Theme fonts without an entry, and fonts that
                        // are already named, are left as they are.
                        if (propertyList.containsProperty(fontNameType)) {
                            FontReference fontName = (FontReference) propertyList.get(fontNameType);
                            if (fontName.isThemeFont() && StyleDiffer.this.changeMap.containsKey(fontName.getThemeIndex()))
                                propertyList.setProperty(fontNameType, FontReference.ofName(StyleDiffer.this.changeMap.get(fontName.getThemeIndex())));
                        }
                    }
        }
        // The remaining steps run only when the theme accents differ.
        if (!StyleDiffer.this.themesDiffer)
            return;
        // The source theme is applied only when property 160 is absent, while 500 is removed
        // whenever the themes differ.
        if (!propertyList.containsProperty(160))
            PropertyUpdater.update(propertyList, StyleDiffer.this.sourceDocument.getThemeData());
        propertyList.remove(500);
    }

    boolean containsStyle(Style style) {
        // Integer.MIN_VALUE is treated as "no entry", so any other value means the style's
        // identifier has already been mapped.
        return styleIndexes.get(style.getIdentifier()) != Integer.MIN_VALUE;
    }

    boolean needsNumberingReset(int ilfo) {
        // sourceNumber starts at Long.MAX_VALUE, which no int ilfo can equal. So until
        // setSourceNumber is called, this returns true whenever the keep-source-numbering option
        // is off. After setSourceNumber(3), ilfo 3 gives false and ilfo 4 gives true.
        return !formatOptions.getKeepSourceNumbering() && sourceNumber != ilfo;
    }

    void setSourceNumber(long value) {
        sourceNumber = value;
    }

    private void recordStyleChanges(Theme theme1, Theme theme2) {
        // When the accents match, nothing is recorded, changeMap stays empty and hasPendingChanges
        // returns false.
        if (CollectionUtil.accentsSame(theme1, theme2)) {
            return;
        }
        int[] THEME_KEYS_local;
        for (int THEME_KEYS_local_item : (THEME_KEYS_local = RunProperties2.THEME_KEYS)) {
            FontReference font1 = FontReference.ofThemeIndex(THEME_KEYS_local_item);
            FontReference font2 = FontReference.ofThemeIndex(THEME_KEYS_local_item);
            // The same theme index is resolved against both themes. When theme1 gives "A" and
            // theme2 gives "B", the source name "A" is stored under that index.
            String fontName1 = FontReference.resolveName(font1, theme1);
            String fontName2 = FontReference.resolveName(font2, theme2);
            if (!MessageFormatter.equalText(fontName1, fontName2))
                changeMap.put(THEME_KEYS_local_item, FontReference.resolveName(font1, theme1));
        }
    }

    DocumentBase getSourceDocument() {
        return sourceDocument;
    }

    DocumentBase getTargetDocument() {
        return targetDocument;
    }

    StyleCollection getSourceStyles() {
        return sourceDocument.getStyles();
    }

    StyleCollection getTargetStyles() {
        return targetDocument.getStyles();
    }

    ListCollection getSourceLists() {
        return sourceDocument.getLists();
    }

    ListCollection getTargetLists() {
        return targetDocument.getLists();
    }

    int getCompareLevel() {
        return compareLevel;
    }

    void setCompareLevel(int value) {
        compareLevel = value;
    }

    IntCodeMap getStyleIndexes() {
        return styleIndexes;
    }

    ChangeSet getRunChanges() {
        return runChanges;
    }

    ChangeSet getParagraphChanges() {
        return paragraphChanges;
    }

    ChangeSet getTableChanges() {
        return tableChanges;
    }

    ChangeSet getSectionChanges() {
        return sectionChanges;
    }

    ChangeSet getListChanges() {
        return listChanges;
    }

    boolean hasPendingChanges() {
        return changeMap.getCount() > 0;
    }

    boolean isThemesDiffer() {
        return themesDiffer;
    }

    Node getCurrentNode() {
        return currentNode;
    }

    void setCurrentNode(Node node) {
        currentNode = node;
    }

    ImportFormatOptions getFormatOptions() {
        return formatOptions;
    }

    /**
     * The getters return these same objects, so changes made by callers persist here for the whole
     * copy operation.
     */
    private ChangeSet runChanges = new ChangeSet();

    private ChangeSet paragraphChanges = new ChangeSet();

    private ChangeSet tableChanges = new ChangeSet();

    private ChangeSet sectionChanges = new ChangeSet();

    private ChangeSet listChanges = new ChangeSet();

    private DocumentBase sourceDocument;

    private DocumentBase targetDocument;

    private int compareLevel;

    private boolean themesDiffer = false;

    private ImportFormatOptions formatOptions;

    /**
     * This starting value makes the first numbering comparison differ for any ilfo.
     */
    private long sourceNumber = Long.MAX_VALUE;

    private IntCodeMap styleIndexes;

    private Node currentNode;

    /**
     * Maps a theme font index to the source theme's font name. It is filled only by
     * recordStyleChanges, which runs only from the constructor.
     */
    private MapWrapper<Integer, String> changeMap = new MapWrapper<>();
}
