package tika.words;

/**
 * Determines how 3-D drawing objects (shapes from <i>DrawingML</i>) with 3-D effects are rendered.
 * Specifies how the 3D-shapes effects are rendered.
 * 
 */
public final class  Dml3DEffectsRenderingMode
{
	/**
	 * 3-D objects will be rendered with basic 3D effects.
	 */
	public static final int BASIC = 0;
	
	/**
	 * 3-D objects will be rendered with advanced 3D effects such as anti-aliasing, ray tracing, textures, shadows and material properties 
	 * (currently effects may not appear exactly as in Word).
	 */
	public static final int ADVANCED = 1;
	/**
	 * Equals the member count. Valid values are 0 through length - 1.
	 */
	public static final int length = 2;
	private Dml3DEffectsRenderingMode()
	{
	}
	
	/**
	 * Gets the name of the enum member.
	 * Specifies how the 3D-shapes effects are rendered.
	 * <param name="dml3DEffectsRenderingMode">Enum member</param>
	 * Enum member name
	 */
	public static String getName(int dml3DEffectsRenderingMode) 
	{
		// These upper-case names are the ones fromName accepts.
		switch (dml3DEffectsRenderingMode)
		{
			case tika.words.Dml3DEffectsRenderingMode.BASIC: return "BASIC";
			case tika.words.Dml3DEffectsRenderingMode.ADVANCED: return "ADVANCED";
			default: return "Unknown Dml3DEffectsRenderingMode value.";
		}
	}
	
	/**
	 * Converts enum to its string value.
	 * Specifies how the 3D-shapes effects are rendered.
	 * <param name="dml3DEffectsRenderingMode">Enum value</param>
	 * String representation of enum value
	 */
	public static String toString(int dml3DEffectsRenderingMode) 
	{
		// The mixed-case display strings differ from the names, and fromName does not accept them.
		switch (dml3DEffectsRenderingMode)
		{
			case tika.words.Dml3DEffectsRenderingMode.BASIC: return "Basic";
			case tika.words.Dml3DEffectsRenderingMode.ADVANCED: return "Advanced";
			default: return "Unknown Dml3DEffectsRenderingMode value.";
		}
	}
	
	/**
	 * Converts string enum representation to enum object.
	 * Specifies how the 3D-shapes effects are rendered.
	 * <param name="dml3DEffectsRenderingModeName">String representation of the enum object</param>
	 * Enum value
	 */
	public static int fromName(String dml3DEffectsRenderingModeName) 
	{
		// Matching is exact and case-sensitive. Null or any other name throws.
		if ("BASIC".equals(dml3DEffectsRenderingModeName)) return 0;
		if ("ADVANCED".equals(dml3DEffectsRenderingModeName)) return 1;
		throw new IllegalArgumentException("Unknown Dml3DEffectsRenderingMode name.");
	}
	
	public static int[] getValues() {
		// A new array is built on every call, so changes by one caller do not reach another.
		int[] values_js = {
			tika.words.Dml3DEffectsRenderingMode.BASIC,
			tika.words.Dml3DEffectsRenderingMode.ADVANCED
		};
		return values_js;
	}
}
