package tika.words;

/// <summary>
/// Specifies the types of animated text effects available.
/// </summary>
final public class TextEffect
{
	/// <summary>
	/// No animation text effect.
	/// </summary>
	public final static int NONE = 0;
	/// <summary>
	/// Simulates the flashing lights of a casino sign.
	/// </summary>
	public final static int LAS_VEGAS_LIGHTS = 1;
	/// <summary>
	/// Simulates a blinking background for text.
	/// </summary>
	public final static int BLINKING_BACKGROUND = 2;
	/// <summary>
	/// Simulates thousands of sparkles on or around text.
	/// </summary>
	public final static int SPARKLE_TEXT = 3;
	/// <summary>
	/// Simulates a moving black border around text (similar to the marquee HTML tag).
	/// </summary>
	public final static int MARCHING_BLACK_ANTS = 4;
	/// <summary>
	/// Simulates a moving red border around text.
	/// </summary>
	public final static int MARCHING_RED_ANTS = 5;
	/// <summary>
	/// Simulates a shimmer on or around text.
	/// </summary>
	public final static int SHIMMER = 6;

	/// <summary>
	/// Contains the total count of possible values.
	/// </summary>
	public final static int length = 7;

	/// <summary>
	/// Returns a name of a TextEffect constant.
	/// </summary>
	public static String getName(int textEffect)
	{
		// Unknown values produce a message string instead of an exception. The return type alone
		// cannot tell a bad value from a real name.
		switch (textEffect)
		{
			case TextEffect.NONE: return "NONE";
			case TextEffect.LAS_VEGAS_LIGHTS: return "LAS_VEGAS_LIGHTS";
			case TextEffect.BLINKING_BACKGROUND: return "BLINKING_BACKGROUND";
			case TextEffect.SPARKLE_TEXT: return "SPARKLE_TEXT";
			case TextEffect.MARCHING_BLACK_ANTS: return "MARCHING_BLACK_ANTS";
			case TextEffect.MARCHING_RED_ANTS: return "MARCHING_RED_ANTS";
			case TextEffect.SHIMMER: return "SHIMMER";
			default: return "Unknown TextEffect value.";
		}
	}

	/// <summary>
	/// Returns a friendly name of a TextEffect constant.
	/// </summary>
	public static String toString(int textEffect)
	{
		// These are display names only. fromName accepts just the upper-case names from getName.
		switch (textEffect)
		{
			case TextEffect.NONE: return "None";
			case TextEffect.LAS_VEGAS_LIGHTS: return "LasVegasLights";
			case TextEffect.BLINKING_BACKGROUND: return "BlinkingBackground";
			case TextEffect.SPARKLE_TEXT: return "SparkleText";
			case TextEffect.MARCHING_BLACK_ANTS: return "MarchingBlackAnts";
			case TextEffect.MARCHING_RED_ANTS: return "MarchingRedAnts";
			case TextEffect.SHIMMER: return "Shimmer";
			default: return "Unknown TextEffect value.";
		}
	}

	/**
	 * Parses the names produced by getName with an exact, case-sensitive match. Null, empty or
	 * friendly names such as "LasVegasLights" all throw IllegalArgumentException.
	 */
	public static int fromName(String textEffectName)
	{
		if ("NONE".equals(textEffectName)) return 0;
		if ("LAS_VEGAS_LIGHTS".equals(textEffectName)) return 1;
		if ("BLINKING_BACKGROUND".equals(textEffectName)) return 2;
		if ("SPARKLE_TEXT".equals(textEffectName)) return 3;
		if ("MARCHING_BLACK_ANTS".equals(textEffectName)) return 4;
		if ("MARCHING_RED_ANTS".equals(textEffectName)) return 5;
		if ("SHIMMER".equals(textEffectName)) return 6;

		throw new IllegalArgumentException("Unknown TextEffect name.");
	}

	/// <summary>
	/// Returns an array of TextEffect constants.
	/// </summary>
    public static int[] getValues()
	{
        // A new array is built on every call, so callers may modify it. Its entry count must stay
        // equal to length.
        return new int[]
        {
            TextEffect.NONE,
            TextEffect.LAS_VEGAS_LIGHTS,
            TextEffect.BLINKING_BACKGROUND,
            TextEffect.SPARKLE_TEXT,
            TextEffect.MARCHING_BLACK_ANTS,
            TextEffect.MARCHING_RED_ANTS,
            TextEffect.SHIMMER,
        };
	}

	/// <summary>
	/// Disable initialization.
	/// </summary>
	private TextEffect()
	{
	}
}
