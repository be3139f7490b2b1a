/*
 * Gives elements that have an href the browser default link color, RGB (0, 0, 238), and an
 * underline; the title hook does nothing.
 */
package tika.words;

import tika.words.internal.ColorValue;

final class HyperlinkStyle extends ElementStyleHandler {
	@Override
	protected final void applyTitleStyle(FlagHolder decoration, CopyOnWritePropertyMap styleDefaults) {
	}

	@Override
	protected final void applyHyperlinkStyle(FlagHolder decoration, CopyOnWritePropertyMap styleDefaults) {
		// Elements without an href keep their inherited color and text decoration.
		if (decoration.getAttribute("href") == null)
			return;
		styleDefaults.replace(new Property("color", new ColorValue3(linkColor)));
		styleDefaults.replace(new Property("text-decoration", new KeywordValueList(ItemSink.underline)));
	}
	/// <summary>
	/// Default link color for browser.
	/// </summary>
	static ColorValue linkColor = new ColorValue(0, 0, 238);
}
