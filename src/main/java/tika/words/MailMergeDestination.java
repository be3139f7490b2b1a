/*
 * Lists mail merge output targets as int codes and converts them to and from text; DEFAULT shares
 * the value 0 with NEW_DOCUMENT.
 */
package tika.words;

public final class MailMergeDestination
{
	/**
	Merge data to a new document.
	*/
	public static final int NEW_DOCUMENT = 0;

	/**
	Merge data directly to the printer.
	*/
	public static final int PRINTER = 1;

	/**
	Merge data directly as e-mail.
	*/
	public static final int EMAIL = 2;

	/**
	Merge data directly as fax.
	*/
	public static final int FAX = 4;
	
	public static final int DEFAULT = 0;

	/**
	 * Counts five names, though DEFAULT repeats the value of NEW_DOCUMENT, and getValues
	 * accordingly returns 0 twice.
	 */
	public static final int length = 5;

	private MailMergeDestination() {}

	public static String getName(int mailMergeDestination)
	{
		// FAX is 4 and no constant has 3, so 3, like any other unlisted code, returns the
		// unknown-value text.
		switch (mailMergeDestination)
		{
			case MailMergeDestination.NEW_DOCUMENT:
				return "NEW_DOCUMENT | DEFAULT";

			case MailMergeDestination.PRINTER:
				return "PRINTER";

			case MailMergeDestination.EMAIL:
				return "EMAIL";

			case MailMergeDestination.FAX:
				return "FAX";

			default:
				return "Unknown MailMergeDestination value.";
		}
	}

	public static String toString(int mailMergeDestination)
	{
		switch (mailMergeDestination)
		{
			case MailMergeDestination.NEW_DOCUMENT:
				return "NewDocument | Default";

			case MailMergeDestination.PRINTER:
				return "Printer";

			case MailMergeDestination.EMAIL:
				return "Email";

			case MailMergeDestination.FAX:
				return "Fax";

			default:
				return "Unknown MailMergeDestination value.";
		}
	}

	public static int fromName(String mailMergeDestinationName)
	{
		if ("NEW_DOCUMENT".equals(mailMergeDestinationName))
		{
			return MailMergeDestination.NEW_DOCUMENT;
		}

		if ("PRINTER".equals(mailMergeDestinationName))
		{
			return MailMergeDestination.PRINTER;
		}

		if ("EMAIL".equals(mailMergeDestinationName))
		{
			return MailMergeDestination.EMAIL;
		}

		if ("FAX".equals(mailMergeDestinationName))
		{
			return MailMergeDestination.FAX;
		}

		// DEFAULT parses to the same 0 as NEW_DOCUMENT.
		if ("DEFAULT".equals(mailMergeDestinationName))
		{
			return MailMergeDestination.NEW_DOCUMENT;
		}

		throw new IllegalArgumentException("Unknown MailMergeDestination name.");
	}

	public static int[] getValues()
	{
		return new int[] {
			MailMergeDestination.NEW_DOCUMENT,
			MailMergeDestination.PRINTER,
			MailMergeDestination.EMAIL,
			MailMergeDestination.FAX,
			MailMergeDestination.DEFAULT
		};
	}
}
