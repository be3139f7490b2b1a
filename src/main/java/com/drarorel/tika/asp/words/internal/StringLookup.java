/*
 * Keeps one font name and resolves it on demand through a FontLocator, passing the bold value
 * along.
 */
package com.drarorel.tika.asp.words.internal;

final class StringLookup
{
	private final String name;
	StringLookup(String fontName)
	{
		this.name = fontName;
	}
	final FontFile lookup(int bold, FontLocator fontLocator)
	{
		return fontLocator.findFont(this.name, bold);
	}
}
