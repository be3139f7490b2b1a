package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

/**
 * 
 *class FontNameTable
 * Runtime data structure for returning font names based on font ids.
 * 
 */
final class FontNameTable {

	/**
	 * Maps ids 0–35 to names. The table is filled once, in the static initializer.
	 */
	private static FontTable fontNames;

	static {
		fontNames = new FontTable();

		fontNames.put(0, "Times New Roman");
		fontNames.put(1, "Arial");
		fontNames.put(2, "Courier New");
		fontNames.put(3, "Symbol");

		fontNames.put(4, "Helvetica");
		fontNames.put(5, "Courier");
		fontNames.put(6, "Tms Rmn");
		fontNames.put(7, "Helv");
		fontNames.put(8, "New York");
		fontNames.put(9, "System");

		fontNames.put(10, "Wingdings");

		fontNames.put(11, "MS Mincho");
		fontNames.put(12, "Batang");
		fontNames.put(13, "SimSun");
		fontNames.put(14, "PMingLiU");
		fontNames.put(15, "MS Gothic");
		fontNames.put(16, "Dotum");
		fontNames.put(17, "SimHei");
		fontNames.put(18, "MingLiU");
		fontNames.put(19, "Mincho");
		fontNames.put(20, "Gulim");
		fontNames.put(21, "Century");

		fontNames.put(22, "Angsana New");
		fontNames.put(23, "Cordia New");
		fontNames.put(24, "Mangal");
		fontNames.put(25, "Latha");
		fontNames.put(26, "Sylfaen");
		fontNames.put(27, "Vrinda");
		fontNames.put(28, "Raavi");
		fontNames.put(29, "Shruti");
		fontNames.put(30, "Sendnya");
		fontNames.put(31, "Gautami");
		fontNames.put(32, "Tunga");

		fontNames.put(33, "Estrangelo Edessa");

		fontNames.put(34, "Arial Unicode MS");

		fontNames.put(35, "Tahoma");
	}

	/**
	 * String getFontName(int id)
	 * Gets the font name for a font id.
	 * 
	 * @param id font id 
	 * @return font name, or Times New Roman if the id is unknown
	 */
	static String getFontName(int id) {
		// Unknown ids fall back to the name stored under id 0.
		return fontNames.getValueOrDefault(id, "Times New Roman");
	}

	/**
	 * 
	 * int getFontId(String name)
	 * Gets the font id for a font name.
	 * 
	 * @param name Name of the font.
	 * @return font id or 0.
	 */
	static int getFontId(String name) {
		// Unknown names return 0, which is also Times New Roman's id, so a result of 0 does not
		// show whether the name was listed.
		return fontNames.getKeyOrDefault(name, 0);
	}

	/**
	 * 
	 * boolean usesUnlistedFont(TableStyle style)
	 * Checks whether a conditional style of the specified table style uses a font
	 * that is not in our map.
	 * 
	 * @param style table style
	 */
	static boolean usesUnlistedFont(TableStyle style) {
		// Only the style's own conditional styles and their own run attributes are checked. Base
		// styles and inherited values are not checked.
		for (ConditionalStyle conditionalStyle : style.getConditionalStyles().getItems()) {
			if (!conditionalStyle.hasRunAttrs())
				continue;

			PropertyCollection2 attrs = conditionalStyle.getRunAttrs();
			for (int key : PropertyCollection2.FONT_NAME_KEYS) {
				if (!attrs.hasLocal(key))
					continue;

				FontRef fontFamily = (FontRef) attrs.getOwn(key);
				// getKey signals a name that is not in the table with Integer.MIN_VALUE.
				if (fontNames.getKey(fontFamily.getName()) == Integer.MIN_VALUE) {
					return true;
				}
			}
		}

		return false;
	}
}
