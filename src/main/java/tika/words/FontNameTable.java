/*
 * Holds a fixed table of font ids 0 to 35 mapped to font names, with lookups in both directions
 * that fall back to Times New Roman (id 0) when there is no match. hasUnknownFont uses the same
 * table to check whether any conditional style of a table style names a font that is not in the
 * list.
 */
package tika.words;

import tika.words.internal.EnumTable;

/**
 Single purpose class which contains hard coded ids
 of the most common font names.
*/
final class FontNameTable
{
	/**
	 * Filled once by the static initializer below and only read afterwards.
	 */
	private static EnumTable fontNames;

	static
        {
		fontNames = new EnumTable();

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

	static String getFontName(int fontId)
        {
		// An id with no entry, such as 36 or -1, yields "Times New Roman", which is also the name
		// stored under id 0.
		return fontNames.getValue(fontId, "Times New Roman");
        }

	static int getFontId(String fontName)
        {
		// An unknown name yields 0, which maps back to "Times New Roman", so the two lookups agree
		// on the same fallback.
		return fontNames.getKeyOrDefault(fontName, 0);
        }

	/**
	 * Conditional styles without run attributes are skipped, and so are fonts given by theme.
	 * getKey returning Integer.MIN_VALUE is taken as no match in the table.
	 */
	static boolean hasUnknownFont(TableStyle tableStyle)
        {
		boolean hasUnknownFont = false;

		for (ConditionalStyle cond : tableStyle.getConditionalStyles().getItems())
		{
			if (!cond.hasRunAttrs())
				continue;

			RunProperties2 rp = cond.getRunAttrs();

			for (int k : RunProperties2.PROP_A)
				if (rp.hasAttr(k))
				{
					// Each attribute key listed in PROP_A is expected to hold a FontReference.
					FontReference fr = (FontReference)rp.getAttr(k);
					// A font given by theme index has no name to look up.
					if (!fr.isThemeFont() && fontNames.getKey(fr.getName()) == Integer.MIN_VALUE)
					{
						hasUnknownFont = true;
						// This break leaves only the key loop, so the other conditional styles are
						// still scanned, but the result stays true.
						break;
					}
				}
		}

		return hasUnknownFont;
        }
}
