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

		fontNames.add(0, "Times New Roman");
		fontNames.add(1, "Arial");
		fontNames.add(2, "Courier New");
		fontNames.add(3, "Symbol");

		fontNames.add(4, "Helvetica");
		fontNames.add(5, "Courier");
		fontNames.add(6, "Tms Rmn");
		fontNames.add(7, "Helv");
		fontNames.add(8, "New York");
		fontNames.add(9, "System");

		fontNames.add(10, "Wingdings");

		fontNames.add(11, "MS Mincho");
		fontNames.add(12, "Batang");
		fontNames.add(13, "SimSun");
		fontNames.add(14, "PMingLiU");
		fontNames.add(15, "MS Gothic");
		fontNames.add(16, "Dotum");
		fontNames.add(17, "SimHei");
		fontNames.add(18, "MingLiU");
		fontNames.add(19, "Mincho");
		fontNames.add(20, "Gulim");
		fontNames.add(21, "Century");

		fontNames.add(22, "Angsana New");
		fontNames.add(23, "Cordia New");
		fontNames.add(24, "Mangal");
		fontNames.add(25, "Latha");
		fontNames.add(26, "Sylfaen");
		fontNames.add(27, "Vrinda");
		fontNames.add(28, "Raavi");
		fontNames.add(29, "Shruti");
		fontNames.add(30, "Sendnya");
		fontNames.add(31, "Gautami");
		fontNames.add(32, "Tunga");

		fontNames.add(33, "Estrangelo Edessa");

		fontNames.add(34, "Arial Unicode MS");

		fontNames.add(35, "Tahoma");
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
		return fontNames.getName(id, "Times New Roman");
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
		return fontNames.getValue(name, 0);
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
		for (ConditionalStyle conditionalStyle : style.getConditionalStyles().getAllStyles()) {
			if (!conditionalStyle.hasRunAttrs())
				continue;

			RunAttrCollection attrs = conditionalStyle.getRunAttrs();
			for (int key : RunAttrCollection.FONT_NAME_KEYS) {
				if (!attrs.hasLocal(key))
					continue;

				FontRef fontFamily = (FontRef) attrs.getOwn(key);
				// getKey signals a name that is not in the table with Integer.MIN_VALUE. A theme font
				// has no name to look up.
				if (!fontFamily.isThemeFont() && fontNames.getValue(fontFamily.getName()) == Integer.MIN_VALUE) {
					return true;
				}
			}
		}

		return false;
	}
}
