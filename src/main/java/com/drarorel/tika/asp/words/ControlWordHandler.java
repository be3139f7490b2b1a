/*
 * Translates RTF character-formatting control words into keyed entries of a run property
 * collection, and also drives font, language, revision, tab and shading state. applyValueProperty
 * first lets handleFlagWord take \plain, \f and \af, then dispatches on the word's position in
 * CONTROL_WORDS, and hands any word without a case to handleSpecialType. Property writes go to
 * getDestination: the provider given to the constructor, or else the current element on the
 * context's element stack. Script and pending state are always read from that current element, and
 * \fcs, \ltrch and \rtlch decide which of two paired keys later words fill. The revision fields
 * and tabLeader persist between calls, so an attribute word only takes effect after the word that
 * opens its object.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.CharsetUtil;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.LocaleHelper;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Handles control words and special tokens encountered while parsing RTF
 * content. The class applies property updates, manages font references, handles
 * revision tracking metadata, and translates RTF formatting elements into the
 * document model representations used elsewhere in the parser.
 */
final class ControlWordHandler extends PropertyHandler {
    /**
     * When non-null, getDestination returns this provider instead of the current stack element, so
     * every property write lands here; state reads still go through the element stack.
     */
    private ListFormatProvider destination;
    /**
     * Leader code set by the \ptabl* words and used only by the next absolute tab;
     * writeAbsoluteTab and resetState put it back to 3.
     */
    private int tabLeader;
    /**
     * Revision opened by \revised or \deleted. While it is null, the author, date and move words
     * are ignored, and \mvf or \mvt copy its author and time into the move entry.
     */
    private InsertDeleteRevision revision;
    /**
     * Set only by \deleted; \revauthdel and \revdttmdel fill this object, which is also the object
     * held in revision.
     */
    private InsertDeleteRevision pendingRevision;

    /**
     * Creates a handler that writes to the document's active paragraph property set.
     */
    ControlWordHandler(RtfReaderState context) {
        super(context);
    }

    /**
     * Creates a handler that writes to a specific list format provider instead of
     * the currently active document state.
     */
    ControlWordHandler(RtfReaderState context, ListFormatProvider destination) {
        super(context);
        this.destination = destination;
    }

    @Override
    protected final boolean applyValueProperty(RtfToken token) throws Exception {
        // \plain, \f and \af are consumed here even when isValueOnly is true.
        if (this.handleFlagWord(token)) {
            return true;
        }
        // In value-only mode every other word is refused, so the caller can handle it elsewhere.
        if (this.isValueOnly()) {
            return false;
        }
        // Case numbers are positions in CONTROL_WORDS; for example "\caps" is position 1, so
        // "\caps0" stores key 120 as false and "\caps" stores it as true. Any position without a
        // case reaches the default branch.
        switch (CONTROL_WORDS.indexOf(token.getName())) {
            case 0:
                this.getProps().put(310, token.readParam());
                break;
            case 1:
                this.getProps().put(120, BoolEx.fromBool(token.isNotZero()));
                break;
            case 2:
                this.getProps().put(290, token.readParam());
                break;
            case 3:
                this.getProps().put(170, BoolEx.fromBool(token.isNotZero()));
                break;
            case 4:
                this.getProps().put(180, BoolEx.fromBool(token.isNotZero()));
                break;
            case 5:
                this.getProps().put(440, BoolEx.TRUE);
                break;
            case 6:
                this.getProps().put(90, BoolEx.fromBool(token.isNotZero()));
                break;
            case 7:
                this.getProps().put(110, BoolEx.fromBool(token.isNotZero()));
                break;
            case 8:
                this.getProps().put(100, BoolEx.fromBool(token.isNotZero()));
                break;
            case 9:
                this.getProps().put(130, BoolEx.fromBool(token.isNotZero()));
                break;
            case 10:
                this.getProps().put(132, BoolEx.TRUE);
                break;
            case 11:
                // \cs resolves its parameter through lookupId with 10 as the second argument
                // before storing it under key 50.
                this.getProps().put(50, this.getContext().lookupId(token.readParam(), 10));
                break;
            case 12:
                // \cf reads its parameter once and uses the same index for both the colour and the
                // border spec; writeBorder clears the border keys when that spec is null.
                int colorIndex = token.readParam();
                this.getProps().put(160, this.getContext().getShadingState().getColor(colorIndex));
                this.writeBorder(this.getContext().getShadingState().getBorderSpec(colorIndex));
                break;
            case 13:
                this.getProps().put(40, token.readParam());
                break;
            case 14:
                this.getProps().put(30, token.readParam());
                break;
            case 15:
                this.getProps().put(20, this.getContext().getShadingState().getColor(token.readParam()));
                break;
            case 16:
                this.getProps().put(450, this.getContext().getShadingState().getColor(token.readParam()));
                break;
            case 17:
                this.getProps().put(80, BoolEx.fromBool(token.isNotZero()));
                break;
            case 18:
                this.getProps().put(300, BoolEx.fromBool(token.isNotZero()));
                break;
            case 19:
                this.getProps().put(220, token.readParam());
                break;
            case 20:
                this.getProps().put(45, token.readParam());
                break;
            case 21:
                // \chbrdr passes the collection to the context, which reads the border into key
                // 360.
                this.getContext().readBorder(this.getProps(), 360);
                break;
            case 22:
                // \sub, \super and \nosupersub share key 210 with the values 2, 1 and 0, so the
                // last of them wins.
                this.getProps().put(210, 2);
                break;
            case 23:
                this.getProps().put(210, 1);
                break;
            case 24:
                this.getProps().put(210, 0);
                break;
            case 25:
                // \ltrch turns pending on and stores 265 as false, while \rtlch does the opposite.
                // Both flag the destination, which stops writeDualProp from copying values to the
                // partner key.
                this.getDocumentState().getPending().setPendingOn();
                this.getProps().put(265, BoolEx.FALSE);
                this.getDocumentState().getDestination().setFlagged(true);
                break;
            case 26:
                this.getDocumentState().getPending().setPendingOff();
                this.getProps().put(265, BoolEx.TRUE);
                this.getDocumentState().getDestination().setFlagged(true);
                break;
            case 27:
                // \fcs stores its flag both in pending state, where writeCharProp and
                // writeDualProp read it, and under key 268.
                boolean pendingFlag = token.isNotZero();
                this.getDocumentState().getPending().setPendingFlag(pendingFlag);
                this.getProps().put(268, BoolEx.fromBool(pendingFlag));
                break;
            case 28:
                // \loch, \hich and \dbch only clear parts of the pending state and write no
                // property.
                this.getDocumentState().getPending().clearPendingA();
                break;
            case 29:
                this.getDocumentState().getPending().clearPendingB();
                break;
            case 30:
                this.getDocumentState().getPending().clearPendingC();
                break;
            case 31:
            case 32:
                int languageId;
                // A language id of 1024 sets the same key 440 as \noproof instead of a language.
                // Any other id, such as 1033, goes to 380 unless it is a special mark or the \fcs
                // flag is on, in which case it goes to 340.
                if ((languageId = token.readParam()) == 1024) {
                    this.getProps().put(440, BoolEx.TRUE);
                } else {
                    this.writeCharProp(380, 340, languageId);
                }
                break;
            case 33:
                // For \langfe the id always goes to 390, and is copied to 340 as well when
                // isSpecialOrBreak accepts it.
                if ((languageId = token.readParam()) == 1024) {
                    this.getProps().put(440, BoolEx.TRUE);
                } else {
                    if (RtfUtils.isSpecialOrBreak(languageId)) {
                        this.getProps().put(340, languageId);
                    }

                    this.getProps().put(390, languageId);
                }
                break;
            case 34:
                this.writeCharProp(380, 340, token.readParam());
                break;
            case 35:
                this.getProps().put(390, token.readParam());
                break;
            case 36:
            case 37:
                // A missing, zero or negative parameter uses the default of 24.
                int fontSize = token.getParam() > 0 ? token.readParam() : 24;
                // A size above the largest a font can take (1638 points, 3276 half-points) falls
                // back to the same default.
                if (fontSize > 3276) {
                    fontSize = 24;
                }

                // For example, \fs20 with the \fcs flag off and no \ltrch or \rtlch seen stores
                // 190=20 and also 350=20, unless the current token type is 65 or 70.
                this.writeDualProp(190, fontSize);
                break;
            case 38:
            case 39:
                // \b and \ab, like \i and \ai below, take the same path; the word itself does not
                // choose the key, the pending flag does.
                this.writeDualProp(60, BoolEx.fromBool(token.isNotZero()));
                break;
            case 40:
            case 41:
                this.writeDualProp(70, BoolEx.fromBool(token.isNotZero()));
                break;
            case 42:
                this.getProps().put(200, token.readParam());
                break;
            case 43:
                this.getProps().put(200, -token.readParam());
                break;
            case 44:
                // \expnd is converted by toEighthPoints, while \expndtw stores its raw parameter
                // under the same key 150.
                this.getProps().put(150, RtfUtils.toEighthPoints(token.readParam()));
                break;
            case 45:
                this.getProps().put(150, token.readParam());
                break;
            case 46:
                // The three shading words edit the Shading object under key 370, which getShading
                // creates on first use.
                NodeUtils.setShadingPercent(this.getShading(), token);
                break;
            case 47:
                NodeUtils.setBackgroundColor(this.getContext(), this.getShading(), token);
                break;
            case 48:
                NodeUtils.setForegroundColor(this.getContext(), this.getShading(), token);
                break;
            case 49:
                // \revised opens an insertion-type revision under key 14, and the author and date
                // words that follow fill it in.
                this.revision = new InsertDeleteRevision(0);
                this.getProps().put(14, this.revision);
                break;
            case 50:
            case 51:
                if (this.revision != null) {
                    // The parameter is an index into the context's author list.
                    this.revision.setAuthor(this.getContext().getAuthorList().get(token.readParam()));
                }
                break;
            case 52:
            case 53:
                if (this.revision != null) {
                    this.revision.setDateTime(RtfUtils.unpackDate(token.readParam()));
                }
                break;
            case 54:
                if (this.revision != null) {
                    // \mvf replaces the key 12 entry written by \deleted with a move entry of kind
                    // 0 under key 13. \mvt replaces key 14 with kind 1 under key 15. Both reuse
                    // the open revision's author and time.
                    this.getProps().remove(12);
                    MoveRevision moveRevision = new MoveRevision(0, this.revision.getAuthor(),
                            this.revision.getDateTime());
                    this.getProps().put(13, moveRevision);
                }
                break;
            case 55:
                if (this.revision != null) {
                    this.getProps().remove(14);
                    MoveRevision moveRevision = new MoveRevision(1, this.revision.getAuthor(),
                            this.revision.getDateTime());
                    this.getProps().put(15, moveRevision);
                }
                break;
            case 56:
                this.pendingRevision = new InsertDeleteRevision(1);
                // The deleted revision also becomes the current revision, so \revauth and \revdttm
                // affect it as well.
                this.revision = this.pendingRevision;
                this.getProps().put(12, this.pendingRevision);
                break;
            case 57:
                if (this.pendingRevision != null) {
                    this.pendingRevision.setAuthor(this.getContext().getAuthorList().get(token.readParam()));
                }
                break;
            case 58:
                if (this.pendingRevision != null) {
                    this.pendingRevision.setDateTime(RtfUtils.unpackDate(token.readParam()));
                }
                break;
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
                // \accnone is not in the accent table, so it stores 0.
                this.getProps().put(770, RtfStyleLookup.lookupEmphasisCode(token.getName()));
                break;
            case 64:
                EastAsianLayout layoutState;
                (layoutState = new EastAsianLayout()).setVertical(true);
                layoutState.setVerticalCompress(token.readParam() != 0);
                this.getProps().put(780, layoutState);
                break;
            case 65:
                (layoutState = new EastAsianLayout()).setCombined(true);
                layoutState.setCombineBrackets(token.readParam());
                this.getProps().put(780, layoutState);
                break;
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
                // A leader word writes nothing itself; it only changes the leader of the next
                // absolute tab.
                this.tabLeader = RtfUtils.getTabLeaderCode(token.getName());
                break;
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
                this.writeAbsoluteTab(token.getName());
                break;
            case 77:
                this.getProps().setMathNormalText(true);
                break;
            case 78:
                // The math words set dedicated fields through the collection's setters rather than
                // numbered keys.
                this.getProps().setMathScript(token.readParam());
                break;
            case 79:
                this.getProps().setMathStyle(token.readParam());
                break;
            case 80:
                // \crauth resolves its parameter through the same author list as the revision
                // words.
                this.getContext().setCurrentName(this.getContext().getAuthorList().get(token.readParam()));
                break;
            case 81:
                this.getContext().setCompatMode(RtfUtils.unpackDate(token.readParam()));
                break;
            case 82:
                this.getProps().put(10, BoolEx.TRUE);
                break;
            case 83:
                // \fittext pairs its parameter with the context's current list level, then
                // advances that level by one, so a second \fittext records the next level.
                this.getProps().put(880, new IntAttribute(token.readParam(), this.getContext().getListLevel()));
                this.getContext().setListLevel(this.getContext().getListLevel() + 1);
                break;
            case 84:
                this.getProps().put(400, RtfUtils.parseAlignment(token.readParam()));
                break;
            case 85:
                this.getProps().put(330, BoolEx.fromBool(token.isNotZero())); // \cgrid: snap to grid
                break;
            default:
                // The word is not consumed here, so the result depends on the type of the current
                // element's token.
                return this.handleSpecialType(token);
        }

        return true;
    }

    /**
     * Returns true only for \plain, \f and \af. For \f and \af, the document-state index or depth
     * is updated only outside tables, but the font reference is always written, with the \af flag
     * passed as decodeFont.
     */
    private boolean handleFlagWord(RtfToken token) throws Exception {
        byte handled = 1;
        switch (CONTROL_WORDS.indexOf(token.getName())) {
            case 86:
                this.resetState();
                break;
            case 87:
            case 88:
                boolean isAssociated = "\\af".equals(token.getName());
                int fontIndex = token.readParam();
                if (!this.getContext().isInTable()) {
                    if (isAssociated) {
                        this.getDocumentState().setGroupDepth(fontIndex);
                    } else {
                        this.getDocumentState().setGroupIndex(fontIndex);
                    }
                }

                this.writeFontRef(fontIndex, isAssociated);
                break;
            default:
                handled = 0;
        }

        return handled != 0;
    }

    /**
     * Chooses the key for a language id: value in the usual case, keyIfSpecial when count is a
     * special mark or the \fcs flag is on.
     */
    private void writeCharProp(int value, int keyIfSpecial, int count) throws Exception {
        int key = !RtfUtils.isSpecialMark(count) && !this.getDocumentState().getPending().isPendingFlag() ? value
                : keyIfSpecial;
        this.getProps().put(key, count);
    }

    /**
     * Writes to the base key, or to its partner from mapKey when the \fcs flag is on. Unless
     * \ltrch or \rtlch has flagged the destination, and only when the current token type is
     * neither 65 nor 70, the same value is copied to the other key too. For example, \b outside
     * those cases fills both 60 and 250.
     */
    private void writeDualProp(int baseKey, Object value) throws Exception {
        int mappedKey = mapKey(baseKey);
        int targetKey = this.getDocumentState().getPending().isPendingFlag() ? mappedKey : baseKey;
        this.getProps().put(targetKey, value);
        if (!this.getDocumentState().getDestination().isFlagged()) {
            int tokenType;
            if ((tokenType = this.getDocumentState().getToken().getType()) != 65 && tokenType != 70) {
                this.getProps().put(targetKey == baseKey ? mappedKey : baseKey, value);
            }
        }

    }

    /**
     * Gives the partner key: 60 becomes 250, 70 becomes 260 and 190 becomes 350. Any other key
     * comes back unchanged, so the write and the copy then hit the same key.
     */
    private static int mapKey(int key) {
        switch (key) {
            case 60:
                return 250;
            case 70:
                return 260;
            case 190:
                return 350;
            default:
                MessageFormatter.format("Unexpected key {0}", new Object[] { key });
                return key;
        }
    }

    /**
     * Alignment and relative-to position are both parsed from the word name. The tab is built on
     * the current run properties and inserted into the content sink at once.
     */
    private void writeAbsoluteTab(String name) throws Exception {
        AbsolutePositionTab tab;
        (tab = new AbsolutePositionTab(this.getContext().getDocument(), this.getProps()))
                .setAlignment(RtfUtils.parseTabAlignment(name));
        tab.setRelativeTo(RtfUtils.parseTabRelativeTo(name));
        tab.setLeader(this.tabLeader);
        this.getContext().getContentSink().insertNode(tab);
        // The leader returns to 3 after each tab, so a leader word affects only one tab.
        this.tabLeader = 3;
    }

    /**
     * Type 204 parses the trimmed token text as an integer alignment and sets it as a math break
     * on the parent element's run properties. Type 205 accepts and drops the word. Any other type
     * leaves it unhandled.
     */
    private boolean handleSpecialType(RtfToken token) {
        byte handled = 1;
        switch (this.getContext().getElementStack().getCurrent().getToken().getType()) {
            case 204:
                AlignmentAttr alignmentAttr;
                (alignmentAttr = new AlignmentAttr())
                        .setAlignment(IntParser.parse(MessageFormatter.trim(token.getText())));
                this.getContext().getElementStack().getParent().getRunProperties().setMathBreak(alignmentAttr);
                break;
            case 205:
                break;
            default:
                handled = 0;
        }

        return handled != 0;
    }

    /**
     * The pending kind picks the font slot: 1 uses key 230, 2 uses 240, 3 uses 235 and 4 uses 270.
     * Kinds 2 and 4 also set 400 to 0 or 2 when decodeFont is false, and kind 3 sets it to 1 only
     * for a special charset.
     */
    private void writeFontRef(int index, boolean decodeFont) throws Exception {
        this.getDocumentState().getPending().resetPending();
        String fontFamily = this.getContext().getFontName(index);
        FontRef fontInfo = this.getContext().getFontByIndex(index);
        // The bidi locale is derived from the font's charset only when no 340 language has been
        // set.
        if (!this.getProps().containsKey(340)) {
            this.writeLocale(index);
        }

        switch (this.getDocumentState().getPending().getPendingKind()) {
            case 1:
                this.getProps().put(230, fontInfo);
                break;
            case 2:
                this.getProps().put(240, fontInfo);
                if (!decodeFont) {
                    this.getProps().put(400, 0);
                }
                break;
            case 3:
                this.getProps().put(235, fontInfo);
                if (!decodeFont && this.isSpecialCharset(fontInfo)) {
                    this.getProps().put(400, 1);
                }
                break;
            case 4:
                this.getProps().put(270, fontInfo);
                if (!decodeFont) {
                    this.getProps().put(400, 2);
                }

                this.writeFontSpec(fontInfo, 4);
                break;
            default:
                this.getProps().put(230, fontInfo);
                // Without a pending kind, the font goes to 230 and also to 240 for an East Asian
                // family, or to 235 otherwise, before the fallback step.
                if (!CharMapper.isEastAsianFont(this.getContext().getDocument().getCustomProperties(), fontFamily)) {
                    this.getProps().put(235, fontInfo);
                } else {
                    this.getProps().put(240, fontInfo);
                }

                this.writeFontFallback(fontInfo);
        }

    }

    /**
     * Writes a name-only font reference only when the MSW version option is 0, the current token
     * type is neither 70 nor 65, the context is outside a table, and the font is not a theme font.
     * Mode 0 fills 270; any other mode, such as the 4 from writeFontRef, fills 230 and 240.
     * Returns whether it wrote.
     */
    private boolean writeFontSpec(FontRef font, int mode) throws Exception {
        if (this.getContext().getLoadOptions().getMswVersion() != 0) {
            return false;
        } else {
            if (this.getContext().getElementStack().getCurrent().getToken().getType() != 70
                    && this.getContext().getElementStack().getCurrent().getToken().getType() != 65
                    && !this.getContext().isInTable()) {
                if (font.isThemeFont()) {
                    return false;
                }

                int key = mode == 0 ? 270 : 230;
                this.getProps().put(key, FontRef.ofName(font.getName()));
                if (key == 230) {
                    this.getProps().put(240, FontRef.ofName(font.getName()));
                }

                return true;
            } else {
                return false;
            }
        }
    }

    private void writeFontFallback(FontRef font) throws Exception {
        if (this.writeFontSpec(font, 0)) {
            return;
        }

        // Without the name-only write, the font goes to 270 only if neither \ltrch/\rtlch (key
        // 265) nor \fcs (key 268) has been seen and the current token type is not 65.
        if (!this.getProps().containsKey(265) && !this.getProps().containsKey(268)) {
            if (this.getContext().getElementStack().getCurrent().getToken().getType() == 65) {
                return;
            }

            this.getProps().put(270, font);
        }

    }

    private void writeLocale(int index) throws Exception {
        int charset;
        if (CharsetUtil.isValidCharset(charset = this.getContext().getFontTable().getFontCharset(index))) {
            // Hebrew charset maps to 1037, other bidi charsets to 1025
            int localeId = charset == 177 ? 1037 : 1025;
            // A known code-page locale (anything but -1) that LocaleHelper matches to the chosen
            // id replaces it, so a more specific locale of the same language is kept.
            if (this.getContext().getCodePageInfo().getLocaleId() != -1 && LocaleHelper.isLocaleMatch(
                    this.getContext().getCodePageInfo().getLocaleId(), localeId)) {
                localeId = this.getContext().getCodePageInfo().getLocaleId();
            }

            this.getProps().setLocaleIdBi(localeId);
        }

    }

    /**
     * True for a non-theme font whose document font info has charset 80, otherwise whatever
     * isSymbolFont reports.
     */
    private boolean isSpecialCharset(FontRef font) throws Exception {
        if (!font.isThemeFont() && this.getContext().getDocument().getFontInfos()
                .get(font.getName()).getCharset() == 80) {
            return true;
        } else {
            return FontRef.isSymbolFont(this.getContext().getDocument().getCustomProperties(), font);
        }
    }

    @Override
    protected final boolean applyFlagProperty(RtfToken token) throws Exception {
        int value;
        if ((value = RtfStyleLookup.lookupWithFlag(token.getName(), this.getProps().get(140), token.isNotZero()))
                != Integer.MIN_VALUE) {
            this.getProps().put(140, value);
            return true;
        } else if ((value = RtfStyleLookup.lookupShadingPattern(token.getName())) != Integer.MIN_VALUE) {
            Shading shading = this.getShading();
            shading.setTexture(value);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the collection, then restores the defaults: group index from the code page, group
     * depth -1, default styles, both sizes at 24, pending state, and leader 3. The sizes are
     * written after the style copy, so 24 wins whenever the two collections are the same.
     */
    final void resetState() throws Exception {
        this.getProps().clear();
        this.getDocumentState().setGroupIndex(this.getContext().getCodePageInfo().getCodePage());
        this.getDocumentState().setGroupDepth(-1);
        this.getContext().defaultStyles.copyAllWithDefaultsTo(this.getDocumentState().getRunProperties());
        this.getProps().put(190, 24);
        this.getProps().put(350, 24);
        this.getDocumentState().getPending().reset();
        this.tabLeader = 3;
    }

    private void writeBorder(ThemeColorSpec border) throws Exception {
        if (border != null) {
            this.getProps().put(500, ColorSlot.longColorName(border.colorIndex));
            // A frame colour of 255 and a border width of 0 both leave their keys unwritten, while
            // the colour name is always written.
            if (border.frameColor != 255) {
                this.getProps().put(520, MessageFormatter.format("{0:X2}", border.frameColor));
            }

            if (border.borderWidth != 0) {
                this.getProps().put(510, MessageFormatter.format("{0:X2}", border.borderWidth));
            }
        } else {
            // A null spec removes all three border keys, so a \cf without a border spec drops any
            // border left by an earlier \cf.
            this.getProps().remove(500);
            this.getProps().remove(520);
            this.getProps().remove(510);
        }

    }

    private RunAttrCollection getProps() throws Exception {
        return this.getDestination().getRunProperties();
    }

    private ListFormatProvider getDestination() {
        // Only this lookup uses the explicit destination; getDocumentState below always uses the
        // stack element.
        return this.destination != null ? this.destination
                : this.getContext().getElementStack().getCurrent();
    }

    private Shading getShading() throws Exception {
        return NodeUtils.getOrCreateShading(this.getProps(), 370);
    }

    private DestinationState getDocumentState() {
        return this.getContext().getElementStack().getCurrent();
    }

    /**
     * Positions in this table are the case numbers in both switches, so inserting or reordering a
     * word shifts every case after it.
     */
    private static final KeywordTable CONTROL_WORDS =
            new KeywordTable("\\animtext", "\\caps", "\\charscalex", "\\embo", "\\impr",
                    "\\noproof", "\\outl", "\\scaps", "\\shad", "\\v",
                    "\\webhidden", "\\cs", "\\cf", "\\insrsid", "\\charrsid",
                    "\\highlight", "\\ulc", "\\strike", "\\striked", "\\kerning",
                    "\\lbr", "\\chbrdr", "\\sub", "\\super", "\\nosupersub",
                    "\\ltrch", "\\rtlch", "\\fcs", "\\loch", "\\hich",
                    "\\dbch", "\\alang", "\\lang", "\\langfe", "\\langnp",
                    "\\langfenp", "\\fs", "\\afs", "\\b", "\\ab",
                    "\\i", "\\ai", "\\up", "\\dn", "\\expnd",
                    "\\expndtw", "\\chshdng", "\\chcbpat", "\\chcfpat", "\\revised",
                    "\\mvauth", "\\revauth", "\\mvdate", "\\revdttm", "\\mvf",
                    "\\mvt", "\\deleted", "\\revauthdel", "\\revdttmdel", "\\accnone",
                    "\\accdot", "\\acccircle", "\\acccomma", "\\accunderdot", "\\horzvert",
                    "\\twoinone", "\\ptabldot", "\\ptablminus", "\\ptabluscore", "\\ptablmdot",
                    "\\ptablnone", "\\pmartabql", "\\pmartabqc", "\\pmartabqr", "\\pindtabql",
                    "\\pindtabqc", "\\pindtabqr", "\\mnor", "\\mscr", "\\msty",
                    "\\crauth", "\\crdate", "\\spv", "\\fittext", "\\fbias",
                    "\\cgrid", "\\plain", "\\f", "\\af");
}
