/*
 * Integer codes 0 to 3 for four module kinds, with lookups from each code to its upper-case
 * constant name or its camel-case display name, and from the upper-case name back to the code.
 */
package com.drarorel.tika.asp.words;

public final class VbaModuleType
{
	private VbaModuleType()
	{
	}

	public static final int DOCUMENT_MODULE = 0;
	public static final int PROCEDURAL_MODULE = 1;
	public static final int CLASS_MODULE = 2;
	public static final int DESIGNER_MODULE = 3;

	/**
	 * Counts the four codes; since they run from 0 to 3 without gaps, it also equals the highest
	 * code plus one.
	 */
	public static final int length = 4;

	/**
	 * An unknown code returns a fixed message string rather than throwing, so callers cannot tell
	 * a bad value from a name without comparing strings.
	 */
	public static String getName(int vbaModuleType)
	{
		switch (vbaModuleType)
		{
			case DOCUMENT_MODULE:
				return "DOCUMENT_MODULE";
			case PROCEDURAL_MODULE:
				return "PROCEDURAL_MODULE";
			case CLASS_MODULE:
				return "CLASS_MODULE";
			case DESIGNER_MODULE:
				return "DESIGNER_MODULE";
			default:
				return "Unknown VbaModuleType value.";
		}
	}

	public static String toString(int vbaModuleType)
	{
		switch (vbaModuleType)
		{
			case DOCUMENT_MODULE:
				return "DocumentModule";
			case PROCEDURAL_MODULE:
				return "ProceduralModule";
			case CLASS_MODULE:
				return "ClassModule";
			case DESIGNER_MODULE:
				return "DesignerModule";
			default:
				return "Unknown VbaModuleType value.";
		}
	}

	/**
	 * Matching is case-sensitive and null-tolerant because each literal is the receiver; null,
	 * "DocumentModule" or "document_module" all throw.
	 */
	public static int fromName(String vbaModuleTypeName) throws IllegalArgumentException
	{
		if ("DOCUMENT_MODULE".equals(vbaModuleTypeName))
			return DOCUMENT_MODULE;
		if ("PROCEDURAL_MODULE".equals(vbaModuleTypeName))
			return PROCEDURAL_MODULE;
		if ("CLASS_MODULE".equals(vbaModuleTypeName))
			return CLASS_MODULE;
		if ("DESIGNER_MODULE".equals(vbaModuleTypeName))
			return DESIGNER_MODULE;
		throw new IllegalArgumentException("Unknown VbaModuleType name.");
	}

	public static int[] getValues()
	{
			// A new array is built on each call, so a caller may change it without affecting later
			// calls.
			return new int[] {DOCUMENT_MODULE, PROCEDURAL_MODULE, CLASS_MODULE, DESIGNER_MODULE};
	}
}
