package com.drarorel.tika.asp.words;

final class SubDocumentHandler extends PositionalDispatcher {

    @Override
    protected final void processEntry(RecordTarget target, int index) {
        String name = target.getNameTable().getName(index);
        target.getSubDocuments().add(
                new SubDocument(target.getDocument(), name));
    }

}
