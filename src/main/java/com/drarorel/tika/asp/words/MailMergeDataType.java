package com.drarorel.tika.asp.words;

/**
 	<p>Specifies the data source type for a mail merge operation.</p>
*/
public final class MailMergeDataType
{
	/**
	Use text file for the data source. 
	*/
	public static final int TEXT_FILE = 0;

	/**
	Use database for the data source. 
	*/
	public static final int DATABASE = 1;

	/**
	Use spreadsheet for the data source. 
	*/
	public static final int SPREADSHEET = 2;

	/**
	Use query for the data source. 
	*/
	public static final int QUERY = 3;

	/**
	Use ODBC for the data source. 
	*/
	public static final int ODBC = 4;

	/**
	Use native data source for the data source. 
	*/
	public static final int NATIVE = 5;

	/**
	Specifies an undefined data type. 
	*/
	public static final int NONE = -1;

	/**
	Specifies the default data type that is NONE. 
	*/
	public static final int DEFAULT = NONE;

	/**
	 * Holds only int constants and static helpers, so it is never instantiated.
	 */
	private MailMergeDataType()
	{
	}

	/**
 		<p>Returns the name of this enumeration value.</p>
 		
 		@param mailMergeDataType The enumeration value.
 		@return The name of this enumeration value.
	*/
	public static String getName(int mailMergeDataType)
	{
		String result;

		switch (mailMergeDataType)
		{
		// NONE and DEFAULT are both -1, so one case covers both names. A separate DEFAULT label
		// would be a duplicate case and would not compile.
		case NONE:
			result = "NONE | DEFAULT";
			break;
		case TEXT_FILE:
			result = "TEXT_FILE";
			break;
		case DATABASE:
			result = "DATABASE";
			break;
		case SPREADSHEET:
			result = "SPREADSHEET";
			break;
		case QUERY:
			result = "QUERY";
			break;
		case ODBC:
			result = "ODBC";
			break;
		case NATIVE:
			result = "NATIVE";
			break;
		default:
			result = "Unknown MailMergeDataType value.";
			break;
		}
		return result;
	}

	/**
 		<p>Returns the string representation of this enumeration value.</p>
 		
 		@param mailMergeDataType The enumeration value.
 		@return The string representation of this enumeration value.
	*/
	public static String toString(int mailMergeDataType)
	{
		String result;

		switch (mailMergeDataType)
		{
		case NONE:
			result = "None | Default";
			break;
		case TEXT_FILE:
			result = "TextFile";
			break;
		case DATABASE:
			result = "Database";
			break;
		case SPREADSHEET:
			result = "Spreadsheet";
			break;
		case QUERY:
			result = "Query";
			break;
		case ODBC:
			result = "Odbc";
			break;
		case NATIVE:
			result = "Native";
			break;
		default:
			result = "Unknown MailMergeDataType value.";
			break;
		}
		return result;
	}

	/**
 		<p>Converts a string representation of a MailMergeDataType value and converts it
 		to a MailMergeDataType value.</p>
 		
 		@param mailMergeDataTypeName The string representation of the enumeration name.
 		@return The value represented by the string.
	*/
	public static int fromName(String mailMergeDataTypeName)
	{
		int result;

		// Both "NONE" and "DEFAULT" give -1. Matching is case-sensitive, and null throws
		// IllegalArgumentException.
		if ("NONE".equals(mailMergeDataTypeName))
			result = NONE;
		else if ("TEXT_FILE".equals(mailMergeDataTypeName))
			result = TEXT_FILE;
		else if ("DATABASE".equals(mailMergeDataTypeName))
			result = DATABASE;
		else if ("SPREADSHEET".equals(mailMergeDataTypeName))
			result = SPREADSHEET;
		else if ("QUERY".equals(mailMergeDataTypeName))
			result = QUERY;
		else if ("ODBC".equals(mailMergeDataTypeName))
			result = ODBC;
		else if ("NATIVE".equals(mailMergeDataTypeName))
			result = NATIVE;
		else if ("DEFAULT".equals(mailMergeDataTypeName))
			result = NONE;
		else
			throw new IllegalArgumentException("Unknown MailMergeDataType name.");
		return result;
	}

	/** 
		<p>Gets an array of ints that contains all the values of the MailMergeDataType 
		enumeration.</p>
		
		@return Array of MailMergeDataType values.
	*/
	public static int[] getValues()
	{
		// DEFAULT repeats NONE, so -1 appears twice. The array has eight entries but only seven
		// distinct values, and it is not in ascending order.
		return new int[]
		{
			NONE,
			TEXT_FILE,
			DATABASE,
			SPREADSHEET,
			QUERY,
			ODBC,
			NATIVE,
			DEFAULT
		};
	}

	// NOTE: DEFAULT is always another value in the enum.
	public static final int length = 8;
}
