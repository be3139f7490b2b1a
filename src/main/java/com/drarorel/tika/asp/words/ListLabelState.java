/*
 * Holds the list format and level a list label belongs to, plus its text and number. Text starts
 * as an empty string, so isTextEmpty is true until setText stores something else, and number
 * starts at 0.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class ListLabelState
{
	ListLabelState(ListFormat listFormat, int listLevel)
	{
		this.listFormat = listFormat;
		this.listLevel = listLevel;
		text = "";
	}
	
	final ListFormat getListFormat()
	{
		return listFormat;
	}

	final void setText(String value)
	{
		text = value;
	}

	final boolean isTextEmpty()
	{
		return MessageFormatter.areEqual(text, "");
	}

	final int getListLevel()
	{
		return listLevel;
	}

	final int getNumber()
	{
		return number;
	}

	final void setNumber(int newValue)
	{
		number = newValue;
	}
		
	private ListFormat listFormat;
	private String text;
	private int listLevel;
	private int number;
}
