/*
 * Null-tolerant wrapper that asks a FontFactory for the regular face of a family.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Finds the fonts of a conversion by name through the font settings of its host.
 */
final class FontFinder
{
	FontFinder(FontFactory settings)
	{
		this.settings = settings;
	}

	/**
	 * The regular face of the font family with the given name, or null when the settings have no
	 * such font.
	 */
	final FontFile findFontByName(String name)
	{
		if (settings == null || name == null)
			return null;
		// Style 0 sets neither the bold (1) nor the italic (2) bit.
		return settings.findFont(name, 0);
	}

	private final FontFactory settings;
}
