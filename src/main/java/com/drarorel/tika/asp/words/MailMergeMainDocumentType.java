package com.drarorel.tika.asp.words;

/**
 	<p>Specifies the type of document for a mail merge operation.</p>
*/
public final class MailMergeMainDocumentType
{
	/**
	Specifies that the document is not a mail merge document. 
	*/
	public static final int NOT_A_MERGE_DOCUMENT = 0;

	/**
	Specifies mail merge documents such as form letters. 
	*/
	public static final int FORM_LETTERS = 1;

	/**
	Specifies mail merge documents such as mailing labels. 
	*/
	public static final int MAILING_LABELS = 2;

	/**
	Specifies mail merge documents such as envelopes. 
	*/
	public static final int ENVELOPES = 4;

	/**
	Specifies mail merge documents such as a catalog. 
	*/
	public static final int CATALOG = 8;

	/**
	Specifies e-mail mail merge documents. 
	*/
	public static final int EMAIL = 16;

	/**
	Specifies fax mail merge documents. 
	*/
	public static final int FAX = 32;

	/**
	Specifies the default type that is NOT_A_MERGE_DOCUMENT. 
	*/
	public static final int DEFAULT = NOT_A_MERGE_DOCUMENT;

	/**
	 * Holds only int constants and static helpers, so it is never instantiated.
	 */
	private MailMergeMainDocumentType()
	{
	}

	/**
 		<p>Returns the name of this enumeration value.</p>
 		
 		@param mailMergeMainDocumentType The enumeration value.
 		@return The name of this enumeration value.
	*/
	public static String getName(int mailMergeMainDocumentType)
	{
		String result;

		// Apart from the zero value, the constants are powers of two, yet the switch matches only
		// exact values. A combination such as 3 (FORM_LETTERS | MAILING_LABELS) gets the unknown
		// text, and this class has no getNames.
		switch (mailMergeMainDocumentType)
		{
		// NOT_A_MERGE_DOCUMENT and DEFAULT are both 0, so one case covers both names.
		case NOT_A_MERGE_DOCUMENT:
			result = "NOT_A_MERGE_DOCUMENT | DEFAULT";
			break;
		case FORM_LETTERS:
			result = "FORM_LETTERS";
			break;
		case MAILING_LABELS:
			result = "MAILING_LABELS";
			break;
		case ENVELOPES:
			result = "ENVELOPES";
			break;
		case CATALOG:
			result = "CATALOG";
			break;
		case EMAIL:
			result = "EMAIL";
			break;
		case FAX:
			result = "FAX";
			break;
		default:
			result = "Unknown MailMergeMainDocumentType value.";
			break;
		}
		return result;
	}

	/**
 		<p>Returns the string representation of this enumeration value.</p>
 		
 		@param mailMergeMainDocumentType The enumeration value.
 		@return The string representation of this enumeration value.
	*/
	public static String toString(int mailMergeMainDocumentType)
	{
		String result;

		switch (mailMergeMainDocumentType)
		{
		case NOT_A_MERGE_DOCUMENT:
			result = "NotAMergeDocument | Default";
			break;
		case FORM_LETTERS:
			result = "FormLetters";
			break;
		case MAILING_LABELS:
			result = "MailingLabels";
			break;
		case ENVELOPES:
			result = "Envelopes";
			break;
		case CATALOG:
			result = "Catalog";
			break;
		case EMAIL:
			result = "Email";
			break;
		case FAX:
			result = "Fax";
			break;
		default:
			result = "Unknown MailMergeMainDocumentType value.";
			break;
		}
		return result;
	}

	/**
 		<p>Converts a string representation of a MailMergeMainDocumentType value and converts 
 		it to a MailMergeMainDocumentType value.</p>
 		
 		@param mailMergeMainDocumentTypeName The string representation of the enumeration name.
 		@return The value represented by the string.
	*/
	public static int fromName(String mailMergeMainDocumentTypeName)
	{
		int result;

		// "DEFAULT" maps to NOT_A_MERGE_DOCUMENT. Matching is case-sensitive, so toString forms
		// throw, and null throws IllegalArgumentException.
		if ("NOT_A_MERGE_DOCUMENT".equals(mailMergeMainDocumentTypeName))
			result = NOT_A_MERGE_DOCUMENT;
		else if ("FORM_LETTERS".equals(mailMergeMainDocumentTypeName))
			result = FORM_LETTERS;
		else if ("MAILING_LABELS".equals(mailMergeMainDocumentTypeName))
			result = MAILING_LABELS;
		else if ("ENVELOPES".equals(mailMergeMainDocumentTypeName))
			result = ENVELOPES;
		else if ("CATALOG".equals(mailMergeMainDocumentTypeName))
			result = CATALOG;
		else if ("EMAIL".equals(mailMergeMainDocumentTypeName))
			result = EMAIL;
		else if ("FAX".equals(mailMergeMainDocumentTypeName))
			result = FAX;
		else if ("DEFAULT".equals(mailMergeMainDocumentTypeName))
			result = NOT_A_MERGE_DOCUMENT;
		else
			throw new IllegalArgumentException("Unknown MailMergeMainDocumentType name.");
		return result;
	}

	/** 
		<p>Gets an array of ints that contains all the values of the MailMergeMainDocumentType 
		enumeration.</p>
		
		@return Array of MailMergeMainDocumentType values.
	*/
	public static int[] getValues()
	{
		// DEFAULT repeats NOT_A_MERGE_DOCUMENT, so 0 appears twice: eight entries, seven distinct
		// values.
		return new int[]
		{
			NOT_A_MERGE_DOCUMENT,
			FORM_LETTERS,
			MAILING_LABELS,
			ENVELOPES,
			CATALOG,
			EMAIL,
			FAX,
			DEFAULT
		};
	}

	// NOTE: DEFAULT is always another value in the enum.
	public static final int length = 8;
}
