/*
 * Formats integers in numbered styles by translating a style number into a style code with
 * toStyleCode and handing value, code, case and a language ID to NumberFormatHelper. Style 65280
 * is custom: its code, and for formatLong its language, are taken from a specifier string matched
 * against styleNames. The int and default paths pass an empty specifier.
 */
package com.drarorel.tika.asp.words;

/** Internal class that defines the various number formats used by Microsoft Word. */
final class NumberFormatter
{
	static String formatNumber(int value, int style, boolean upperCase)
	{
		return formatWithStyle(value, style, "", upperCase);
	}

	private static String formatWithStyle(int value, int source, String customFormatSpecifier, boolean upperCase)
	{
		// The language comes from the specifier, not from any caller, so this path never takes a
		// language argument.
		return com.drarorel.tika.asp.words.internal.NumberFormatHelper.formatInteger(value, toStyleCode(source, customFormatSpecifier), upperCase, defaultLocale(customFormatSpecifier));
	}

	static String formatLong(long value, int style, String customFormatSpecifier, boolean upperCase, int langId)
	{
		int styleCode = toStyleCode(style, customFormatSpecifier);

		// Codes 4 and 5 only come from a custom specifier starting with a letter, whose language
		// then overrides langId; for "α, β, γ, ..." the code is 5 and the language 1032.
		if (styleCode == 5 || styleCode == 4)
			langId = defaultLocale(customFormatSpecifier);

		return com.drarorel.tika.asp.words.internal.NumberFormatHelper.formatLongValue(value, styleCode, upperCase, langId);
	}

	static String formatLongDefault(long value, int style, boolean upperCase)
	{
		return formatLongWith(value, style, false, SectionFormat.getDefaultLanguageId());
	}

	private static String formatLongWith(long value, int style, boolean upperCase, int langId)
	{
		return formatLong(value, style, "", upperCase, langId);
	}

	static int parseStyle(String str)
	{
		return com.drarorel.tika.asp.words.internal.NumberFormatHelper.parseStyleName(str);
	}

	static String styleName(int style)
	{
		return com.drarorel.tika.asp.words.internal.NumberFormatHelper.getStyleName(style);
	}

	private static int toStyleCode(int numberStyle, String specifier)
	{
		// Styles 0 to 22 map to style+1 and 23 to 59 to style+4, leaving codes 24 to 26 for custom
		// specifiers; style 30 gives 34. Any other style, such as 60, throws.
		switch (numberStyle)
		{
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			case 5:
				return 6;
			case 6:
				return 7;
			case 7:
				return 8;
			case 8:
				return 9;
			case 9:
				return 10;
			case 10:
				return 11;
			case 11:
				return 12;
			case 12:
				return 13;
			case 13:
				return 14;
			case 14:
				return 15;
			case 15:
				return 16;
			case 16:
				return 17;
			case 17:
				return 18;
			case 18:
				return 19;
			case 19:
				return 20;
			case 20:
				return 21;
			case 21:
				return 22;
			case 22:
				return 23;
			case 23:
				return 27;
			case 24:
				return 28;
			case 25:
				return 29;
			case 26:
				return 30;
			case 27:
				return 31;
			case 28:
				return 32;
			case 29:
				return 33;
			case 30:
				return 34;
			case 31:
				return 35;
			case 32:
				return 36;
			case 33:
				return 37;
			case 34:
				return 38;
			case 35:
				return 39;
			case 36:
				return 40;
			case 37:
				return 41;
			case 38:
				return 42;
			case 39:
				return 43;
			case 40:
				return 44;
			case 41:
				return 45;
			case 42:
				return 46;
			case 43:
				return 47;
			case 44:
				return 48;
			case 45:
				return 49;
			case 46:
				return 50;
			case 47:
				return 51;
			case 48:
				return 52;
			case 49:
				return 53;
			case 50:
				return 54;
			case 51:
				return 55;
			case 52:
				return 56;
			case 53:
				return 57;
			case 54:
				return 58;
			case 55:
				return 59;
			case 56:
				return 60;
			case 57:
				return 61;
			case 58:
				return 62;
			case 59:
				return 63;
			case 255:
				return 0;
			case 65280:
				return customStyleCode(specifier);
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: numberStyle");

		}
	}

	private static int customStyleCode(String specifier)
	{
		// An empty specifier gives code 0, the same code as style 255.
		if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(specifier))
			return 0;

		char firstChar;
		// Case is tested before the table lookup, so the letter entries of styleNames, indices 3
		// to 6, end here as code 5 or 4; only the digit entries reach the switch.
		if (Character.isLowerCase(firstChar = specifier.charAt(0)))
			return 5;

		if (Character.isUpperCase(firstChar))
			return 4;

		// Indices 0 to 2 are the zero-padded digit patterns; any other text throws.
		switch (styleNames.indexOf(specifier))
		{
			case 0:
				return 24;
			case 1:
				return 25;
			case 2:
				return 26;
			default:
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: "
					+ com.drarorel.tika.asp.words.internal.MessageFormatter.format("Unexpected custom number format style: '{0}'",
					specifier));

		}
	}

	private static int defaultLocale(String specifier)
	{
		// Indices 3 and 4 share one language, 5 and 6 another; everything else, including the
		// digit patterns, gets 1033.
		switch (styleNames.indexOf(specifier))
		{
			case 3:
			case 4:
				return 1055;
			case 5:
			case 6:
				return 1032;
			default:
				return 1033;

		}
	}

	private final static com.drarorel.tika.asp.words.internal.KeywordTable styleNames = new com.drarorel.tika.asp.words.internal.KeywordTable("001, 002, 003, ...", "0001, 0002, 0003, ...",
		"00001, 00002, 00003, ...", "A, \u00c7, \u011c, ...", "a, \u00e7, \u011d, ...", "\u0391, \u0392, \u0393, ...", "\u03b1, \u03b2, \u03b3, ...");
}
