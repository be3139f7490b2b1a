/*
 * For the entry at an index, looks up a file name in the target's style table and has the target's
 * writer write a new SubDocument for the target's document and that name.
 */
package com.drarorel.tika.asp.words;

final class SubDocumentHandler extends PositionalDispatcher {

    @Override
    protected final void processEntry(RecordTarget target, int index) {
        String name = target.getStyleTable().getFileName(index);
        target.getWriter().writeSubDocument(
                new SubDocument(target.getDocument(), name));
    }

}
