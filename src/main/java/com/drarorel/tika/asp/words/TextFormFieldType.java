package com.drarorel.tika.asp.words;

/** 
 Specifies the type of the text form field.
*/
public final class TextFormFieldType
{
	private TextFormFieldType() {}
	
	/**
	 * Returns the constant's Java name. An unknown value yields a message string instead of
	 * throwing.
	 */
	public static String getName(int textFormFieldType)
	{
		switch (textFormFieldType)
		{
			case REGULAR:
				return "REGULAR";
			case NUMBER:
				return "NUMBER";
			case DATE:
				return "DATE";
			case CURRENT_DATE:
				return "CURRENT_DATE";
			case CURRENT_TIME:
				return "CURRENT_TIME";
			case CALCULATED:
				return "CALCULATED";
			default:
				return "Unknown TextFormFieldType value.";
		}
	}
	/**
	 * Returns a readable form, e.g. CURRENT_DATE gives "CurrentDate". fromName does not accept
	 * these forms.
	 */
	public static String toString(int textFormFieldType)
	{
		switch (textFormFieldType)
		{
			case REGULAR:
				return "Regular";
			case NUMBER:
				return "Number";
			case DATE:
				return "Date";
			case CURRENT_DATE:
				return "CurrentDate";
			case CURRENT_TIME:
				return "CurrentTime";
			case CALCULATED:
				return "Calculated";
			default:
				return "Unknown TextFormFieldType value.";
		}
	}
	/**
	 * Matching is exact and case-sensitive. A null or unrecognised name throws
	 * IllegalArgumentException.
	 */
	public static int fromName(String textFormFieldTypeName)
	{
		if ("REGULAR".equals(textFormFieldTypeName))
			return REGULAR;
		if ("NUMBER".equals(textFormFieldTypeName))
			return NUMBER;
		if ("DATE".equals(textFormFieldTypeName))
			return DATE;
		if ("CURRENT_DATE".equals(textFormFieldTypeName))
			return CURRENT_DATE;
		if ("CURRENT_TIME".equals(textFormFieldTypeName))
			return CURRENT_TIME;
		if ("CALCULATED".equals(textFormFieldTypeName))
			return CALCULATED;
		throw new IllegalArgumentException("Unknown TextFormFieldType name.");
	}
	/**
	 * The values run contiguously from 0 to 5, and length 6 equals the array size. Each call
	 * returns a fresh array.
	 */
	public static int[] getValues() { return new int[] { REGULAR, NUMBER, DATE, CURRENT_DATE, CURRENT_TIME, CALCULATED }; }
	
	/** 
	 The content of the form field can be a string of any length.
	*/
	public static final int REGULAR = 0;
	/** 
	 The content of the form field should be a valid number.
	*/
	public static final int NUMBER = 1;
	/** 
	 The content of the form field should be a valid date.
	*/
	public static final int DATE = 2;
	/** 
	 The current date is displayed in the form field.
	*/
	public static final int CURRENT_DATE = 3;
	/** 
	 The current time is displayed in the form field.
	*/
	public static final int CURRENT_TIME = 4;
	/** 
	 The text form field value is calculated from other fields.
	*/
	public static final int CALCULATED = 5;
	/** 
 int Count to get the number of elements in this enumeration.
	*/
	public static final int length = 6;
}
