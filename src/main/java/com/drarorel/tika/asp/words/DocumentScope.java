/*
 * Brackets a document save: constructing the scope calls prepareForSave on the document at once,
 * and dispose later calls cleanupAfterSave, so dispose must come after the save.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;

final class DocumentScope implements BitSource {
    private DocumentBase document;

    DocumentScope(DocumentBase document) {
        this.document = document;
        this.document.prepareForSave();
    }

    @Override
    public final void dispose() {
        this.document.cleanupAfterSave();
    }

}
