/*
 * Carries the shared state of one RTF read into a Document: load options, author and shading
 * tables, font tables, the destination stack, and flags and counters that the reader's helpers
 * query and update. Warnings go out through the load options' callback when one is set. Font
 * lookups turn a font-table number into a theme-index key or a name key, and getCodePage derives
 * the text code page from the current destination's font charset, bidi state and locale.
 * applyDefaultStyles needs the font table and charset state already filled, since it writes fonts
 * from them into the document's default run properties.
 */
package tika.words;

import tika.words.internal.CountMap;
import tika.words.internal.DateTimeValue;
import tika.words.internal.FloatArrayMap;

import java.util.ArrayList;

/**
 * Serves IndexLookup through mapValue, backed by a CountMap that storeValue fills.
 */
class RtfReaderContext implements IndexLookup {
    RtfReaderContext(Document document, LoadOptions options) {
        this.document = document;
        // Options that already are RtfLoadOptions are used as they are; any other LoadOptions are
        // wrapped in a new RtfLoadOptions built from them.
        this.loadOptions = tika.words.internal.CollectionUtil.safeCast(options, RtfLoadOptions.class);
        if (this.loadOptions == null) {
            this.loadOptions = new RtfLoadOptions(options);
        }
        this.shadingTable = new ShadeTable(false);
        this.authors = new AuthorList(false);
        this.paragraphState = new ParagraphState();
        // sectionState and tokenState get this context before fontState, fontTable and
        // defaultFontSettings are assigned, so those fields are still null at this point.
        this.sectionState = new DocumentWriter(this);
        this.tokenState = new DestinationStack(this);
        this.styleState = new TableLevelState();
        this.fontState = new CharsetState();
        // The font name cache wraps the document's font infos and the charset the charset state
        // holds at construction.
        this.fontTable = new FontNameCache(document.getFontInfos(), this.fontState.getCharset());
        this.currentText = "";
        // All four font slots start on the default font name; applyDefaultStyles later clears them
        // and puts the font-table font in.
        this.defaultFontSettings = new PropertyCollection2();
        this.defaultFontSettings.setAsciiFont(PropertyKeys.ofName(PropertyCollection2.getDefaultFontName()));
        this.defaultFontSettings.setHighAnsiFont(PropertyKeys.ofName(PropertyCollection2.getDefaultFontName()));
        this.defaultFontSettings.setFarEastFont(PropertyKeys.ofName(PropertyCollection2.getDefaultFontName()));
        this.defaultFontSettings.setBidiFont(PropertyKeys.ofName(PropertyCollection2.getDefaultFontName()));
    }

    /**
     * Does nothing when no callback is set; otherwise passes the type and description with the
     * fixed value 12 as the middle argument.
     */
    final void warning(int type, String description) {
        if (this.loadOptions != null && this.loadOptions.getWarningCallback() != null) {
            this.loadOptions.getWarningCallback().warning(new WarningInfo(type, 12, description));
        }
    }

    final void warnUnsupportedElement(String description) {
        // Always warning type 65536, with description filling the {0} slot of the message.
        this.warning(65536, tika.words.internal.MessageFormatter.format("Import of element {0} is not supported in Rtf by Aspose.Words.", description));
    }

    final void warnFormatted(String descriptionFormat, Object... descriptionArgs) {
        // getWarningCallback may return null here; the callback is handed on as is.
        CharEscaperUtils.reportWarning(this.getWarningCallback(), 12, descriptionFormat, descriptionArgs);
    }

    final void fillBorder(FillSource source, int sourceOption) {
        // Clearing first means that after the call borders holds exactly one Border, the one
        // source filled for sourceOption.
        this.borders.clear();
        Border border = new Border();
        source.fillBorder(sourceOption, border);
        tika.words.internal.CollectionUtil.addItem(this.borders, border);
    }

    final int nextId() {
        // Pre-increment, so the first call returns 1, then 2, 3 and so on.
        return ++this.idCounter;
    }

    final String getFontNameByIndex(int number) {
        return this.fontTable.getFontName(number);
    }

    final PropertyKeys getFontByIndex(int number) {
        // The name is looked up even when a theme index is returned; a non-zero theme index wins,
        // and 0 gives a name-based key.
        String fontName = this.getFontNameByIndex(number);
        int themeIndex = this.fontTable.getFontIndex(number);
        if (themeIndex != 0) {
            return PropertyKeys.ofThemeIndex(themeIndex);
        }
        return PropertyKeys.ofName(fontName);
    }

    final void setProperty(int key, Object value) {
        // These keys only keep the low 16 bits of their value.
        if (key == 2260 || key == 2270) {
            // The cast needs an Integer for these keys; for example 0x12345 is stored as 0x2345.
            value = (int)value & 0xFFFF;
        }
        // The value goes both to extraData, which collects across the read, and to the character
        // properties of the current destination.
        this.extraData.set(key, value);
        this.tokenState.getCurrent().getCharacterProperties().set(key, value);
    }

    final void addExtraData(SectionProperties sectionProperties) {
        this.extraData.addAll(sectionProperties);
    }

    final Document getDocument() {
        return this.document;
    }

    final ShadeTable getShadingTable() {
        return this.shadingTable;
    }

    final AuthorList getAuthors() {
        return this.authors;
    }

    final ParagraphState getParagraphState() {
        return this.paragraphState;
    }

    final FontNameCache getFontTable() {
        return this.fontTable;
    }

    final FloatArrayMap<String> getBookmarkNames() {
        return this.bookmarkNames;
    }

    final DocumentWriter getSectionState() {
        return this.sectionState;
    }

    final boolean isInField() {
        return this.inFieldFlag;
    }

    final void setInField(boolean value) {
        this.inFieldFlag = value;
    }

    final String getCurrentText() {
        return this.currentText;
    }

    final void setCurrentText(String value) {
        this.currentText = value;
    }

    final DateTimeValue getEncodingMode() {
        return this.encodingMode;
    }

    final void setEncodingMode(DateTimeValue value) {
        this.encodingMode = value;
    }

    final DestinationStack getTokenState() {
        return this.tokenState;
    }

    final ArrayList<Border> getBorders() {
        return this.borders;
    }

    final CharsetState getFontState() {
        return this.fontState;
    }

    final String getLastTextStyle() {
        return this.lastTextStyle;
    }

    final void setLastTextStyle(String value) {
        this.lastTextStyle = value;
    }

    final String getLastAnnotation() {
        return this.lastAnnotation;
    }

    final void setLastAnnotation(String value) {
        this.lastAnnotation = value;
    }

    final TableLevelState getStyleState() {
        return this.styleState;
    }

    final boolean isInListOrTable() {
        // Before tokenState exists this answers false; afterwards only token types 29, 30 and 31
        // of the current destination count.
        if (this.tokenState == null) {
            return false;
        }
        int type = this.tokenState.getCurrent().getToken().getType();
        switch (type) {
            case 29:
            case 30:
            case 31: {
                return true;
            }
        }
        return false;
    }

    final IWarningCallback getWarningCallback() {
        if (this.loadOptions != null) {
            return this.loadOptions.getWarningCallback();
        }
        return null;
    }

    @Override
    public final int mapValue(Object key, int defaultValue) {
        // A value CountMap.isMissing flags means the key was never stored, so the caller's default
        // is returned instead.
        int val = this.valueMap.get(key);
        if (CountMap.isMissing(val)) {
            return defaultValue;
        }
        return val;
    }

    public final void storeValue(Object key, int encodedValue) {
        this.valueMap.put(key, encodedValue);
    }

    final void setFontName(int number, String name) {
        this.fontNames.set(number, name);
    }

    final String getFontName(int number) {
        String fontName;
        // An unset number gives an empty string, not null.
        if ((fontName = this.fontNames.get(number)) != null) {
            return fontName;
        }
        return "";
    }

    /**
     * A paragraph style index of -1 falls back to the forced or charset-state code page. Otherwise
     * the font-table entry at that index supplies a charset, mapped to a code page with the
     * charset state's code page as fallback. Only bidi text goes on to resolveBidiCodePage.
     */
    final int getCodePage() {
        DestinationState token = this.tokenState.getCurrent();
        if (token.getParagraphStyleIndex() == -1) {
            return this.getEffectiveCodePage();
        }
        int charset = this.fontTable.getFontCharset(token.getParagraphStyleIndex());
        int codePage = tika.words.internal.CharsetMapper.charsetToCodePage(charset, this.fontState.getCodePage());
        if (token.getFormatState().getBidi()) {
            int charBidiCharset;
            // For bidi text a zero paragraph charset is swapped for the character-style font's
            // charset when that charset is right-to-left, and the code page is recomputed from it.
            if (charset == 0 && token.getCharStyleIndex() != -1
                    && tika.words.internal.CharsetMapper.isRtlCharset(charBidiCharset = this.fontTable.getFontCharset(token.getCharStyleIndex()))) {
                charset = charBidiCharset;
                codePage = tika.words.internal.CharsetMapper.charsetToCodePage(charBidiCharset, this.fontState.getCodePage());
            }
            // charset != 0 tells resolveBidiCodePage whether a font charset is known; after the
            // swap above it can be true even when the paragraph font had none.
            return this.resolveBidiCodePage(codePage, charset != 0);
        }
        return codePage;
    }

    // Chooses the code page for right-to-left text from the bidi locale and the font's code page.
    private int resolveBidiCodePage(int codePage, boolean hasBidiCharset) {
        int locale;
        // Property 340 on the paragraph selects its bidi locale; without it the charset state's
        // locale is used.
        boolean localeFlag = this.tokenState.getCurrent().getParagraphProperties().contains(340);
        if (localeFlag) {
            locale = this.tokenState.getCurrent().getParagraphProperties().getLocaleIdBi();
        } else {
            locale = this.fontState.getLocaleId();
        }
        int localeCodePage;
        // A locale-derived code page wins when the locale came from the paragraph or no font
        // charset is known; for example a locale with flag 1 set and charset 0 returns 1256.
        if ((localeCodePage = localeFlagRelevant(locale)) != 0 && (localeFlag || !hasBidiCharset)) {
            return localeCodePage;
        }
        // Otherwise, locales that pass isCharStyleType turn a right-to-left code page into 1252;
        // other locales turn a non-RTL code page into the locale code page if there is one, else
        // 1256, and keep an RTL code page.
        if (RtfValueConverter.isCharStyleType(locale)) {
            if (tika.words.internal.CharsetMapper.isRtlCodePage(codePage)) {
                return 1252;
            }
        } else if (!tika.words.internal.CharsetMapper.isRtlCodePage(codePage)) {
            if (localeCodePage != 0) {
                return localeCodePage;
            }
            return 1256;
        }
        return codePage;
    }

    private static int localeFlagRelevant(int locale) {
        // -1 means no locale and gives 0; then isTrueOnOffSet is checked before flag 1, so a
        // locale passing both gives 1255.
        if (locale == -1) {
            return 0;
        }
        if (RtfValueConverter.isTrueOnOffSet(locale)) {
            return 1255;
        }
        if (tika.words.internal.CollectionUtil.hasFlag(locale, 1)) {
            return 1256;
        }
        return 0;
    }

    final RtfLoadOptions getLoadOptions() {
        return this.loadOptions;
    }

    final int getDefaultCodePage() {
        return this.defaultCodePage;
    }

    final void setDefaultCodePage(int value) {
        this.defaultCodePage = value;
    }

    final void applyDefaultStyles() throws Exception {
        // The charset state's charset number is used as a font index here. The far-east slot is
        // set only for a non-theme font that FontCharsetUtil classes as far-east, so after clear()
        // it can stay empty.
        this.defaultFontSettings.clear();
        PropertyKeys rtlTheme = this.getFontByIndex(this.fontState.getCharset());
        this.defaultFontSettings.setAsciiFont(rtlTheme);
        this.defaultFontSettings.setHighAnsiFont(rtlTheme);
        if (!rtlTheme.isThemeFont() && tika.words.internal.FontCharsetUtil.isFarEastFont(this.document.getDocumentProperties(), rtlTheme.getName())) {
            this.defaultFontSettings.setFarEastFont(rtlTheme);
        }
        this.defaultFontSettings.setBidiFont(rtlTheme);
        // The document's default run properties get one font per slot from the charset state's
        // font numbers, and a number of -1 leaves a theme index instead: 131073 ascii, 131076
        // high-ANSI, 131074 bidi, 131075 far-east.
        PropertyCollection2 defFontSettings = this.document.getStyles().getDefaultRunProperties();
        PropertyKeys key = (this.fontState.fontNumber != -1) ? this.getFontByIndex(this.fontState.fontNumber) : PropertyKeys.ofThemeIndex(131073);
        defFontSettings.setAsciiFont(key);
        PropertyKeys key2 = (this.fontState.listNumber != -1) ? this.getFontByIndex(this.fontState.listNumber) : PropertyKeys.ofThemeIndex(131076);
        defFontSettings.setHighAnsiFont(key2);
        PropertyKeys key3 = (this.fontState.tableNumber != -1) ? this.getFontByIndex(this.fontState.tableNumber) : PropertyKeys.ofThemeIndex(131074);
        defFontSettings.setBidiFont(key3);
        PropertyKeys key4 = (this.fontState.styleNumber != -1) ? this.getFontByIndex(this.fontState.styleNumber) : PropertyKeys.ofThemeIndex(131075);
        defFontSettings.setFarEastFont(key4);
    }

    final void applyFontLayout(String fontName) throws Exception {
        // This only ever switches the far-east layout option off; a far-east font leaves it as it
        // was.
        if (!tika.words.internal.FontCharsetUtil.isFarEastFont(this.document.getDocumentProperties(), fontName)) {
        	this.document.getThemeHolder().compatibilityOptions.setUseFELayout(false);
        }
    }

    final void setForcedCodePage(int value) {
        this.forcedCodePage = value;
    }

    final boolean isListFlag() {
        return this.listFlag;
    }

    final void setListFlag(boolean value) {
        this.listFlag = value;
    }

    final ListDefinition getListContext() {
        // Built on first call from the document's list templates, then reused for the rest of the
        // read.
        if (this.listContext == null) {
            this.listContext = new ListDefinition(this.document, this.document.getLists().getListTemplates(), 1, 0);
        }
        return this.listContext;
    }

    private int getEffectiveCodePage() {
        // A forced code page other than -1 overrides the charset state's code page.
        if (this.forcedCodePage != -1) {
            return this.forcedCodePage;
        }
        return this.fontState.getCodePage();
    }

    private RtfLoadOptions loadOptions;
    private Document document;
    private ShadeTable shadingTable;
    private AuthorList authors;
    private ParagraphState paragraphState;
    private FontNameCache fontTable;
    /**
     * Bookmark names keyed by number, handed out through getBookmarkNames for callers to fill.
     */
    private FloatArrayMap<String> bookmarkNames = new FloatArrayMap<>();
    private DocumentWriter sectionState;
    private boolean inFieldFlag;
    private String currentText;
    private DateTimeValue encodingMode = DateTimeValue.DEFAULT;
    private DestinationStack tokenState;
    private ArrayList<Border> borders = new ArrayList<>();
    private CharsetState fontState;
    private TableLevelState styleState;
    private String lastTextStyle = "";
    private String lastAnnotation = "";
    private SectionProperties extraData = new SectionProperties();
    /**
     * Incremented only by nextId and never reset.
     */
    private int idCounter;
    /**
     * Keyed values for mapValue and storeValue; a key stored twice keeps the later value if put
     * replaces.
     */
    private CountMap<Object> valueMap = new CountMap<>();
    private FloatArrayMap<String> fontNames = new FloatArrayMap<>();
    /**
     * Starts at 1 and is only read or written through its two accessors.
     */
    private int defaultCodePage = 1;
    /**
     * -1 means no forced code page; setForcedCodePage sets it and getEffectiveCodePage reads it.
     */
    private int forcedCodePage = -1;
    private boolean listFlag;
    private ListDefinition listContext;
    boolean hasPendingBreak;
    boolean hasPendingSection;
    /**
     * Package-visible; applyDefaultStyles clears and refills it.
     */
    PropertyCollection2 defaultFontSettings;
}
