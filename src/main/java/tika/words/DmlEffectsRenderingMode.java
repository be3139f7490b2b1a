package tika.words;

/**
 * Determines how effects are rendered when a drawing object (a shape from <i>DrawingML</i>) includes multiple effects.
 * Determines how effects are rendered when a drawing object (a shape from <i>DrawingML</i>) includes multiple effects.
 * 
 */
public final class  DmlEffectsRenderingMode
{
	/**
	 * Simplified rendering set of effects. Some effects may be ignored.
	 */
	public static final int SIMPLIFIED = 0;
	
	/**
	 * Effects are ignored.
	 */
	public static final int NONE = 1;
	
	/**
	 * All effects are applied.
	 */
	public static final int FINE = 2;
	/**
	 * Equals the member count. Valid values are 0 through 2.
	 */
	public static final int length = 3;
	private DmlEffectsRenderingMode()
	{
	}
	
	/**
	 * Gets the name of the enum member.
	 * Determines how effects are rendered when a drawing object (a shape from <i>DrawingML</i>) includes multiple effects.
	 * <param name="dmlEffectsRenderingMode">Enum member</param>
	 * Enum member name
	 */
	public static String getName(int dmlEffectsRenderingMode) 
	{
		// An int field left at its Java default of 0 reads here as SIMPLIFIED.
		switch (dmlEffectsRenderingMode)
		{
			case tika.words.DmlEffectsRenderingMode.SIMPLIFIED: return "SIMPLIFIED";
			case tika.words.DmlEffectsRenderingMode.NONE: return "NONE";
			case tika.words.DmlEffectsRenderingMode.FINE: return "FINE";
			default: return "Unknown DmlEffectsRenderingMode value.";
		}
	}
	
	/**
	 * Converts enum to its string value.
	 * Determines how effects are rendered when a drawing object (a shape from <i>DrawingML</i>) includes multiple effects.
	 * <param name="dmlEffectsRenderingMode">Enum value</param>
	 * String representation of enum value
	 */
	public static String toString(int dmlEffectsRenderingMode) 
	{
		switch (dmlEffectsRenderingMode)
		{
			// These display strings use mixed case and are not accepted by fromName.
			case tika.words.DmlEffectsRenderingMode.SIMPLIFIED: return "Simplified";
			case tika.words.DmlEffectsRenderingMode.NONE: return "None";
			case tika.words.DmlEffectsRenderingMode.FINE: return "Fine";
			default: return "Unknown DmlEffectsRenderingMode value.";
		}
	}
	
	/**
	 * Converts string enum representation to enum object.
	 * Determines how effects are rendered when a drawing object (a shape from <i>DrawingML</i>) includes multiple effects.
	 * <param name="dmlEffectsRenderingModeName">String representation of the enum object</param>
	 * Enum value
	 */
	public static int fromName(String dmlEffectsRenderingModeName) 
	{
		// Matching is exact and case-sensitive. Null, "Fine" or any other unlisted string throws
		// IllegalArgumentException.
		if ("SIMPLIFIED".equals(dmlEffectsRenderingModeName)) return 0;
		if ("NONE".equals(dmlEffectsRenderingModeName)) return 1;
		if ("FINE".equals(dmlEffectsRenderingModeName)) return 2;
		throw new IllegalArgumentException("Unknown DmlEffectsRenderingMode name.");
	}
	
	public static int[] getValues() {
		// A new array is built on every call, so callers may modify it freely.
		int[] values_js = {
			tika.words.DmlEffectsRenderingMode.SIMPLIFIED,
			tika.words.DmlEffectsRenderingMode.NONE,
			tika.words.DmlEffectsRenderingMode.FINE
		};
		return values_js;
	}
}
