package tika.words;

/// <summary>
/// Specifies how the text in a text path is aligned.
/// </summary>
final public class TextPathAlignment
{
	/// <summary>
	/// Characters are stretched to fill the entire path by increasing inter-character spacing and by extending the 
	/// characters that can be extended.
	/// </summary>
	public final static int STRETCH = 0;
	/// <summary>
	/// Centers the text on the path.
	/// </summary>
	public final static int CENTER = 1;
	/// <summary>
	/// Aligns the left of the text with the left of the path.
	/// </summary>
	public final static int LEFT = 2;
	/// <summary>
	/// Aligns the right of the text with the right of the path.
	/// </summary>
	public final static int RIGHT = 3;
	/// <summary>
	/// Stretches the text out on each line so that each character fills an equal proportion of the line (except 
	/// for the last line). No hyphenation is performed.
	/// </summary>
	public final static int LETTER_JUSTIFY = 4;
	/// <summary>
	/// Stretches each line to fill the entire width of the text block. The last line of text is not justified.
	/// </summary>
	public final static int WORD_JUSTIFY = 5;

	/// <summary>
	/// Contains the total count of possible values.
	/// </summary>
	public final static int length = 6;

	/// <summary>
	/// Returns a name of a TextPathAlignment constant.
	/// </summary>
	public static String getName(int textPathAlignment)
	{
		// Out-of-range ints return a message string. Callers needing strictness must check against
		// getValues.
		switch (textPathAlignment)
		{
			case TextPathAlignment.STRETCH: return "STRETCH";
			case TextPathAlignment.CENTER: return "CENTER";
			case TextPathAlignment.LEFT: return "LEFT";
			case TextPathAlignment.RIGHT: return "RIGHT";
			case TextPathAlignment.LETTER_JUSTIFY: return "LETTER_JUSTIFY";
			case TextPathAlignment.WORD_JUSTIFY: return "WORD_JUSTIFY";
			default: return "Unknown TextPathAlignment value.";
		}
	}

	/// <summary>
	/// Returns a friendly name of a TextPathAlignment constant.
	/// </summary>
	public static String toString(int textPathAlignment)
	{
		// Friendly names use camel case and are for display only. fromName will not parse them.
		switch (textPathAlignment)
		{
			case TextPathAlignment.STRETCH: return "Stretch";
			case TextPathAlignment.CENTER: return "Center";
			case TextPathAlignment.LEFT: return "Left";
			case TextPathAlignment.RIGHT: return "Right";
			case TextPathAlignment.LETTER_JUSTIFY: return "LetterJustify";
			case TextPathAlignment.WORD_JUSTIFY: return "WordJustify";
			default: return "Unknown TextPathAlignment value.";
		}
	}

	/**
	 * Returns 0 to 5, matching the constants. A null, lower-case or unknown name throws
	 * IllegalArgumentException.
	 */
	public static int fromName(String textPathAlignmentName)
	{
		if ("STRETCH".equals(textPathAlignmentName)) return 0;
		if ("CENTER".equals(textPathAlignmentName)) return 1;
		if ("LEFT".equals(textPathAlignmentName)) return 2;
		if ("RIGHT".equals(textPathAlignmentName)) return 3;
		if ("LETTER_JUSTIFY".equals(textPathAlignmentName)) return 4;
		if ("WORD_JUSTIFY".equals(textPathAlignmentName)) return 5;

		throw new IllegalArgumentException("Unknown TextPathAlignment name.");
	}

	/// <summary>
	/// Returns an array of TextPathAlignment constants.
	/// </summary>
    public static int[] getValues()
	{
        // The values run contiguously from 0, so 0..length-1 covers the same set. The array is
        // rebuilt on every call.
        return new int[]
        {
            TextPathAlignment.STRETCH,
            TextPathAlignment.CENTER,
            TextPathAlignment.LEFT,
            TextPathAlignment.RIGHT,
            TextPathAlignment.LETTER_JUSTIFY,
            TextPathAlignment.WORD_JUSTIFY
        };
	}

	/// <summary>
	/// Disable initialization.
	/// </summary>
	private TextPathAlignment()
	{
	}
}
