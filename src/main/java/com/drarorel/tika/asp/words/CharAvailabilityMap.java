/*
 * Answers whether a named font has a glyph for a code point and, where it does not, which font
 * name a fallback gives. The constructor loads the font from the factory and fills a flag for
 * every code point up to 0xFFFF through checkGlyph; isCharAvailable then reads those flags.
 * lookupFontName asks the factory for a fallback at call time.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFactory;
import com.drarorel.tika.asp.words.internal.FontFile;

final class CharAvailabilityMap {
    private boolean[] glyphCache;
    private FontFile fontData;
    private boolean isSymbolFont;

    CharAvailabilityMap(FontFactory factory, String name) {
        this.fontData = factory.findFont(name, 0);
        // Only the exact name Symbol turns on the rule for 160.
        this.isSymbolFont = "Symbol".equals(name);
        // One flag per code point up to 0xFFFF (65536 entries), so lookups in that range skip the
        // font's char map. Higher code points are checked on every call.
        this.glyphCache = new boolean[65536];
        for (int i = 0; i < 65536; i++) {
            this.glyphCache[i] = checkGlyph(i);
        }
    }

    final boolean isCharAvailable(int i) {
        return i < this.glyphCache.length ? this.glyphCache[i] : checkGlyph(i);
    }

    final String lookupFontName(int i, FontFactory factory) {
        // For the Symbol font, 160 always goes to Times New Roman. checkGlyph reports 160 as
        // missing in Symbol to match.
        if (this.isSymbolFont && i == 160) {
            return "Times New Roman";
        }
        FontFile deriveFont = factory.applyFallback(this.fontData, i, false);
        // Null when the factory gives no fallback font.
        return deriveFont != null ? deriveFont.getPostScriptName() : null;
    }

    private static boolean isControlChar(int i) {
        // 0-31 and 128-159, the C0 and C1 control ranges.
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
        // The remap is tried only for symbol fonts.
        if (!this.fontData.isSymbolic()) {
            return false;
        }
        // Reached only with a non-null fontData, because checkGlyph stops at fontData == null
        // first.
        if (i < 32 || i > 255) {
            return false;
        }
        // 61440 is 0xF000, so 'A' (0x41) is looked up at 0xF041.
        return this.fontData.getCharMap().containsChar(i + 61440, false);
    }
}
