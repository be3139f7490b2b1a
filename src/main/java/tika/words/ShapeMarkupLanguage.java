/*
 * Byte constants for Shape's two markup languages, with name and string conversions; Shape's
 * package constructor defaults to VML, and canContain and isRenderable branch on the value.
 */
package tika.words;

/** 
 Defines the vector image format used by this <see cref="Shape"/>.
*/
public final class ShapeMarkupLanguage
{

	public static final byte DML = 0;
	public static final byte VML = 1;
	public static final int length = 2;
	
	
	/**
	 * getName gives upper-case names and toString gives mixed case; unknown bytes give a message
	 * instead of an exception.
	 */
	public static String getName(byte markupLanguage)
	{
		if (DML == markupLanguage)
			return "DML";
		else if (VML == markupLanguage)
			return "VML";
		else
			return "Unknown ShapeMarkupLanguage value.";
	}

	public static String toString(byte markupLanguage)
	{
		if (DML == markupLanguage)
			return "Dml";
		else if (VML == markupLanguage)
			return "Vml";
		else
			return "Unknown ShapeMarkupLanguage value.";
	}

	/**
	 * Case-sensitive; any name other than the two listed throws.
	 */
	public static byte fromName(String markupLanguageName)
	{
		if ("DML".equals(markupLanguageName))
			return DML;
		if ("VML".equals(markupLanguageName))
			return VML;
		throw new IllegalArgumentException("Unknown ShapeMarkupLanguage name.");
	}


	public static byte[] getValues()
	{
		return new byte[] { DML, VML };
	}



	private ShapeMarkupLanguage()
	{
	}
}
