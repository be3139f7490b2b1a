package com.drarorel.tika.asp.words;

/**
 	<p>Specifies destination for a mail merge operation.</p>
*/
public final class MailMergeDestination
{
	/**
	Performs mail merge to a new Document.
	*/
	public static final int NEW_DOCUMENT = 0;

	/**
	Sends the results of a mail merge to the printer.
	*/
	public static final int PRINTER = 1;

	/**
	Sends the results of a mail merge as mail messages.
	*/
	public static final int EMAIL = 2;

	/**
	Sends the results of a mail merge as faxes.
	*/
	public static final int FAX = 4;

	/**
	Use new document output.
	*/
	public static final int DEFAULT = NEW_DOCUMENT;

	/**
	 * Holds only int constants and static helpers, so it is never instantiated.
	 */
	private MailMergeDestination()
	{
	}

	/**
 		<p>Returns the name of this enumeration value.</p>
 		
 		@param mailMergeDestination The enumeration value.
 		@return The name of this enumeration value.
	*/
	public static String getName(int mailMergeDestination)
	{
		String result;

		// The values 0, 1, 2 and 4 are not contiguous. Only these exact values have names; 3 or
		// any other value gets the unknown text.
		switch (mailMergeDestination)
		{
		// NEW_DOCUMENT and DEFAULT are both 0, so one case covers both names.
		case NEW_DOCUMENT:
			result = "NEW_DOCUMENT | DEFAULT";
			break;
		case PRINTER:
			result = "PRINTER";
			break;
		case EMAIL:
			result = "EMAIL";
			break;
		case FAX:
			result = "FAX";
			break;
		default:
			result = "Unknown MailMergeDestination value.";
			break;
		}
		return result;
	}

	/**
 		<p>Returns the string representation of this enumeration value.</p>
 		
 		@param mailMergeDestination The enumeration value.
 		@return The string representation of this enumeration value.
	*/
	public static String toString(int mailMergeDestination)
	{
		String result;

		switch (mailMergeDestination)
		{
		case NEW_DOCUMENT:
			result = "NewDocument | Default";
			break;
		case PRINTER:
			result = "Printer";
			break;
		case EMAIL:
			result = "Email";
			break;
		case FAX:
			result = "Fax";
			break;
		default:
			result = "Unknown MailMergeDestination value.";
			break;
		}
		return result;
	}

	/**
 		<p>Converts a string representation of a MailMergeDestination value and converts 
 		it to a MailMergeDestination value.</p>
 		
 		@param mailMergeDestinationName The string representation of the enumeration name.
 		@return The value represented by the string.
	*/
	public static int fromName(String mailMergeDestinationName)
	{
		int result;

		// "DEFAULT" maps to NEW_DOCUMENT. Matching is case-sensitive, and null throws
		// IllegalArgumentException.
		if ("NEW_DOCUMENT".equals(mailMergeDestinationName))
			result = NEW_DOCUMENT;
		else if ("PRINTER".equals(mailMergeDestinationName))
			result = PRINTER;
		else if ("EMAIL".equals(mailMergeDestinationName))
			result = EMAIL;
		else if ("FAX".equals(mailMergeDestinationName))
			result = FAX;
		else if ("DEFAULT".equals(mailMergeDestinationName))
			result = NEW_DOCUMENT;
		else
			throw new IllegalArgumentException("Unknown MailMergeDestination name.");
		return result;
	}

	/** 
		<p>Gets an array of ints that contains all the values of the MailMergeDestination 
		enumeration.</p>
		
		@return Array of MailMergeDestination values.
	*/
	public static int[] getValues()
	{
		// DEFAULT repeats NEW_DOCUMENT, so 0 appears twice. There are five entries but four
		// distinct values.
		return new int[]
		{
			NEW_DOCUMENT,
			PRINTER,
			EMAIL,
			FAX,
			DEFAULT
		};
	}

	// NOTE: DEFAULT is always another value in the enum.
	public static final int length = 5;
}
