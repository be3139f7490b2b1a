package tika.words;

/** Defines types of <see cref="FontSourceBase">FontSourceBase</see> descendents.
 
*/
public final class FontSourceType
{
	private FontSourceType()
	{
	}
	
	/**
	 * The values run 0 to 4 with no gaps. length is the number of types, not a type itself.
	 */
	public static final int FONT_FILE = 0, FONTS_FOLDER = 1, MEMORY_FONT = 2, SYSTEM_FONTS = 3, FONT_STREAM = 4, length = 5;
	
	/** Converts the value of the specified constant to its equivalent string representation.
	*/
	public static String getName(int fontSourceType)
	{
		// An unknown value returns a message string instead of throwing.
		switch (fontSourceType)
		{
			case FontSourceType.FONT_FILE:
				return "FONT_FILE";
			case FontSourceType.FONTS_FOLDER:
				return "FONTS_FOLDER";
			case FontSourceType.MEMORY_FONT:
				return "MEMORY_FONT";
			case FontSourceType.SYSTEM_FONTS:
				return "SYSTEM_FONTS";
			case FontSourceType.FONT_STREAM:
				return "FONT_STREAM";
			default:
				return "Unknown FontSourceType value.";
		}
	}
	
	/** Converts the value of the specified constant to its display string.
	*/
	public static String toString(int fontSourceType)
	{
		// These display names differ from the getName names, and only the getName form is accepted
		// by fromName.
		switch (fontSourceType)
		{
			case FontSourceType.FONT_FILE:
				return "FontFile";
			case FontSourceType.FONTS_FOLDER:
				return "FontsFolder";
			case FontSourceType.MEMORY_FONT:
				return "MemoryFont";
			case FontSourceType.SYSTEM_FONTS:
				return "SystemFonts";
			case FontSourceType.FONT_STREAM:
				return "FontStream";
			default:
				return "Unknown FontSourceType value.";
		}
	}
	
	/** Converts the string representation of the name to its equivalent constant value.
	*/
	public static int fromName(String fontSourceTypeName)
	{
		// Matching is exact and case-sensitive. A null or unknown name falls through and throws
		// IllegalArgumentException.
		if ("FONT_FILE".equals(fontSourceTypeName))
			return FontSourceType.FONT_FILE;
		if ("FONTS_FOLDER".equals(fontSourceTypeName))
			return FontSourceType.FONTS_FOLDER;
		if ("MEMORY_FONT".equals(fontSourceTypeName))
			return FontSourceType.MEMORY_FONT;
		if ("SYSTEM_FONTS".equals(fontSourceTypeName))
			return FontSourceType.SYSTEM_FONTS;
		if ("FONT_STREAM".equals(fontSourceTypeName))
			return FontSourceType.FONT_STREAM;
		throw new IllegalArgumentException("Unknown FontSourceType name.");
	}
	
	/** Supported array of values.
	 @return The array of values.
	*/
	public static int[] getValues()
	{
		// Each call returns a new array, and length is not included in it.
		return new int[] {FontSourceType.FONT_FILE, FontSourceType.FONTS_FOLDER, FontSourceType.MEMORY_FONT, FontSourceType.SYSTEM_FONTS, FontSourceType.FONT_STREAM};
	}
}
