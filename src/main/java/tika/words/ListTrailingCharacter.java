package tika.words;

/**
 * Specifies the character that follows the number, bullet, or other numbering character in a list level.
 */
public final class ListTrailingCharacter
{
	/**
	 * Holder for int constants only; the private constructor keeps it from being instantiated.
	 */
	private ListTrailingCharacter() {}

	/**
	 * Insert a tab character after number, bullet or other list's number character.
	 */
	public static final int TAB = 0;

	/**
	 * Insert a space character after number, bullet or other list's number character.
	 */
	public static final int SPACE = 1;

	/**
	 * List's number has no trailing character.
	 */
	public static final int NOTHING = 2;

	/**
	 * Number of values.
	 */
	public static final int length = 3;
	
	public static String getName(int listTrailingCharacter)
	{
		switch (listTrailingCharacter)
		{
			case TAB: return "TAB";
			case SPACE: return "SPACE";
			case NOTHING: return "NOTHING";
			default :return "Unknown ListTrailingCharacter value.";
		}
	}

	public static String toString(int listTrailingCharacter)
	{
		switch (listTrailingCharacter)
		{
			case TAB: return "Tab";
			case SPACE: return "Space";
			case NOTHING: return "Nothing";
			default :return "Unknown ListTrailingCharacter value.";
		}
	}
	
	/**
	 * Exact, case-sensitive match. Null or any other text throws IllegalArgumentException.
	 */
	public static int fromName(String listTrailingCharacterName)
	{
		if ("TAB".equals(listTrailingCharacterName)) return TAB;
		if ("SPACE".equals(listTrailingCharacterName)) return SPACE;
		if ("NOTHING".equals(listTrailingCharacterName)) return NOTHING;

		throw new IllegalArgumentException("Unknown ListTrailingCharacter name.");
	}

	/**
	 * Values run 0 to 2 with no gaps, so length 3 can size an array indexed by value.
	 */
	public static int[] getValues()
	{
		return new int[]{
		TAB,
		SPACE,
		NOTHING};
	}
}
