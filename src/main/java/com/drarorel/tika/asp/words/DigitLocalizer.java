/*
 * Maps ASCII digits in formatted numbers to one of two alternate digit sets, chosen by number
 * style, a flag and a language ID. needsLocalDigits decides whether to localize, while
 * localizeDigits only picks a set, so callers check the first before calling the second; the
 * style-0 and language-13 exclusions live only in the check.
 */
package com.drarorel.tika.asp.words;

/** Helps to localize digits for number formatting. */
final class DigitLocalizer
{
	/** True if localization should be performed. */
	static boolean needsLocalDigits(int numberStyle, boolean localizeNumericPictureDigits, int formattingLangId)
	{
		return shouldLocalize(numberStyle, localizeNumericPictureDigits, formattingLangId);
	}

	/** Replaces ASCII digits with language specific digits. */
	static String localizeDigits(String input, int numberStyle, boolean localizeNumericPictureDigits, int formattingLangId)
	{
		// Falls back to the ASCII set, so the output equals the input when no rule matches.
		char[] digits = selectDigits(numberStyle, localizeNumericPictureDigits, formattingLangId);

		StringBuilder result = new StringBuilder();
		for (int i = 0; i < input.length(); ++i)
		{
			char c = input.charAt(i);
			// Only chars 0x30 to 0x39 are replaced; any other char isDigitChar accepts passes
			// through unchanged. With style 0x0001, "12" becomes 0x0661 0x0662.
			result.append(com.drarorel.tika.asp.words.internal.NodeUtils.isDigitChar(c) ? mapDigit(c, digits) : c);
		}

		return result.toString();
	}

	private static boolean shouldLocalize(int numberStyle, boolean localizeNumericPictureDigits, int formattingLangId)
	{
		if (numberStyle == 0x0000)
			return false;

		if (com.drarorel.tika.asp.words.internal.NodeUtils.isLanguage(formattingLangId, 13)) {return false;}

		if (numberStyle == 0x0001 || numberStyle == 0x0002)
			return true;

		if (numberStyle == 0x0003 && localizeNumericPictureDigits)
		{
			// Style 0x0003 localizes only with the flag set and one of these language rules, the
			// same ones selectDigits tests.
			if (formattingLangId == 1065 || formattingLangId == 1056 || com.drarorel.tika.asp.words.internal.NodeUtils.isLanguage(formattingLangId, 1))
				return true;
		}

		return false;
	}

	private static char[] arabicDigits = {(char)0x0660, (char)0x0661, (char)0x0662, (char)0x0663, (char)0x0664, (char)0x0665,
		(char)0x0666, (char)0x0667, (char)0x0668, (char)0x0669};

	private static char[] easternArabicDigits = {(char)0x06f0, (char)0x06f1, (char)0x06f2, (char)0x06f3, (char)0x06f4, (char)0x06f5,
		(char)0x06f6, (char)0x06f7, (char)0x06f8, (char)0x06f9};
		
	private static char[] asciiDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

	private static char[] selectDigits(int numberStyle, boolean localizeNumericPictureDigits, int formattingLangId)
	{
		if (numberStyle == 0x0001)
			return arabicDigits;

		if (numberStyle == 0x0002)
			return easternArabicDigits;

		if (numberStyle == 0x0003 && localizeNumericPictureDigits)
		{
			if (formattingLangId == 1065 || formattingLangId == 1056)
				return easternArabicDigits;
			if (com.drarorel.tika.asp.words.internal.NodeUtils.isLanguage(formattingLangId, 1))
				return arabicDigits;
		}

		return asciiDigits;
	}

	private static char mapDigit(char digit, char[] digits)
	{
		if ((digit >= 0x0030) && (digit <= 0x0039))
		{
			return digits[digit - 0x0030];
		}

		return digit;
	}
}
