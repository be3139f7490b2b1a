package com.drarorel.tika.asp.words;

final class PlainRun extends TextRun5 {
    PlainRun(DocumentPart runElement) throws Exception {
        super(runElement);
    }

    @Override
    final void accept(NodeVisitor2 visitor) throws Exception {
        // Uses the generic visitSimple and adds no state of its own.
        visitor.visitSimple(this);
    }
}
