/*
 * Accent math object, type 2, whose character is kept under property 15040 after being moved
 * toward the combining-mark ranges.
 */
package com.drarorel.tika.asp.words;

final class MathAccentProperties extends AbstractMathProperties
{
	/**
	 * Moves a character toward the combining ranges. 'A' becomes U+0300, U+1000 becomes U+036F,
	 * U+2000 becomes U+20D0 and U+2100 becomes U+20EF. U+2300 to U+23FF pass unchanged.
	 */
	private static char clampToCombining(char combiningChar)
	{
		if (combiningChar < '\u0300')
			combiningChar = '\u0300';
		else
			if (combiningChar > '\u036F' && combiningChar < '\u20D0')
			{
				// Characters between the two ranges are split at U+121F: U+0370 goes to U+036F,
				// and U+1300 goes to U+20D0.
				if (combiningChar < '\u121F')
					combiningChar = '\u036F';
				else
					combiningChar = '\u20D0';
			}
			else
				if ((combiningChar > '\u20EF' && combiningChar < '\u2300') || combiningChar > '\u23FF')
					combiningChar = '\u20EF';
		return combiningChar;

	}
	
	static boolean isCombiningMark(char combiningChar)
	{
		// A character that clamping leaves in U+2300 to U+23FF is kept, but it is not reported as
		// combining here.
		return (combiningChar >= '\u0300' && combiningChar <= '\u036F') || (combiningChar >= '\u20D0' && combiningChar <= '\u20EF');
	}

	@Override final int getMathObjectType() { return 2; }

	final char getCharacter()
	{
		return (char) getValueOrDefault(15040);
	}

	final void setCharacter(char combiningChar)
	{
		combiningChar = clampToCombining(combiningChar);
		// The default check sees the clamped character, so U+0302 is the unflagged default.
		setOrRemove(15040, combiningChar, combiningChar != '\u0302');
	}
}
