package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CharsetMapper;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Parser for the RTF font table section (fonttbl group).
 *
 * FontTableHandler reads the fonts defined in the RTF document's font table and stores them
 * by their font index. This information includes font names, family and pitch characteristics,
 * character sets, panose bytes and embedded font data.
 *
 * The RTF font table typically looks like:
 * \fonttbl{
 *   \f0\froman\fprq2\fcharset0 Times New Roman;
 *   \f1\fswiss\fcharset0 Arial;
 *   \f2\fmodern\fcharset0 Courier New;
 *   \f3\fnil\fcharset2 Symbol;
 * }
 *
 * Each font entry includes:
 * Font index number (e.g., \f0, \f1, etc.)
 * Font family (\froman, \fswiss, etc.)
 * Pitch (\fprq0, \fprq1, or \fprq2)
 * Character set (\fcharset0, \fcharset2, etc.)
 * Font name text
 */
final class FontTableHandler extends AttributeHandler {
    /**
     * Creates a new font table handler.
     *
     * @param context The RTF reader context for storing font information
     */
    FontTableHandler(RtfReaderContext context) {
        super(context);
        // Sets fontIndex to 0 and the charset to -1, replacing the -1 from the field initializer.
        resetFontState();
    }

    @Override
    final void endGroup() throws Exception {
        // Alternate-name and panose groups force the document code page in acceptEvent. Closing
        // them restores the code page of the font being read.
        if (getDestination().getType() != 2) {
            // Not the font table group itself: switch back to the current font's code page.
            rtfContext.setForcedCodePage(resolvedCharset);
            return;
        }

        // The last entry has no following \f to trigger saveFontName, so it is stored here.
        storeFontInfo();
        rtfContext.applyDefaultStyles();

        // Apply the name of the default font.
        if (rtfContext.getFontState().defaultFontIndex != -1) {
            String name = rtfContext.getFontNameByIndex(rtfContext.getFontState().defaultFontIndex);
            rtfContext.applyFontLayout(name);
        }
        // Stops the last font's \fcharset code page from staying forced after the table closes.
        rtfContext.setForcedCodePage(-1);
    }

    @Override
    final void flushFont() {
        // Flush state between font declarations.
        saveFontName();
    }

    @Override
    final void prepareFont() {
        // Store the current font.
        storeFontInfo();
    }

    @Override
    final void handleControlWord(RtfToken token) throws Exception {
        switch (KEYWORDS.indexOf(token.getName())) {
            case 0: // \f
                // Save before overwriting fontIndex, or the previous font would be stored under
                // the new index.
                saveFontName();
                fontIndex = token.getIntValue();
                break;

            case 1: // \fcharset
                currentFont.setCharset(token.getIntValue());
                // The document code page is passed along as the second input to the mapping.
                resolvedCharset = CharsetMapper.getCodePage(
                    currentFont.getCharset(), rtfContext.getFontState().getCodePage());
                rtfContext.setForcedCodePage(resolvedCharset);
                break;

            case 2: // \fnil
                currentFont.setFamily(0);
                break;
            case 3: // \froman
                currentFont.setFamily(1);
                break;
            case 4: // \fswiss
                currentFont.setFamily(2);
                break;
            case 5: // \fmodern
                currentFont.setFamily(3);
                break;
            case 6: // \fscript
                currentFont.setFamily(4);
                break;
            case 7: // \fdecor
                currentFont.setFamily(5);
                break;
            case 8: // \fprq
                currentFont.setPitch(token.getIntValue());
                break;
            default:
                int flags;
                // Integer.MIN_VALUE means the word is not a theme-font keyword.
                if ((flags = RtfKeywordTables.lookupThemeFont(token.getName())) != Integer.MIN_VALUE) {
                    fontFlags = flags;
                } else {
                    handleUnknownControlWord(token);
                }
        }
    }

    // Stores the current font, if it has a name, and starts a new one.
    private void saveFontName() {
        // A font without a name is neither stored nor reset, so its charset, family and pitch
        // carry over into the next \f entry.
        if (StringUtil.hasChars(currentFont.getName())) {
            storeFontInfo();
            resetFontState();
        }
    }

    @Override
    final void handleText(RtfToken token) {
        switch (getDestination().getType()) {
            case 2: // Font table, vs. font entry.
                // Text in the table group itself is the font name, and empty text is ignored.
                if (currentFont != null && !StringUtil.isNullOrEmpty(token.getText())) {
                    readFontName(token);
                }
                break;

            case 3: // Alternate font name
                currentFont.setAltName(token.getText());
                break;

            case 4: // Panose
                // Extract PANOSE 1 classification bytes
                byte[] bytes;
                // PANOSE data must be exactly 10 bytes; any other length is dropped.
                if ((bytes = token.getTextBytes()).length == 10) {
                    currentFont.setPanose(bytes);
                }
                break;

            case 5: // Font data
                readFontText(token);
                break;
        }
    }

    @Override
    final AttributeHandler acceptEvent(RtfDestination event) {
        switch (event.getType()) {
            case 3: // Alternate name
            case 4: // Panose
                // Read these with the default code page.
                rtfContext.setForcedCodePage(rtfContext.getFontState().getCodePage());
                return this;

            case 5: // Embedded font data
                // The flag is set as soon as the group is accepted, before any data is read.
                getDocument().zzZyP().hasEmbeddedFonts = true;
                return this;
        }
        return null;
    }

    // Initializes state for parsing a new font.
    private void resetFontState() {
        currentFont = new FontInfo();
        fontIndex = 0;
        currentFont.setCharset(-1);
        fontFlags = 0;
    }

    // Stores the current font information in the context.
    private void storeFontInfo() {
        // Entries with a negative index or without a name are never stored.
        if (fontIndex >= 0 && StringUtil.hasChars(currentFont.getName())) {
            // Fall back to the charset from the font name, or 1
            if (!currentFont.zzZhv()) {
                applyDefaultCharset();
            }
            rtfContext.getFontTable().storeFont(fontIndex, currentFont, fontFlags);
        }
    }

    // Applies default character set when none is specified.
    // Uses pending charset from font name or defaults to 1.
    private void applyDefaultCharset() {
        // pendingCharset -1 means the name carried no charset, so 1 is used.
        currentFont.setCharset(pendingCharset != -1 ? pendingCharset : 1);
    }

    // Reads the font name and the charset it carries.
    private void readFontName(RtfToken token) {
        // A semicolon ends the entry and is not part of the name.
        if (!token.isSemicolon()) {
            String text = token.getTextTrimmed();
            // Charset and name both come from the same trimmed text.
            pendingCharset = CharEscaperUtils.extractCharset(text);
            currentFont.setName(CharEscaperUtils.extractName(text));
        }
    }

    // Reads embedded font data and adds each embedded font to the current font.
    private void readFontText(RtfToken token) {
        DocumentSettings settings;
        (settings = rtfContext.getDocument().zzZyP()).hasSubsetFonts = false;

        int textLength = token.getTextLength();
        int length;
        for (int pos = 0; pos < textLength; pos += length) {
            // The value read at pos is doubled to give the record length. For example, a value of
            // 40 advances pos by 80.
            length = token.parseIntAt(pos) << 1;
            byte[] bytes;
            String text;
            int style = FontStyleParser.parseStyle(MessageFormatter.trimEnd(
                text = CollectionUtil.extractFontName(bytes = token.getTextBytesRange(pos, length)),
                '\0').toLowerCase(), rtfContext);

            boolean flag;
            if (flag = CollectionUtil.isSubsetFont(bytes)) {
                settings.hasSubsetFonts = true;
            }
            currentFont.zzW(bytes, 0, style, flag);
        }
    }

    // Current font being processed
    private FontInfo currentFont = new FontInfo();
    
    // Pending character set from font name prefix
    private int pendingCharset;
    
    // Current font index being processed
    private int fontIndex = -1;
    
    // Font table flags (e.g., theme fonts)
    private int fontFlags;

    // Code page mapped from the font charset
    private int resolvedCharset;

    // RTF control words for font parsing
    private static final tika.words.internal.KeywordTable KEYWORDS = new tika.words.internal.KeywordTable(
        "\\f", "\\fcharset", "\\fnil", "\\froman",
        "\\fswiss", "\\fmodern", "\\fscript", "\\fdecor",
        "\\fprq");
}
