/*
 * Lists the kinds of mail merge main document as int codes, with NOT_A_MERGE_DOCUMENT and DEFAULT
 * both 0 and each other kind a distinct power of two, and converts them to and from text. Only
 * single values are handled; no method here splits or builds a combined mask.
 */
package tika.words;

public final class MailMergeMainDocumentType
{
	/**
	Default.
	*/
	public static final int NOT_A_MERGE_DOCUMENT = 0;

	/**
	Form letters.
	*/
	public static final int FORM_LETTERS = 0x01;

	/**
	Mailing labels.
	*/
	public static final int MAILING_LABELS = 0x02;

	/**
	Envelopes.
	*/
	public static final int ENVELOPES = 0x04;

	/**
	Directory style catalog.
	*/
	public static final int CATALOG = 0x08;

	/**
	E-mail messages.
	*/
	public static final int EMAIL = 0x10;

	/**
	Fax.
	*/
	public static final int FAX = 0x20;
	
	public static final int DEFAULT = 0;

	/**
	 * Counts eight names, DEFAULT included, over seven distinct values.
	 */
	public static final int length = 8;

	private MailMergeMainDocumentType() {}

	public static String getName(int mailMergeMainDocumentType)
	{
		// Exact match only: a mask such as FORM_LETTERS | ENVELOPES (0x05) is not a case and
		// returns the unknown-value text.
		switch (mailMergeMainDocumentType)
		{
			case MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT:
				return "NOT_A_MERGE_DOCUMENT | DEFAULT";

			case MailMergeMainDocumentType.FORM_LETTERS:
				return "FORM_LETTERS";

			case MailMergeMainDocumentType.MAILING_LABELS:
				return "MAILING_LABELS";

			case MailMergeMainDocumentType.ENVELOPES:
				return "ENVELOPES";

			case MailMergeMainDocumentType.CATALOG:
				return "CATALOG";

			case MailMergeMainDocumentType.EMAIL:
				return "EMAIL";

			case MailMergeMainDocumentType.FAX:
				return "FAX";

			default:
				return "Unknown MailMergeMainDocumentType value.";
		}
	}

	public static String toString(int mailMergeMainDocumentType)
	{
		switch (mailMergeMainDocumentType)
		{
			case MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT:
				return "NotAMergeDocument | Default";

			case MailMergeMainDocumentType.FORM_LETTERS:
				return "FormLetters";

			case MailMergeMainDocumentType.MAILING_LABELS:
				return "MailingLabels";

			case MailMergeMainDocumentType.ENVELOPES:
				return "Envelopes";

			case MailMergeMainDocumentType.CATALOG:
				return "Catalog";

			case MailMergeMainDocumentType.EMAIL:
				return "Email";

			case MailMergeMainDocumentType.FAX:
				return "Fax";

			default:
				return "Unknown MailMergeMainDocumentType value.";
		}
	}

	public static int fromName(String mailMergeMainDocumentTypeName)
	{
		// Comparison is exact and case-sensitive on the literal, so null matches nothing and ends
		// at the exception.
		if ("NOT_A_MERGE_DOCUMENT".equals(mailMergeMainDocumentTypeName))
		{
			return MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT;
		}

		if ("FORM_LETTERS".equals(mailMergeMainDocumentTypeName))
		{
			return MailMergeMainDocumentType.FORM_LETTERS;
		}

		if ("MAILING_LABELS".equals(mailMergeMainDocumentTypeName))
		{
			return MailMergeMainDocumentType.MAILING_LABELS;
		}

		if ("ENVELOPES".equals(mailMergeMainDocumentTypeName))
		{
			return MailMergeMainDocumentType.ENVELOPES;
		}

		if ("CATALOG".equals(mailMergeMainDocumentTypeName))
		{
			return MailMergeMainDocumentType.CATALOG;
		}

		if ("EMAIL".equals(mailMergeMainDocumentTypeName))
		{
			return MailMergeMainDocumentType.EMAIL;
		}

		if ("FAX".equals(mailMergeMainDocumentTypeName))
		{
			return MailMergeMainDocumentType.FAX;
		}

		// DEFAULT is accepted as another name for 0.
		if ("DEFAULT".equals(mailMergeMainDocumentTypeName))
		{
			return MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT;
		}

		throw new IllegalArgumentException("Unknown MailMergeMainDocumentType name.");
	}

	public static int[] getValues()
	{
		// Builds a new array per call; 0 appears twice, first as NOT_A_MERGE_DOCUMENT and last as
		// DEFAULT.
		return new int[] {
			MailMergeMainDocumentType.NOT_A_MERGE_DOCUMENT,
			MailMergeMainDocumentType.FORM_LETTERS,
			MailMergeMainDocumentType.MAILING_LABELS,
			MailMergeMainDocumentType.ENVELOPES,
			MailMergeMainDocumentType.CATALOG,
			MailMergeMainDocumentType.EMAIL,
			MailMergeMainDocumentType.FAX,
			MailMergeMainDocumentType.DEFAULT
		};
	}
}
