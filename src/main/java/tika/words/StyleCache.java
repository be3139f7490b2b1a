/*
 * Caches styles by owner and integer index. A null style is stored as one shared default instance,
 * and isDefaultStyle spots it by reference, so getStyle returns null only for keys that were never
 * stored.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.HashMap;

final class StyleCache {
	final Style getStyle(GlyfCompiler owner, int index) {
		StyleKey key = new StyleKey(owner, index);
		return CollectionUtil.getOrNull(styles, key);
	}

	final void putStyle(GlyfCompiler owner, int index, Style style) {
		StyleKey key = new StyleKey(owner, index);
		if (style == null) {
			style = defaultStyle;
		}
		CollectionUtil.putValue(styles, key, style);
	}

	static boolean isDefaultStyle(Style style) {
		return style == defaultStyle;
	}

	private static Style defaultStyle = Style.createStyle(2);
	private HashMap<StyleKey, Style> styles = new HashMap<>();
}
