/*
 * Pairs one char with its run style; case changes produce new instances that share the same style
 * object.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharCursor;

final class StyledChar implements CharCursor
{
	private char character;
	private RunAttrCollection style;

	StyledChar(char character, RunAttrCollection style)
	{
		this.character = character;
		this.style = style;
	}

	@Override
	public final char getChar()
	{
		return this.character;
	}

	/**
	 * Moving to the next cursor yields the uppercase copy, which ImmutableText.toUpperCase relies
	 * on; getPrevious likewise yields the lowercase copy.
	 */
	@Override
	public final CharCursor getNext()
	{
		return this.toUpper();
	}

	final StyledChar toUpper()
	{
		return new StyledChar(Character.toUpperCase(this.character), this.style);
	}

	@Override
	public final CharCursor getPrevious()
	{
		return this.toLower();
	}

	final StyledChar toLower()
	{
		return new StyledChar(Character.toLowerCase(this.character), this.style);
	}

	final char getCharacter()
	{
		return this.character;
	}

	final RunAttrCollection getStyle()
	{
		return this.style;
	}

	/**
	 * Shared padding unit holding a nul char, used by TextBuilder.setLength.
	 */
	static StyledChar NULL_CHAR = new StyledChar('\0', new RunAttrCollection());
}
