package tika.words;

/**
 * Specifies WebExtension binding type.
 */
public final class WebExtensionBindingType
{
	/**
	 WebExtension binding type refers to a matrix binding.
	 */
	public static final int MATRIX = 0;
	/**
	 WebExtension binding type refers to a table binding.
	 */
	public static final int TABLE = 1;
	/**
	 WebExtension binding type refers to a text binding.
	 */
	public static final int TEXT = 2;
	/**
	 Default value of WebExtension binding type.
	 */
	public static final int DEFAULT = MATRIX;

	/**
	 * length 4 counts DEFAULT, which is an alias of MATRIX, so there are only three distinct
	 * values, 0..2.
	 */
	public static final int length = 4;

	private WebExtensionBindingType()
	{
	}

	/**
	 * Returns enum constant name.
	 */
	public static String getName(int webExtensionBindingType)
	{
		switch (webExtensionBindingType)
		{
			case MATRIX:
				// DEFAULT shares 0 with MATRIX, so one case serves both and the name lists both.
				// This combined string is not accepted by fromName.
				return "MATRIX | DEFAULT";
			case TABLE:
				return "TABLE";
			case TEXT:
				return "TEXT";
			default:
				return "Unknown WebExtensionBindingType value.";
		}
	}

	/**
	 * Returns human-readable enum constant name.
	 */
	public static String toString(int webExtensionBindingType)
	{
		switch (webExtensionBindingType)
		{
			case MATRIX:
				// Like getName, this joins both names for 0 and cannot be parsed back.
				return "Matrix | Default";
			case TABLE:
				return "Table";
			case TEXT:
				return "Text";
			default:
				return "Unknown WebExtensionBindingType value.";
		}
	}

	/**
	 * Returns enum constant by name. Use it instead of "valueOf()".
	 */
	public static int fromName(String webExtensionBindingTypeName)
	{
		if (MATRIX_NAME.equals(webExtensionBindingTypeName))
		{
			return MATRIX;
		}
		if (TABLE_NAME.equals(webExtensionBindingTypeName))
		{
			return TABLE;
		}
		if (TEXT_NAME.equals(webExtensionBindingTypeName))
		{
			return TEXT;
		}
		// "DEFAULT" returns 0, the same value as "MATRIX".
		if (DEFAULT_NAME.equals(webExtensionBindingTypeName))
		{
			return DEFAULT;
		}
		throw new IllegalArgumentException("Unknown WebExtensionBindingType name.");
	}

	/**
	 * Returns all values of this enum.
	 */
	public static int[] getValues()
	{
		// The value 0 appears twice, as MATRIX and as DEFAULT, so deduplicate if distinct values
		// are needed.
		return new int[] { MATRIX, TABLE, TEXT, DEFAULT };
	}

	private static final String MATRIX_NAME = "MATRIX";
	private static final String TABLE_NAME = "TABLE";
	private static final String TEXT_NAME = "TEXT";
	private static final String DEFAULT_NAME = "DEFAULT";
}
