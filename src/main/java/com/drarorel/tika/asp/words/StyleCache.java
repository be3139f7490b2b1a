/*
 * Caches resolved styles keyed by a selector and style index pair; SimpleImmutableEntry compares
 * both parts, so one selector can hold a different style for each index.
 */
package com.drarorel.tika.asp.words;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;

/**
 * Styles resolved for CSS selectors, per selector and style type.
 */
final class StyleCache {
    final Style getStyle(CssSelector memberRef, int styleIndex) {
        SimpleImmutableEntry<CssSelector, Integer> key = new SimpleImmutableEntry<CssSelector, Integer>(memberRef, styleIndex);
        return com.drarorel.tika.asp.words.internal.NodeUtils.get(styles, key);
    }

    final void putStyle(CssSelector memberRef, int styleIndex, Style s) {
        SimpleImmutableEntry<CssSelector, Integer> key = new SimpleImmutableEntry<CssSelector, Integer>(memberRef, styleIndex);
        // A null style is stored as the shared default instance, which isDefaultStyle then
        // recognises.
        if (s == null) s = defaultStyle;
        com.drarorel.tika.asp.words.internal.NodeUtils.put(styles, key, s);
    }

    /// <summary> Gets value indicating whether specified style instance is default. </summary>
    static boolean isDefaultStyle(Style style) {
        // Compares by reference, so only the shared instance counts, not an equal copy.
        return style == defaultStyle;
    }

    /**
     * Static, so every cache shares this one default instance.
     */
    private static Style defaultStyle = Style.createStyleOfType(2);
    private HashMap<SimpleImmutableEntry<CssSelector, Integer>, Style> styles = new HashMap<SimpleImmutableEntry<CssSelector, Integer>, Style>();
}
