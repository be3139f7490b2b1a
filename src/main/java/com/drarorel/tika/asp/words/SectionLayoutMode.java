package com.drarorel.tika.asp.words;

/**
 Specifies the way the text in a section is laid out.
 Corresponds to the w:docGrid/@w:type element.
 */
public final class SectionLayoutMode
{
	/**
	 * Private constructor: only constants and static helpers.
	 */
	private SectionLayoutMode(){}

	/**
	 <p>
	 Corresponds to enumeration member w:ST_GridType.default.
	 */
	public static final int DEFAULT = 0;

	/**
	 Line and Character grid specified, drawn grid in use.
	 Example: East Asian document where character count grid lines are specified to align inline text.
	 */
	public static final int GRID = 1;

	/**
	 Line grid only specified.
	 */
	public static final int LINE_GRID = 2;

	/**
	 Line and Character grid specified, snap to character grid.
	 <p>
	 Corresponds to enumeration member w:ST_GridType.snapToChars.
	 */
	public static final int SNAP_TO_CHARS = 3;

	/**
	 Returns the length of the SectionLayoutMode enumeration.
	 @return length of the SectionLayoutMode enumeration.
	 */
	public static final int length = 4;

	/**
	 Returns the name of the SectionLayoutMode member.
	 @param sectionLayoutMode
	 @return The name of the SectionLayoutMode member.
	 Returns "Unknown SectionLayoutMode value." if the value is unknown.
	 */
	public static String getName(int sectionLayoutMode)
	{
		// Each value from 0 to 3 has its own name, with no aliases. Unknown values return the
		// message text rather than throwing.
		switch (sectionLayoutMode)
		{
			case DEFAULT:
				return "DEFAULT";
			case GRID:
				return "GRID";
			case LINE_GRID:
				return "LINE_GRID";
			case SNAP_TO_CHARS:
				return "SNAP_TO_CHARS";
			default:
				return "Unknown SectionLayoutMode value.";
		}
	}

	/**
	 Returns the string representation of the specified SectionLayoutMode member.
	 @param sectionLayoutMode An SectionLayoutMode member.
	 @return The SectionLayoutMode member's string representation.
	 */
	public static String toString(int sectionLayoutMode)
	{
		// Returns the mixed-case display form of the same four values.
		switch (sectionLayoutMode)
		{
			case DEFAULT:
				return "Default";
			case GRID:
				return "Grid";
			case LINE_GRID:
				return "LineGrid";
			case SNAP_TO_CHARS:
				return "SnapToChars";
			default:
				return "Unknown SectionLayoutMode value.";
		}
	}

	/**
	 Returns the SectionLayoutMode member that has the specified name.
	 @param sectionLayoutModeName The name of a SectionLayoutMode member.
	 @return The SectionLayoutMode value that corresponds to the specified name.
	 @throws IllegalArgumentException The name of the member is not found.
	 */
	public static int fromName(String sectionLayoutModeName)
	{
		// Names must match exactly, case included. Null or any other text throws.
		if ("DEFAULT".equals(sectionLayoutModeName)) return DEFAULT;
		if ("GRID".equals(sectionLayoutModeName)) return GRID;
		if ("LINE_GRID".equals(sectionLayoutModeName)) return LINE_GRID;
		if ("SNAP_TO_CHARS".equals(sectionLayoutModeName)) return SNAP_TO_CHARS;
		throw new IllegalArgumentException("Unknown SectionLayoutMode name.");
	}

	/**
	 Returns an array of values of all enumeration members.
	 @return array of values of all enumeration members.
	 */
	public static int[] getValues()
	{
		// The entries are in value order, so each index equals its value and the array size equals
		// length (4). A new array is built on each call.
		return new int[]{ DEFAULT, GRID, LINE_GRID, SNAP_TO_CHARS };
	}
}
