/*
 * Group character math object, type 15. It has a character (default U+23DF), a position (default
 * 1) and an offset (default 0), each flagged only when it differs from its default.
 */
package com.drarorel.tika.asp.words;

final class MathGroupCharacterProperties extends AbstractMathProperties
{
	@Override final int getMathObjectType() { return 15; }

	final char getCharacter()
	{
		return (char) getValueOrDefault(15280);
	}
	
	final void setCharacter(char character)
	{
		setOrRemove(15280, character, character != '\u23df');
	}

	final int getPosition()
	{
		return (int) getValueOrDefault(15290);
	}

	final void setPosition(int accent)
	{
		setOrRemove(15290, accent, accent != 1);
	}

	final int getOffset()
	{
		return (int) getValueOrDefault(15300);
	}

	final void setOffset(int offset)
	{
		setOrRemove(15300, offset, offset != 0);
	}
}
