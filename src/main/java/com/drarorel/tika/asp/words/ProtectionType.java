/*
 * Integer constants for the kinds of document protection, with lookups in both directions between
 * each value and its names. getName gives the upper-case constant name and toString gives a
 * mixed-case label. fromName turns an exact constant name back into its value, and getValues lists
 * every value.
 */
package com.drarorel.tika.asp.words;

public final class ProtectionType
{
	public final static int ALLOW_ONLY_COMMENTS = 1;

	public final static int ALLOW_ONLY_FORM_FIELDS = 2;

	/**
	 * The numbering does not follow declaration order: 0 means revisions only, and no protection
	 * is -1, so a zero value does not mean unprotected.
	 */
	public final static int ALLOW_ONLY_REVISIONS = 0;

	public final static int READ_ONLY = 3;

	public final static int NO_PROTECTION = -1;

	// Number of values.
	public final static int length = 5;

	private ProtectionType()
	{
	}

	public static String getName(int protectionType)
	{
		switch (protectionType)
		{
			case ALLOW_ONLY_COMMENTS:
				return "ALLOW_ONLY_COMMENTS";
			case ALLOW_ONLY_FORM_FIELDS:
				return "ALLOW_ONLY_FORM_FIELDS";
			case ALLOW_ONLY_REVISIONS:
				return "ALLOW_ONLY_REVISIONS";
			case READ_ONLY:
				return "READ_ONLY";
			case NO_PROTECTION:
				return "NO_PROTECTION";
			// An unknown value returns a message string instead of throwing, unlike fromName.
			default:
				return "Unknown ProtectionType value.";
		}
	}

	public static String toString(int protectionType)
	{
		switch (protectionType)
		{
			case ALLOW_ONLY_COMMENTS:
				return "AllowOnlyComments";
			case ALLOW_ONLY_FORM_FIELDS:
				return "AllowOnlyFormFields";
			case ALLOW_ONLY_REVISIONS:
				return "AllowOnlyRevisions";
			case READ_ONLY:
				return "ReadOnly";
			case NO_PROTECTION:
				return "NoProtection";
			default:
				return "Unknown ProtectionType value.";
		}
	}

	public static int fromName(String protectionTypeName) throws IllegalArgumentException
	{
		// The comparison is made on the literal, so a null name matches nothing and reaches the
		// IllegalArgumentException rather than a NullPointerException. Matching is case-sensitive,
		// so "read_only" also throws.
		if (("ALLOW_ONLY_COMMENTS").equals(protectionTypeName))
			return ALLOW_ONLY_COMMENTS;

		if (("ALLOW_ONLY_FORM_FIELDS").equals(protectionTypeName))
			return ALLOW_ONLY_FORM_FIELDS;

		if (("ALLOW_ONLY_REVISIONS").equals(protectionTypeName))
			return ALLOW_ONLY_REVISIONS;

		if (("READ_ONLY").equals(protectionTypeName))
			return READ_ONLY;

		if (("NO_PROTECTION").equals(protectionTypeName))
			return NO_PROTECTION;

		throw new IllegalArgumentException("Unknown ProtectionType name.");
	}

	public static int[] getValues()
	{
		// A new array is built on each call, so a caller may change it without affecting later
		// calls. It holds five entries, matching length.
		return new int[]
				{ ALLOW_ONLY_COMMENTS, ALLOW_ONLY_FORM_FIELDS, ALLOW_ONLY_REVISIONS, READ_ONLY, NO_PROTECTION };
	}
}
