/*
 * Bundles the four collaborators that the binary document writer passes around. create fills a new
 * instance through the private constructor, and callers then read its package-private fields
 * directly.
 */
package com.drarorel.tika.asp.words;

/**
 * Shared state of the binary document writer: its fonts, style sheet, theme and warning
 * callback. Built only through create, which sets all four fields.
 */
final class DocWriterState {
    AuthorTable styleSheet;
    Theme theme;
    FontInfoCollection fontInfos;
    IWarningCallback warningCallback;

    private DocWriterState() {
    }

    /**
     * Stores each argument as given, with no null checks.
     */
    static DocWriterState create(FontInfoCollection fonts, AuthorTable styleSheet, Theme theme, IWarningCallback warningCallback) {
        DocWriterState ctx = new DocWriterState();
        ctx.styleSheet = styleSheet;
        ctx.fontInfos = fonts;
        ctx.theme = theme;
        ctx.warningCallback = warningCallback;
        return ctx;
    }
}
