package tika.words;

/**
 * Determines how <i>DrawingML</i> drawing objects (shapes and groups) are rendered.
 * Determines how <i>DrawingML</i> shapes are rendered.
 * 
 */
public final class  DmlRenderingMode
{
	/**
	 * DrawingML drawing objects are rendered as fallback shapes (images) that were saved by Microsoft Word.
	 * Fallback shapes must be present in the document being rendered.
	 */
	public static final int FALLBACK = 0;
	
	/**
	 * DrawingML drawing objects are rendered directly using a shape renderer.
	 */
	public static final int DRAWING_ML = 1;
	/**
	 * Equals the member count. Valid values are 0 and 1.
	 */
	public static final int length = 2;
	private DmlRenderingMode()
	{
	}
	
	/**
	 * Gets the name of the enum member.
	 * Determines how <i>DrawingML</i> shapes are rendered.
	 * <param name="dmlRenderingMode">Enum member</param>
	 * Enum member name
	 */
	public static String getName(int dmlRenderingMode) 
	{
		switch (dmlRenderingMode)
		{
			case tika.words.DmlRenderingMode.FALLBACK: return "FALLBACK";
			case tika.words.DmlRenderingMode.DRAWING_ML: return "DRAWING_ML";
			default: return "Unknown DmlRenderingMode value.";
		}
	}
	
	/**
	 * Converts enum to its string value.
	 * Determines how <i>DrawingML</i> shapes are rendered.
	 * <param name="dmlRenderingMode">Enum value</param>
	 * String representation of enum value
	 */
	public static String toString(int dmlRenderingMode) 
	{
		switch (dmlRenderingMode)
		{
			case tika.words.DmlRenderingMode.FALLBACK: return "Fallback";
			// The display string has no underscore, unlike the name "DRAWING_ML". Only the name is
			// accepted by fromName.
			case tika.words.DmlRenderingMode.DRAWING_ML: return "DrawingML";
			default: return "Unknown DmlRenderingMode value.";
		}
	}
	
	/**
	 * Converts string enum representation to enum object.
	 * Determines how <i>DrawingML</i> shapes are rendered.
	 * <param name="dmlRenderingModeName">String representation of the enum object</param>
	 * Enum value
	 */
	public static int fromName(String dmlRenderingModeName) 
	{
		// Matching is exact and case-sensitive. Null or "DrawingML" throws.
		if ("FALLBACK".equals(dmlRenderingModeName)) return 0;
		if ("DRAWING_ML".equals(dmlRenderingModeName)) return 1;
		throw new IllegalArgumentException("Unknown DmlRenderingMode name.");
	}
	
	public static int[] getValues() {
		// A new array is built on every call.
		int[] values_js = {
			tika.words.DmlRenderingMode.FALLBACK,
			tika.words.DmlRenderingMode.DRAWING_ML
		};
		return values_js;
	}
}
