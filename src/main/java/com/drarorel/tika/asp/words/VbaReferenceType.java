/*
 * Integer tags for the four reference kinds, matching the values VbaReference.createReference
 * switches on, with lookups to upper-case names and display names and from upper-case names back
 * to tags.
 */
package com.drarorel.tika.asp.words;

public final class VbaReferenceType
{
	private VbaReferenceType()
	{
	}

	/**
	 * The values are not contiguous, so they cannot serve as array indices; getValues should be
	 * used to iterate over them.
	 */
	public static final int REGISTERED = 0x0D;
	public static final int PROJECT = 0x0E;
	public static final int ORIGINAL = 0x33;
	public static final int CONTROL = 0x2F;

	/**
	 * Counts the constants, not a value range; the largest tag is far above 4.
	 */
	public static final int length = 4;

	/**
	 * Unknown tags return a message string instead of throwing.
	 */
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

	/**
	 * Matching is case-sensitive; null or an unknown name throws.
	 */
	public static int fromName(String vbaReferenceTypeName) throws IllegalArgumentException
	{
		if ("REGISTERED".equals(vbaReferenceTypeName))
			return REGISTERED;
		if ("PROJECT".equals(vbaReferenceTypeName))
			return PROJECT;
		if ("ORIGINAL".equals(vbaReferenceTypeName))
			return ORIGINAL;
		if ("CONTROL".equals(vbaReferenceTypeName))
			return CONTROL;
		throw new IllegalArgumentException("Unknown VbaReferenceType name.");
	}

	public static int[] getValues()
	{
			return new int[] {REGISTERED, PROJECT, ORIGINAL, CONTROL};
	}
}
