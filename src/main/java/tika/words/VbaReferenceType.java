/*
 * Lists the int codes of the VBA reference kinds and maps them to and from names.
 * VbaReference.createReference switches on these codes after reading a reference's type word from
 * the "dir" stream, so any code outside them is rejected there.
 */
package tika.words;

/**
 Specifies the type of a VBA reference.
 */
public final class VbaReferenceType 
{

	public static final int REGISTERED = 0x000D;

	public static final int PROJECT = 0x000E;

	public static final int ORIGINAL = 0x0033;

	public static final int CONTROL = 0x002F;

	/**
	 * length is the number of kinds, four, matching the entries in getValues.
	 */
	public static final int length = 4;

	private VbaReferenceType()
	{
	}

	public static String getName(int vbaReferenceType)
	{
		switch (vbaReferenceType)
		{
			case REGISTERED:
				return "REGISTERED";
			case PROJECT:
				return "PROJECT";
			case ORIGINAL:
				return "ORIGINAL";
			case CONTROL:
				return "CONTROL";
			default:
				// An unknown code yields this message rather than an exception.
				return "Unknown VbaReferenceType value.";
		}
	}

	public static String toString(int vbaReferenceType)
	{
		switch (vbaReferenceType)
		{
			case REGISTERED:
				return "Registered";
			case PROJECT:
				return "Project";
			case ORIGINAL:
				return "Original";
			case CONTROL:
				return "Control";
			default:
				return "Unknown VbaReferenceType value.";
		}
	}

	public static int fromName(String vbaReferenceTypeName)
	{
		// Matching is exact and case-sensitive on the upper-case names. Anything else, including
		// null, throws.
		if ("REGISTERED".equals(vbaReferenceTypeName))
		{
			return VbaReferenceType.REGISTERED;
		}
		else if ("PROJECT".equals(vbaReferenceTypeName))
		{
			return VbaReferenceType.PROJECT;
		}
		else if ("ORIGINAL".equals(vbaReferenceTypeName))
		{
			return VbaReferenceType.ORIGINAL;
		}
		else if ("CONTROL".equals(vbaReferenceTypeName))
		{
			return VbaReferenceType.CONTROL;
		}
		else
		{
			throw new IllegalArgumentException("Unknown VbaReferenceType name.");
		}
	}

	public static int[] getValues()
	{
		return new int[] { REGISTERED, PROJECT, ORIGINAL, CONTROL };
	}
}
