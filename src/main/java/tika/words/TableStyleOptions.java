/*
 * Maps table-style conditional formatting flags between int bit masks and names. Each single flag
 * has its own bit, and DEFAULT and DEFAULT_2003 are combinations of those flags. getNames and
 * fromNames turn a whole mask into a name set and back by bit tests and OR, while getName and
 * toString match only exact constant values. The class is stateless and cannot be instantiated.
 */
package tika.words;

import java.util.HashSet;
import java.util.Set;

/** 	<p>Specifies the flags used to determine which table conditional formatting is applied to a contextual table style.</p> */
public final class TableStyleOptions 
{
	public final static int NONE = 0x00000000;
	public final static int FIRST_ROW = 0x00000020;
	public final static int LAST_ROW = 0x00000040;
	public final static int FIRST_COLUMN = 0x00000080;
	public final static int LAST_COLUMN = 0x00000100;
	public final static int ROW_BANDS = 0x00000200;
	public final static int COLUMN_BANDS = 0x00000400;
	/**
	 * 0x600 is ROW_BANDS | COLUMN_BANDS (0x200 + 0x400).
	 */
	public final static int DEFAULT_2003 = 0x00000600;
	/**
	 * 0x2A0 is FIRST_ROW | FIRST_COLUMN | ROW_BANDS (0x20 + 0x80 + 0x200).
	 */
	public final static int DEFAULT = 0x000002A0;

	public final static int length = 9;/* count: 9 */

	private TableStyleOptions() 
	{
	}

	public static String getName(int tableStyleOptions)
	{
	// Exact match only, so FIRST_ROW | LAST_ROW (0x60) is no constant and falls to default, which
	// returns text rather than throwing.
	switch (tableStyleOptions)
	{
	case NONE:
		return "NONE";
	case FIRST_ROW:
		return "FIRST_ROW";
	case LAST_ROW:
		return "LAST_ROW";
	case FIRST_COLUMN:
		return "FIRST_COLUMN";
	case LAST_COLUMN:
		return "LAST_COLUMN";
	case ROW_BANDS:
		return "ROW_BANDS";
	case COLUMN_BANDS:
		return "COLUMN_BANDS";
	case DEFAULT_2003:
		return "DEFAULT_2003";
	case DEFAULT:
		return "DEFAULT";
	default:
		return "Unknown TableStyleOptions value.";
	}
	}

	/**
	 * Lists every constant whose bits are all set, and NONE only for 0; getNames(DEFAULT) gives
	 * FIRST_ROW, FIRST_COLUMN, ROW_BANDS and DEFAULT.
	 */
	public static Set<String> getNames(int tableStyleOptions)
	{
		Set<String> result = new HashSet<String>();
		if (tableStyleOptions == NONE) 
			result.add("NONE");
		if ((FIRST_ROW & tableStyleOptions) == FIRST_ROW) 
			result.add("FIRST_ROW");
		if ((LAST_ROW & tableStyleOptions) == LAST_ROW) 
			result.add("LAST_ROW");
		if ((FIRST_COLUMN & tableStyleOptions) == FIRST_COLUMN) 
			result.add("FIRST_COLUMN");
		if ((LAST_COLUMN & tableStyleOptions) == LAST_COLUMN) 
			result.add("LAST_COLUMN");
		if ((ROW_BANDS & tableStyleOptions) == ROW_BANDS) 
			result.add("ROW_BANDS");
		if ((COLUMN_BANDS & tableStyleOptions) == COLUMN_BANDS) 
			result.add("COLUMN_BANDS");
		// Composite constants are reported alongside their component flags, so getNames(0x600)
		// holds ROW_BANDS, COLUMN_BANDS and DEFAULT_2003.
		if ((DEFAULT_2003 & tableStyleOptions) == DEFAULT_2003) 
			result.add("DEFAULT_2003");
		if ((DEFAULT & tableStyleOptions) == DEFAULT) 
			result.add("DEFAULT");
		return result;
	}
	public static String toString(int tableStyleOptions)
	{
	// Same matching as getName, but it yields the mixed-case spelling, such as ColumnBands for
	// 0x400.
	switch (tableStyleOptions)
	{
	case NONE:
		return "None";
	case FIRST_ROW:
		return "FirstRow";
	case LAST_ROW:
		return "LastRow";
	case FIRST_COLUMN:
		return "FirstColumn";
	case LAST_COLUMN:
		return "LastColumn";
	case ROW_BANDS:
		return "RowBands";
	case COLUMN_BANDS:
		return "ColumnBands";
	case DEFAULT_2003:
		return "Default2003";
	case DEFAULT:
		return "Default";
	default:
		return "Unknown TableStyleOptions value.";
	}
	}

	public static int fromName(String tableStyleOptionsName)
{
		// Comparison is exact and case-sensitive, so null or any other string reaches the
		// exception.
		if ("NONE".equals(tableStyleOptionsName)) return NONE;
		if ("FIRST_ROW".equals(tableStyleOptionsName)) return FIRST_ROW;
		if ("LAST_ROW".equals(tableStyleOptionsName)) return LAST_ROW;
		if ("FIRST_COLUMN".equals(tableStyleOptionsName)) return FIRST_COLUMN;
		if ("LAST_COLUMN".equals(tableStyleOptionsName)) return LAST_COLUMN;
		if ("ROW_BANDS".equals(tableStyleOptionsName)) return ROW_BANDS;
		if ("COLUMN_BANDS".equals(tableStyleOptionsName)) return COLUMN_BANDS;
		if ("DEFAULT_2003".equals(tableStyleOptionsName)) return DEFAULT_2003;
		if ("DEFAULT".equals(tableStyleOptionsName)) return DEFAULT;
		throw new IllegalArgumentException("Unknown TableStyleOptions name.");
	}
	public static int fromNames(Set<String> tableStyleOptionsNames)
	{
		// An empty set gives 0, which is NONE.
		int result = 0;
		for (String type : tableStyleOptionsNames) {
			// OR makes duplicates and overlapping names harmless, so DEFAULT plus ROW_BANDS still
			// yields 0x2A0. Bits outside the constants are lost in a round trip: 0x1 gives an
			// empty set, which gives 0.
			result = result | fromName(type);
		}
		return result;
	}
	public static int[] getValues()
	{
		// Builds a new array on each call, in declaration order.
		return new int[] { NONE, FIRST_ROW, LAST_ROW, FIRST_COLUMN, LAST_COLUMN, ROW_BANDS, COLUMN_BANDS, DEFAULT_2003, DEFAULT};
	}
}
