package tika.words;

/// <summary>
/// Specifies text wrapping type of a shape.
/// </summary>
final public class TextWrapping
{
	/// <summary>
	/// WARNING! NOT SUPPORTED. Shape with no text wrapping.
	/// </summary>
	public final static int NONE = 0;
	/// <summary>
	/// WARNING! NOT SUPPORTED. Shape with text wrapped around the bounding box of the shape.
	/// </summary>
	public final static int AROUND = 1;
	/// <summary>
	/// WARNING! NOT SUPPORTED. Default text wrapping - text will wrap around the shape only in case it is big enough.
	/// </summary>
	public final static int DEFAULT = NONE;

	/// <summary>
	/// Contains the total count of possible values.
	/// </summary>
	public final static int length = 3;

	/// <summary>
	/// Returns a name of a TextWrapping constant.
	/// </summary>
	public static String getName(int textWrapping)
	{
		// NONE and DEFAULT share the value 0, so one case covers both and the name lists both. A
		// second case label for DEFAULT would not compile.
		switch (textWrapping)
		{
			case TextWrapping.NONE: return "NONE | DEFAULT";
			case TextWrapping.AROUND: return "AROUND";
			default: return "Unknown TextWrapping value.";
		}
	}

	/// <summary>
	/// Returns a friendly name of a TextWrapping constant.
	/// </summary>
	public static String toString(int textWrapping)
	{
		switch (textWrapping)
		{
			case TextWrapping.NONE: return "None | Default";
			case TextWrapping.AROUND: return "Around";
			default: return "Unknown TextWrapping value.";
		}
	}

	public static int fromName(String textWrappingName)
	{
		if ("NONE".equals(textWrappingName)) return 0;
		if ("AROUND".equals(textWrappingName)) return 1;
		// Both "NONE" and "DEFAULT" parse to 0.
		if ("DEFAULT".equals(textWrappingName)) return 0;

		throw new IllegalArgumentException("Unknown TextWrapping name.");
	}

	/// <summary>
	/// Returns an array of TextWrapping constants.
	/// </summary>
    public static int[] getValues()
	{
        // Contains 0 twice because DEFAULT equals NONE. length counts the three names, not the two
        // distinct values.
        return new int[]
        {
            TextWrapping.NONE,
            TextWrapping.AROUND,
            TextWrapping.DEFAULT,
        };
	}

	/// <summary>
	/// Disable initialization.
	/// </summary>
	private TextWrapping()
	{
	}
}
