package tika.words;

/**
 * Specifies the text direction of a paragraph in the document.
 * Specifies the text direction of a paragraph in the document.
 * 
 */
public final class  DocumentDirection
{
	/**
	 * Left to right text direction.
	 */
	public static final int LEFT_TO_RIGHT = 0;
	
	/**
	 * Right to left text direction.
	 */
	public static final int RIGHT_TO_LEFT = 1;
	
	/**
	 * Text direction is determined by the first strong bidi character in the paragraph.
	 */
	public static final int AUTO = 2;
	/**
	 * Equals the member count. Valid values are 0 through 2.
	 */
	public static final int length = 3;
	private DocumentDirection()
	{
	}
	
	/**
	 * Gets the name of the enum member.
	 * Specifies the text direction of a paragraph in the document.
	 * <param name="documentDirection">Enum member</param>
	 * Enum member name
	 */
	public static String getName(int documentDirection) 
	{
		// These upper-case names are the ones fromName accepts.
		switch (documentDirection)
		{
			case tika.words.DocumentDirection.LEFT_TO_RIGHT: return "LEFT_TO_RIGHT";
			case tika.words.DocumentDirection.RIGHT_TO_LEFT: return "RIGHT_TO_LEFT";
			case tika.words.DocumentDirection.AUTO: return "AUTO";
			default: return "Unknown DocumentDirection value.";
		}
	}
	
	/**
	 * Converts enum to its string value.
	 * Specifies the text direction of a paragraph in the document.
	 * <param name="documentDirection">Enum value</param>
	 * String representation of enum value
	 */
	public static String toString(int documentDirection) 
	{
		switch (documentDirection)
		{
			// The camel-case display strings, such as "LeftToRight", are not accepted by fromName.
			case tika.words.DocumentDirection.LEFT_TO_RIGHT: return "LeftToRight";
			case tika.words.DocumentDirection.RIGHT_TO_LEFT: return "RightToLeft";
			case tika.words.DocumentDirection.AUTO: return "Auto";
			default: return "Unknown DocumentDirection value.";
		}
	}
	
	/**
	 * Converts string enum representation to enum object.
	 * Specifies the text direction of a paragraph in the document.
	 * <param name="documentDirectionName">String representation of the enum object</param>
	 * Enum value
	 */
	public static int fromName(String documentDirectionName) 
	{
		// Matching is exact and case-sensitive. Null or any other name throws
		// IllegalArgumentException.
		if ("LEFT_TO_RIGHT".equals(documentDirectionName)) return 0;
		if ("RIGHT_TO_LEFT".equals(documentDirectionName)) return 1;
		if ("AUTO".equals(documentDirectionName)) return 2;
		throw new IllegalArgumentException("Unknown DocumentDirection name.");
	}
	
	public static int[] getValues() {
		// A new array is built on every call, so callers may modify it without affecting others.
		int[] values_js = {
			tika.words.DocumentDirection.LEFT_TO_RIGHT,
			tika.words.DocumentDirection.RIGHT_TO_LEFT,
			tika.words.DocumentDirection.AUTO
		};
		return values_js;
	}
}
