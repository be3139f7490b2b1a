package com.drarorel.tika.asp.words;

final class PlainRun extends LayoutTextRun {
    PlainRun(DocumentPart runElement) throws Exception {
        super(runElement);
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception {
        // Dispatches to visitImage, the visit the visitors give this kind of run.
        visitor.visitImage(this);
    }
}
