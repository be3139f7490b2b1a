/*
 * Reads list definitions. Each element of key type 62 builds a ListDefinition, and endElement
 * registers it with the document's lists. Control words, a name group (63) and a style-name group
 * (64) fill the definition in, and type 65 children append levels to it. \liststyleid values are
 * only recorded in referencedLists. When the enclosing type 61 element ends, each recording
 * definition copies the style id of the definition with the referenced id.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ListHandler extends ElementHandler {

    // Fields
    private IdMap2<Style> styleMap;
    /**
     * Maps a \liststyleid value to the definition that named it; it is read only when a type 61
     * element ends.
     */
    private IdMap2<ListDefinition> referencedLists;
    private ListDefinition currentList;

    private static final KeywordTable CONTROL_WORDS = new KeywordTable(
            "\\listid", 
            "\\listtemplateid",
            "\\listsimple",
            "\\listhybrid",
            "\\listrestarthdn",
            "\\liststyleid"
    );

    // Constructor
    ListHandler(RtfReaderState state, IdMap2<Style> styleMap) {
        super(state);
        this.styleMap = styleMap;
        referencedLists = new IdMap2<>();
    }

    // Methods

    @Override
    final void beginElement(RtfToken token) {

        switch (getCurrentKey().getType()) {
            case 62:
                this.currentList = new ListDefinition(getDocument());
                break;
            case 71:
                // flagD stays set for the whole type 71 element and is cleared in endElement.
                readerState.setFlagD(true);
                break;
        }

    }

    @Override
    final void endElement() {

        if (getCurrentKey().getType() == 62) {
            getDocument().getLists().registerDefinition(currentList);
        } else {
            if (getCurrentKey().getType() == 71) {
                readerState.setFlagD(false);
            }
            // Resolution waits for the end of the outer type 61 element, so a definition may
            // reference one that appears after it.
            if (getCurrentKey().getType() != 61) {
                return;
            }

            // Definitions that reference another list by \liststyleid take over its style id.
            IdMap2.GlyphCursor referenceCursor = referencedLists.cursor();
            while (referenceCursor.moveNext()) {
                int key = referenceCursor.getKey();
                ListDefinition list = getDocument().getLists().getOrCreateDefinition(key);
                ListDefinition currentList = (ListDefinition) referenceCursor.getValue();
                
                currentList.setStyleId(list.getStyleId());

            }
        }

    }

    @Override
    final void handleProperty(RtfToken token) throws Exception {

        switch (CONTROL_WORDS.indexOf(token.getName())) {
            case 0:
                this.currentList.setListId(token.readParam());
                return;
            case 1:
                this.currentList.setTemplateCode(token.readParam());
                return;
            case 2:
                // The value is a kind, not a count: \listsimple with a nonzero parameter gives 0
                // and with zero gives 1, while \listhybrid gives 2, which ListTableWriter writes
                // back as \listhybrid.
                this.currentList.setLevelCount(token.isNotZero() ? 0 : 1);
                return;
            case 3:
                this.currentList.setLevelCount(2);
                return;
            case 4:
                this.currentList.isRestartAtEachSection(true);
                return;
            case 5:
                this.referencedLists.set(token.readParam(), this.currentList);
                return;
            default:
                handleUnknown(token);
                return;
        }

    }

    @Override
    final void handleValue(RtfToken token) {

        switch (getCurrentKey().getType()) {
            case 63:
                this.currentList.setName(MessageFormatter.normalize(token.getTextTrimmed()));
                return;
            case 64:
                String styleName = MessageFormatter.normalize(token.getTextTrimmed());
                // A name that is empty after trimming and normalizing creates no style.
                if (StringUtil2.isNotEmpty(styleName)) {
                    createStyle(styleName);
                    return;
                }
                return;
            default:
                return;
        }

    }

    /**
     * Creates a type 4 style based on index 12, names it through applyStyleRef, adds it to the
     * document's styles and makes its index the definition's style id. The map key is the
     * definition's current \listid, so \listid must be read before the style-name group.
     */
    private void createStyle(String styleName) {

        Style style = Style.createStyleOfType(4);

        NodeUtils.applyStyleRef(styleName,
                getDocument().getStyles(),
                false,
                false,
                true,
                style);

        style.setBasedOnIndex(12);
        getDocument().getStyles().addStyleWithAliases(style, (String[]) null);
        this.currentList.setStyleId(style.getIndex());

        this.styleMap.put(this.currentList.getListId(), style);

    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key) {

        switch (key.getType()) {
            case 62:
            case 63:
            case 64:
                return this;
            case 65:
                ListLevelCollection levels = this.currentList.getLevelCollection();
                return new ListLevelHandler(this.readerState, levels);
            case 71:
            case 100:
                return this;
            case 103:
                return new ShapeWrapHandler(this.readerState);
            default:
                return null;
        }

    }

}
