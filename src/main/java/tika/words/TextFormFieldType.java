package tika.words;

/**
 * Defines the type of text in a text form field.
 */
final public class TextFormFieldType
{
	/// <summary>
	/// A form field that allows any text.
	/// </summary>
	public final static int REGULAR = 0;
	/// <summary>
	/// A form field that allows only numbers.
	/// </summary>
	public final static int NUMBER = 1;
	/// <summary>
	/// A form field that allows only dates.
	/// </summary>
	public final static int DATE = 2;
	/// <summary>
	/// A form field that automatically returns the current date. Cannot be edited by the user.
	/// </summary>
	public final static int CURRENT_DATE = 3;
	/// <summary>
	/// A form field that automatically returns the current time. Cannot be edited by the user.
	/// </summary>
	public final static int CURRENT_TIME = 4;
	/// <summary>
	/// A form field that automatically calculates its displayed value. Cannot be edited by the user.
	/// </summary>
	public final static int CALCULATED = 5;

	/// <summary>
	/// Contains the total count of possible values.
	/// </summary>
	public final static int length = 6;

	/// <summary>
	/// Returns a name of a TextFormFieldType constant.
	/// </summary>
	public static String getName(int textFormFieldType)
	{
		// Returns the constant's identifier. Any other int gets a fixed message rather than an
		// exception.
		switch (textFormFieldType)
		{
			case TextFormFieldType.REGULAR: return "REGULAR";
			case TextFormFieldType.NUMBER: return "NUMBER";
			case TextFormFieldType.DATE: return "DATE";
			case TextFormFieldType.CURRENT_DATE: return "CURRENT_DATE";
			case TextFormFieldType.CURRENT_TIME: return "CURRENT_TIME";
			case TextFormFieldType.CALCULATED: return "CALCULATED";
			default: return "Unknown TextFormFieldType value.";
		}
	}

	/// <summary>
	/// Returns a friendly name of a TextFormFieldType constant.
	/// </summary>
	public static String toString(int textFormFieldType)
	{
		// fromName does not accept friendly names, so use getName for round trips.
		switch (textFormFieldType)
		{
			case TextFormFieldType.REGULAR: return "Regular";
			case TextFormFieldType.NUMBER: return "Number";
			case TextFormFieldType.DATE: return "Date";
			case TextFormFieldType.CURRENT_DATE: return "CurrentDate";
			case TextFormFieldType.CURRENT_TIME: return "CurrentTime";
			case TextFormFieldType.CALCULATED: return "Calculated";
			default: return "Unknown TextFormFieldType value.";
		}
	}

	/**
	 * Inverse of getName with an exact, case-sensitive match. Null or unrecognised input throws
	 * IllegalArgumentException, unlike the two name getters, which never throw.
	 */
	public static int fromName(String textFormFieldTypeName)
	{
		if ("REGULAR".equals(textFormFieldTypeName)) return 0;
		if ("NUMBER".equals(textFormFieldTypeName)) return 1;
		if ("DATE".equals(textFormFieldTypeName)) return 2;
		if ("CURRENT_DATE".equals(textFormFieldTypeName)) return 3;
		if ("CURRENT_TIME".equals(textFormFieldTypeName)) return 4;
		if ("CALCULATED".equals(textFormFieldTypeName)) return 5;

		throw new IllegalArgumentException("Unknown TextFormFieldType name.");
	}

	/// <summary>
	/// Returns an array of TextFormFieldType constants.
	/// </summary>
    public static int[] getValues()
	{
        // A fresh array is built on each call, in ascending value order. Keep it in step with
        // length when adding a type.
        return new int[]
        {
			TextFormFieldType.REGULAR,
			TextFormFieldType.NUMBER,
			TextFormFieldType.DATE,
			TextFormFieldType.CURRENT_DATE,
			TextFormFieldType.CURRENT_TIME,
			TextFormFieldType.CALCULATED
        };
	}

	/// <summary>
	/// Disable initialization.
	/// </summary>
	private TextFormFieldType()
	{
	}
}
