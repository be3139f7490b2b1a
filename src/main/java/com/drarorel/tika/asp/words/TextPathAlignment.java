package com.drarorel.tika.asp.words;

/** 
 Specifies how the text is justified within the shape bounds.
*/
public final class TextPathAlignment
{
	private TextPathAlignment() {}
	
	/**
	 * Returns the constant's Java name. An unknown value, which TextPath can store unchecked,
	 * yields a message string instead of throwing.
	 */
	public static String getName(int textPathAlignment)
	{
		switch (textPathAlignment)
		{
			case STRETCH:
				return "STRETCH";
			case CENTER:
				return "CENTER";
			case LEFT:
				return "LEFT";
			case RIGHT:
				return "RIGHT";
			case LETTER_JUSTIFY:
				return "LETTER_JUSTIFY";
			case WORD_JUSTIFY:
				return "WORD_JUSTIFY";
			default:
				return "Unknown TextPathAlignment value.";
		}
	}
	/**
	 * Returns a readable form, e.g. WORD_JUSTIFY gives "WordJustify". fromName does not accept
	 * these forms.
	 */
	public static String toString(int textPathAlignment)
	{
		switch (textPathAlignment)
		{
			case STRETCH:
				return "Stretch";
			case CENTER:
				return "Center";
			case LEFT:
				return "Left";
			case RIGHT:
				return "Right";
			case LETTER_JUSTIFY:
				return "LetterJustify";
			case WORD_JUSTIFY:
				return "WordJustify";
			default:
				return "Unknown TextPathAlignment value.";
		}
	}
	/**
	 * Matching is exact and case-sensitive. A null or unrecognised name throws
	 * IllegalArgumentException.
	 */
	public static int fromName(String textPathAlignmentName)
	{
		if ("STRETCH".equals(textPathAlignmentName))
			return STRETCH;
		if ("CENTER".equals(textPathAlignmentName))
			return CENTER;
		if ("LEFT".equals(textPathAlignmentName))
			return LEFT;
		if ("RIGHT".equals(textPathAlignmentName))
			return RIGHT;
		if ("LETTER_JUSTIFY".equals(textPathAlignmentName))
			return LETTER_JUSTIFY;
		if ("WORD_JUSTIFY".equals(textPathAlignmentName))
			return WORD_JUSTIFY;
		throw new IllegalArgumentException("Unknown TextPathAlignment name.");
	}
	/**
	 * The values run contiguously from 0 to 5, and length 6 equals the array size. Each call
	 * returns a fresh array.
	 */
	public static int[] getValues() { return new int[] { STRETCH, CENTER, LEFT, RIGHT, LETTER_JUSTIFY, WORD_JUSTIFY }; }
	
	/** 
	 Stretches the text so that it starts on the left edge and ends on the right edge of the shape.
	*/
	public static final int STRETCH = 0;
	/** 
	 Align the text to the center of the shape.
	*/
	public static final int CENTER = 1;
	/** 
	 Align the text to the left of the shape.
	*/
	public static final int LEFT = 2;
	/** 
	 Align the text to the right of the shape.
	*/
	public static final int RIGHT = 3;
	/** 
	 Justifies the text by spacing the letters.
	*/
	public static final int LETTER_JUSTIFY = 4;
	/** 
	 Justifies the text by spacing the words.
	*/
	public static final int WORD_JUSTIFY = 5;
	/** 
 int Count to get the number of elements in this enumeration.
	*/
	public static final int length = 6;
}
