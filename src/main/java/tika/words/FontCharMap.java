package tika.words;

import tika.words.internal.FontFactory;
import tika.words.internal.FontInfo;

final class FontCharMap {
    private boolean[] glyphCache;
    private FontInfo fontData;
    private boolean isSymbolFont;

    FontCharMap(FontFactory factory, String name) {
        this.fontData = factory.createFont(name, 0);
        this.isSymbolFont = "Symbol".equals(name);
        // One flag per code point up to 0xFFFF (65536 entries), so lookups in that range skip the
        // font's char map. Higher code points are checked on every call.
        this.glyphCache = new boolean[65536];
        for (int i = 0; i < 65536; i++) {
            this.glyphCache[i] = checkGlyph(i);
        }
    }

    final boolean hasGlyph(int i) {
        return i < this.glyphCache.length ? this.glyphCache[i] : checkGlyph(i);
    }

    final String getFontName(int i, FontFactory factory) {
        // For the Symbol font, 160 always goes to Times New Roman. checkGlyph reports 160 as
        // missing in Symbol to match.
        if (this.isSymbolFont && i == 160) {
            return "Times New Roman";
        }
        FontInfo deriveFont = factory.deriveFont(this.fontData, i, false);
        return deriveFont != null ? deriveFont.getPostScriptName() : null;
    }

    private static boolean isControlChar(int i) {
        return (i >= 0 && i <= 31) || (i >= 128 && i <= 159);
    }

    private boolean checkGlyph(int i) {
        if (!this.isSymbolFont || i != 160) {
            // Control characters, and every character when the font could not be created, count as
            // present.
            return isControlChar(i) || this.fontData == null || this.fontData.getCharMap().containsChar(i, false) || isPrivateUseGlyph(i);
        }
        return false;
    }

    // Characters 0x20-0xFF may be mapped into the 0xF000 private use range.
    private boolean isPrivateUseGlyph(int i) {
        // The remap is tried only for fonts reporting isFixed.
        if (!this.fontData.isFixed()) {
            return false;
        }
        if (i < 32 || i > 255) {
            return false;
        }
        // 61440 is 0xF000, so 'A' (0x41) is looked up at 0xF041.
        return this.fontData.getCharMap().containsChar(i + 61440, false);
    }
}
