/*
 * Bundles the font table, style sheet, theme and warning callback into one object that reading
 * code passes around; instances are made only through create.
 */
package tika.words;

final class ReaderContext {
    private ReaderContext() {
    }

    static ReaderContext create(FontInfoCollection fonts, NameTable styleSheet, Theme theme, IWarningCallback callback) {
        ReaderContext ctx = new ReaderContext();
        ctx.styleSheet = styleSheet;
        ctx.fontInfos = fonts;
        ctx.theme = theme;
        ctx.warningCallback = callback;
        return ctx;
    }

    NameTable styleSheet;
    Theme theme;
    FontInfoCollection fontInfos;
    IWarningCallback warningCallback;
}
