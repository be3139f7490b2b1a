/*
 * Defines the two note kinds, footnote and endnote, with conversions to and from their constant
 * and display names.
 */
package com.drarorel.tika.asp.words;

public final class FootnoteType
{
	private FootnoteType()
	{
	}

	public static String getName(int footnoteType)
	{
		switch (footnoteType)
		{
			case FOOTNOTE:
				return "FOOTNOTE";
			case ENDNOTE:
				return "ENDNOTE";
			default:
				return "Unknown FootnoteType value.";
		}
	}

	public static String toString(int footnoteType)
	{
		switch (footnoteType)
		{
			case FOOTNOTE:
				return "Footnote";
			case ENDNOTE:
				return "Endnote";
			default:
				return "Unknown FootnoteType value.";
		}
	}

	public static int fromName(String footnoteTypeName)
	{
		if ("FOOTNOTE".equals(footnoteTypeName))
			return FootnoteType.FOOTNOTE;
		if ("ENDNOTE".equals(footnoteTypeName))
			return FootnoteType.ENDNOTE;

		throw new IllegalArgumentException("Unknown FootnoteType name.");
	}

	public static int[] getValues() { return new int[] { FOOTNOTE, ENDNOTE }; }

	/**
	 * Footnote stores one of these values as its kind and passes it to FootnoteTable to pick a
	 * story type.
	 */
	public static final int FOOTNOTE = 0;
	public static final int ENDNOTE = 1;
	public static final int length = 2;
}
