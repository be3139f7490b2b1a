/*
 * Appends one ListLevelOverride to the given List per element, using the current override count as
 * its index, and sets its fields from control words. A type 65 child gets a ListLevelHandler that
 * fills the override's own level, so a \levelstartat inside that child goes to the level, not to
 * startOverride.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class ListOverrideHandler extends ElementHandler {

    // Fields
    private List list;
    private ListLevelOverride listOverride;

    private static final KeywordTable CONTROL_WORDS = new KeywordTable(
            "\\listoverridestartat",
            "\\levelstartat",
            "\\listoverrideformat"
    );

    // Constructor
    ListOverrideHandler(RtfReaderState state, List currentList) {
        super(state);
        this.list = currentList;
    }

    // Methods
    @Override
    final void beginElement(RtfToken token) {

        int overrideIndex = this.list.getLevelOverrides().getCount();
        this.listOverride = new ListLevelOverride(super.getDocument(), overrideIndex);
        this.list.getLevelOverrides().addLevel(this.listOverride);

    }

    @Override
    final void handleProperty(RtfToken token) throws Exception {

        switch (CONTROL_WORDS.indexOf(token.getName())) {
            case 0:
                // Only the flag is set here; the start value comes from a separate \levelstartat
                // at this level.
                this.listOverride.hasStartOverride = true;
                return;
            case 1:
                this.listOverride.startOverride = token.readParam();
                return;
            case 2:
                // The parameter is not read; the word's presence marks the override as carrying a
                // full level.
                this.listOverride.linkedToList = true;
                return;
            default:
                handleUnknown(token);
                return;
        }

    }

    @Override
    final ElementHandler createChildHandler(HandlerKey key) {

        switch (key.getType()) {
            case 65:
                return new ListLevelHandler(readerState, this.listOverride.getListLevel());
            default:
                return null;
        }

    }

}
