package com.drarorel.tika.asp.words;

import java.util.HashMap;

final class StyleCache {
    final Style getStyle(NodeContainer memberRef, int styleIndex) {
        StyleKey key = new StyleKey(memberRef, styleIndex);
        return com.drarorel.tika.asp.words.internal.NodeUtils.get(styles, key);
    }

    /**
     * A null style is stored as the shared default, so a null from getStyle means nothing is
     * cached for that key.
     */
    final void putStyle(NodeContainer memberRef, int styleIndex, Style s) {
        StyleKey key = new StyleKey(memberRef, styleIndex);
        if (s == null) s = defaultStyle;
        com.drarorel.tika.asp.words.internal.NodeUtils.put(styles, key, s);
    }

    /// <summary> Gets value indicating whether specified style instance is default. </summary>
    static boolean isDefaultStyle(Style style) {
        // Compares identity with the one default instance shared by all caches.
        return style == defaultStyle;
    }

    private static Style defaultStyle = Style.createStyleOfType(2);
    private HashMap<StyleKey, Style> styles = new HashMap<StyleKey, Style>();
}
