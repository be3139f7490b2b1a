/*
 * Holds a symbol character, its font name and a hidden flag. The values are set once by the
 * constructor and only read after that.
 */
package tika.words;

final class SymbolEntry {
    SymbolEntry(char symbolChar, String fontName, boolean symbolHidden) {
        this.symbolChar = symbolChar;
        this.fontName = fontName;
        this.symbolHidden = symbolHidden;
    }

    final char getSymbolChar() {
        return symbolChar;
    }

    final String getFontName() {
        return fontName;
    }

    final boolean isSymbolHidden() {
        return symbolHidden;
    }

    private char symbolChar;

    private String fontName;

    private boolean symbolHidden;
}
