/*
 * Builds one List for each element of key type 69 and links it to a style. beginElement creates
 * the list with the document's next list number, handleProperty stores \listid as its definition
 * id and \ls as its id, and endElement registers it with the document's lists. If the style map
 * holds a style under the definition id, that style's paragraph properties take the list id. Type
 * 70 children add level overrides to the same current list through a ListOverrideHandler.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class ListDefinitionHandler extends ElementHandler {

    // Fields
    private IdMap2<Style> styleMap;
    /**
     * Created only in beginElement for type 69, so \listid, \ls and override children must arrive
     * inside such an element.
     */
    private List currentList;

    private static final KeywordTable CONTROL_WORDS = new KeywordTable(
            "\\listid",
            "\\ls"
    );

    // Constructor
    ListDefinitionHandler(RtfReaderState state, IdMap2<Style> styleMap) {
        super(state);
        this.styleMap = styleMap;
    }

    // Methods
    @Override
    final void beginElement(RtfToken token) {
        if (getCurrentKey().getType() == 69) {
            int nextListNumber = this.readerState.getDocument().getLists().nextListNumber();
            this.currentList = new List(getDocument(), nextListNumber);
        }
    }

    @Override
    final void endElement() {

        if (getCurrentKey().getType() == 69) {
            getDocument().getLists().registerList(this.currentList);
            Style style = this.styleMap.get(this.currentList.getListDefinitionId());
            if (style != null) {
                style.getParagraphProps().setListId(this.currentList.getListId());
            }
        }

    }

    @Override
    final void handleProperty(RtfToken token) throws Exception {

        switch (CONTROL_WORDS.indexOf(token.getName())) {
            case 0:
                this.currentList.setListDefinitionId(token.readParam());
                return;
            case 1:
                // The \ls value becomes the list id.
                this.currentList.setListId(token.readParam());
                return;
            default:
                handleUnknown(token);
                return;
        }

    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key) {

        switch (key.getType()) {
            case 69:
                return this;
            case 70:
                return new ListOverrideHandler(this.readerState, this.currentList);
            default:
                return null;
        }

    }

}
