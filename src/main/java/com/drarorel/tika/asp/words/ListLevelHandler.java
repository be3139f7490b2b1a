/*
 * Fills one ListLevel from a list level element. The handler is built either around an existing
 * level, as for an override, or around a level collection. In the second case the type 65 element
 * appends a new level whose index is the collection's count. Level control words map to ListLevel
 * setters. Other words go first to a CharacterPropertyHandler and then to a ControlWordHandler,
 * both given this handler as ListFormatProvider, so they write into the level's run and paragraph
 * attributes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ListLevelHandler extends ElementHandler implements ListFormatProvider {

    // Fields
    private ListLevelCollection levels;
    private ControlWordHandler formatHandler;
    private CharacterPropertyHandler textHandler;
    private ListLevel level;

    private static final KeywordTable CONTROL_WORDS = new KeywordTable(
            "\\levelnfc",
            "\\levelnfcn",
            "\\leveljc",
            "\\leveljcn",
            "\\levelstartat",
            "\\levelold",
            "\\levelprev",
            "\\levelprevspace",
            "\\levelindent",
            "\\levelspace",
            "\\levelfollow",
            "\\levellegal",
            "\\levelnorestart",
            "\\levelpicture"
    );

    // Constructor
    private ListLevelHandler(RtfReaderState state) {
        super(state);
        this.formatHandler = new ControlWordHandler(state, this);
        this.textHandler = new CharacterPropertyHandler(state, this);
    }

    ListLevelHandler(RtfReaderState state, ListLevel currentLvl) {
        this(state);
        this.level = currentLvl;
    }

    ListLevelHandler(RtfReaderState state, ListLevelCollection listLevels) {
        this(state);
        this.levels = listLevels;
    }

    // Methods
    @Override
    final void beginElement(RtfToken token) {
        // The null check keeps a level passed to the constructor, so an override's level is filled
        // in place.
        if (getCurrentKey().getType() == 65 && this.level == null) {
            this.level = new ListLevel(getDocument(), this.levels.getCount());
            this.levels.addLevel(this.level);
        }
    }

    @Override
    final void endElement() throws Exception {

        if (getCurrentKey().getType() == 65) {
            // A paragraph style set inside the level (key 1000) is moved out as the linked style
            // id, which ListTableWriter writes back as \s.
            if (this.level.getParagraphAttrs().containsKey(1000)) {
                this.level.setLinkedStyleId(this.level.getParagraphAttrs().getStyleIndex());
                this.level.getParagraphAttrs().remove(1000);
            }
            this.level.getRunAttrs().remove(370);
            this.level.getRunAttrs().remove(360);
        }
        super.endElement();

    }

    @Override
    final void handleProperty(RtfToken token) throws Exception {

        switch (CONTROL_WORDS.indexOf(token.getName())) {
            case 0:
            case 1:
                this.level.setNumberStyle(token.readParam());
                return;
            case 2:
            case 3:
                this.level.setAlignment(token.readParam());
                return;
            case 4:
                this.level.applyStartAt(token.readParam());
                return;
            case 5:
                this.level.setFlagW(token.isNotZero());
                return;
            case 6:
                this.level.setFlagS(token.isNotZero());
                return;
            case 7:
                this.level.setFlagT(token.isNotZero());
                return;
            case 8:
                this.level.setIndentB(token.readParam());
                return;
            case 9:
                this.level.setIndentA(token.readParam());
                return;
            case 10:
                this.level.setTrailingCharacter(token.readParam());
                return;
            case 11:
                this.level.isLegal(token.isNotZero());
                return;
            case 12:
                // A zero value leaves the previous restart setting unchanged.
                if (token.isNotZero()) {
                    this.level.setRestartAfterLevel(-1);
                    return;
                }
                return;
            case 13:
                this.level.setListIndex(token.readParam());
                return;
            default:
                // The word is unknown only when neither the character handler nor the format
                // handler accepts it.
                if (!handleShared(token)) {
                    handleUnknown(token);
                    return;
                }
                return;
        }

    }

    private boolean handleShared(RtfToken token) throws Exception {
        if (!this.textHandler.applyProperty(token)) {
            return this.formatHandler.applyProperty(token);
        }
        return true;
    }

    @Override
    final void handleValue(RtfToken token) {
        switch (getCurrentKey().getType()) {
            case 66:
                setLevelText(token);
                return;
            case 67:
                // A failed check clears the number format; a passing check leaves it unchanged.
                if (!isNumberFormatMatch(token)) {
                    this.level.setNumberFormat("");
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key) {

        switch (key.getType()) {
            case 66:
            case 67:
                return this;
            default:
                return null;
        }

    }

    /**
     * The first char holds the length and the rest the format, capped by the chars actually
     * present. With five chars and a first char of value 2 the result is substring(1, 3); with a
     * value of 9 it is min(9, 4) = 4, giving substring(1, 5).
     */
    private void setLevelText(RtfToken token) {

        String text = token.getTextTrimmed();
        if (StringUtil2.isNotEmpty(text)) {
            int adjustedLength = Math.min(text.charAt(0), text.length() - 1);
            this.level.applyNumberFormat(text.substring(1, 1 + adjustedLength));
        }

    }

    /**
     * Each char is a 1-based position into the number format. With a format of length 3, chars 1
     * and 3 check indexes 0 and 2, while a char of 0 (index -1) or 4 fails. Empty text passes.
     */
    private boolean isNumberFormatMatch(RtfToken token) {
        String text = token.getTextTrimmed();
        String numberFormat = this.level.getNumberFormat();

        for (int i = 0; i < text.length(); i++) {
            char txtChar = text.charAt(i);
            int formatIndex = txtChar - 1;
            if (formatIndex < 0 || formatIndex > numberFormat.length() - 1) {
                return false;
            }
            if (!ListLevel.isControlChar(numberFormat.charAt(formatIndex))) {
                return false;
            }
        }

        return true;
    }

    // Implementation of Interfaces
    @Override
    public final RunAttrCollection getRunProperties() {
        return this.level.getRunAttrs();
    }

    @Override
    public final ParagraphAttrCollection getParagraphProperties() {
        return this.level.getParagraphAttrs();
    }

}
