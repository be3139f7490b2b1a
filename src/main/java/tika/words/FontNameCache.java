package tika.words;

import tika.words.internal.StringUtil;

// Manages font table data during RTF processing. 
// Stores font names, character sets, and font flags from the RTF font table.
final class FontNameCache {
    FontNameCache(FontInfoCollection fontCollection, int defaultIndex) {
        this.fontCollection = fontCollection;
        this.defaultIndex = defaultIndex;
    }

    /**
     * Overwrites any name, charset and flags already stored under the same index.
     */
    final void storeFont(int index, FontInfo info, int flags) {
        if (index >= 0 && info != null) {
            StringUtil.hasChars(info.getName());
        }

        // Add to font collection.
        fontCollection.zzW(info);

        // Store in local collections.
        fontNames.set(index, info.getName());
        fontCharsets.set(index, info.getCharset());
        fontIndices.set(index, flags);
    }

    /**
     * Lookup order is the index, then defaultIndex, then font 0. For example, if 7 and the default
     * 2 are missing but 0 exists, font 0's name is returned and nothing is stored.
     */
    final String getFontName(int index) {
        // Try primary source.
        String fontName = fontNames.get(index);

        // Try default font.
        if (fontName == null) {
            fontName = fontNames.get(defaultIndex);
        }

        // Fall back to font 0.
        if (fontName == null) {
            fontName = fontNames.get(0);
        }

        // Final fallback: create new font
        if (fontName == null) {
            // A default font is stored under the index, so later lookups for it find the name
            // directly.
            storeFont(index, new FontInfo(RunPropertyCollection.getDefaultFontName()), 0);
            fontName = fontNames.get(index);
        }

        return fontName;
    }

    final int getFontIndex(int index) {
        // Get font flags, using the default font if needed.
        int fontIndex = fontIndices.getOrDefault(index, Integer.valueOf(0));
        if (!fontIndices.containsKey(index)) {
            fontIndex = fontIndices.getOrDefault(defaultIndex, Integer.valueOf(0));
        }
        return fontIndex;
    }

    final int getFontCharset(int index) {
        // Returns minimum integer if no charset is found for the given font index.
        return fontCharsets.getOrDefault(index, Integer.MIN_VALUE);
    }

    final void setDefaultIndex(int defaultIndex) {
        // Affects only later fallbacks in getFontName and getFontIndex.
        this.defaultIndex = defaultIndex;
    }

    private int defaultIndex;
    private FontInfoCollection fontCollection;

    // Font name, by index
    private tika.words.internal.SparseArray<String> fontNames = new tika.words.internal.SparseArray<>();
    
    // Font charset, by index
    private tika.words.internal.SparseArray<Integer> fontCharsets = new tika.words.internal.SparseArray<>();
    
    // Font flags, by index
    private tika.words.internal.SparseArray<Integer> fontIndices = new tika.words.internal.SparseArray<>();
}
