package com.drarorel.tika.asp.words;

/**
 * Shared state for a document writer. Built only through create, which sets all four fields.
 */
final class DocumentWriterContext {
    AuthorTable styleSheet;
    Theme theme;
    FontInfoCollection fontInfos;
    IWarningCallback warningCallback;

    private DocumentWriterContext() {
    }

    static DocumentWriterContext create(FontInfoCollection fonts, AuthorTable styleSheet, Theme theme, IWarningCallback warningCallback) {
        DocumentWriterContext ctx = new DocumentWriterContext();
        ctx.styleSheet = styleSheet;
        ctx.fontInfos = fonts;
        ctx.theme = theme;
        ctx.warningCallback = warningCallback;
        return ctx;
    }
}
