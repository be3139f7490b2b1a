/*
 * Defines the twelve table-area override kinds as int constants numbered 0 to 11, with static
 * helpers that turn a value into its constant name or display text, parse a constant name back
 * into a value, and list every value. The helpers only switch or compare on those constants and
 * keep no state. getName and fromName use the same spellings, so they convert in both directions,
 * while toString's camel-case text is for display only.
 */
package com.drarorel.tika.asp.words;

/**
 Specifies the type of overrides that can be applied to a table section.
 */
public final class ConditionalStyleType
{
	/**
	 * The private constructor stops instances from being made, since the class only holds static
	 * constants and helpers.
	 */
	private ConditionalStyleType()
	{
	}

	/**
	 Returns the constant name of the given value.
	 */
	public static String getName(int conditionalStyleType)
	{
		// An unknown value does not throw here: for example -1 or 12 returns the fixed "Unknown
		// ConditionalStyleType value." text. Callers must not treat the result as a real constant
		// name without checking the value first.
		switch (conditionalStyleType)
		{
			case ConditionalStyleType.FIRST_ROW:
				return "FIRST_ROW";
			case ConditionalStyleType.FIRST_COLUMN:
				return "FIRST_COLUMN";
			case ConditionalStyleType.LAST_ROW:
				return "LAST_ROW";
			case ConditionalStyleType.LAST_COLUMN:
				return "LAST_COLUMN";
			case ConditionalStyleType.ODD_ROW_BANDING:
				return "ODD_ROW_BANDING";
			case ConditionalStyleType.ODD_COLUMN_BANDING:
				return "ODD_COLUMN_BANDING";
			case ConditionalStyleType.EVEN_ROW_BANDING:
				return "EVEN_ROW_BANDING";
			case ConditionalStyleType.EVEN_COLUMN_BANDING:
				return "EVEN_COLUMN_BANDING";
			case ConditionalStyleType.TOP_LEFT_CELL:
				return "TOP_LEFT_CELL";
			case ConditionalStyleType.TOP_RIGHT_CELL:
				return "TOP_RIGHT_CELL";
			case ConditionalStyleType.BOTTOM_LEFT_CELL:
				return "BOTTOM_LEFT_CELL";
			case ConditionalStyleType.BOTTOM_RIGHT_CELL:
				return "BOTTOM_RIGHT_CELL";
			default:
				return "Unknown ConditionalStyleType value.";
		}
	}
	/**
	 Returns the display string of the given value.
	 */
	public static String toString(int conditionalStyleType)
	{
		// Returns camel-case text such as "OddRowBanding" for 4. It falls back to the same
		// unknown-value message as getName, so out-of-range input also produces text instead of an
		// exception.
		switch (conditionalStyleType)
		{
			case ConditionalStyleType.FIRST_ROW:
				return "FirstRow";
			case ConditionalStyleType.FIRST_COLUMN:
				return "FirstColumn";
			case ConditionalStyleType.LAST_ROW:
				return "LastRow";
			case ConditionalStyleType.LAST_COLUMN:
				return "LastColumn";
			case ConditionalStyleType.ODD_ROW_BANDING:
				return "OddRowBanding";
			case ConditionalStyleType.ODD_COLUMN_BANDING:
				return "OddColumnBanding";
			case ConditionalStyleType.EVEN_ROW_BANDING:
				return "EvenRowBanding";
			case ConditionalStyleType.EVEN_COLUMN_BANDING:
				return "EvenColumnBanding";
			case ConditionalStyleType.TOP_LEFT_CELL:
				return "TopLeftCell";
			case ConditionalStyleType.TOP_RIGHT_CELL:
				return "TopRightCell";
			case ConditionalStyleType.BOTTOM_LEFT_CELL:
				return "BottomLeftCell";
			case ConditionalStyleType.BOTTOM_RIGHT_CELL:
				return "BottomRightCell";
			default:
				return "Unknown ConditionalStyleType value.";
		}
	}
	/**
	 Gets the enum value when you have the name of an enumerated constant.
	 */
	public static int fromName(String conditionalStyleTypeName)
	{
		// Matching is exact and case-sensitive, and only the upper-case names from getName are
		// accepted, so fromName(getName(v)) returns v for every v from 0 to 11. Display text such
		// as "FirstRow", a lower-case name or null fails every comparison and reaches the
		// IllegalArgumentException.
		if ("FIRST_ROW".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.FIRST_ROW;
		}
		if ("FIRST_COLUMN".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.FIRST_COLUMN;
		}
		if ("LAST_ROW".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.LAST_ROW;
		}
		if ("LAST_COLUMN".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.LAST_COLUMN;
		}
		if ("ODD_ROW_BANDING".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.ODD_ROW_BANDING;
		}
		if ("ODD_COLUMN_BANDING".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.ODD_COLUMN_BANDING;
		}
		if ("EVEN_ROW_BANDING".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.EVEN_ROW_BANDING;
		}
		if ("EVEN_COLUMN_BANDING".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.EVEN_COLUMN_BANDING;
		}
		if ("TOP_LEFT_CELL".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.TOP_LEFT_CELL;
		}
		if ("TOP_RIGHT_CELL".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.TOP_RIGHT_CELL;
		}
		if ("BOTTOM_LEFT_CELL".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.BOTTOM_LEFT_CELL;
		}
		if ("BOTTOM_RIGHT_CELL".equals(conditionalStyleTypeName))
		{
			return ConditionalStyleType.BOTTOM_RIGHT_CELL;
		}
		throw new IllegalArgumentException("Unknown ConditionalStyleType name.");
	}

	/**
	 Array of values of ConditionalStyleType enum.
	 */
	public static int[] getValues()
	{
		// A new array is built on each call, so a caller may change it without affecting other
		// callers. Values appear in declared order, so index i holds value i; for example
		// getValues()[8] is TOP_LEFT_CELL, 8.
		return new int[] {FIRST_ROW, FIRST_COLUMN, LAST_ROW, LAST_COLUMN, ODD_ROW_BANDING, ODD_COLUMN_BANDING, EVEN_ROW_BANDING, EVEN_COLUMN_BANDING, TOP_LEFT_CELL, TOP_RIGHT_CELL, BOTTOM_LEFT_CELL, BOTTOM_RIGHT_CELL};
	}

	/**
	 Represents first row.
	 */
	public static final int FIRST_ROW = 0;
	/**
	 Represents first column.
	 */
	public static final int FIRST_COLUMN = 1;
	/**
	 Represents last row.
	 */
	public static final int LAST_ROW = 2;
	/**
	 Represents last column.
	 */
	public static final int LAST_COLUMN = 3;
	/**
	 Represents odd row banding.
	 */
	public static final int ODD_ROW_BANDING = 4;
	/**
	 Represents odd column banding.
	 */
	public static final int ODD_COLUMN_BANDING = 5;
	/**
	 Represents even row banding.
	 */
	public static final int EVEN_ROW_BANDING = 6;
	/**
	 Represents even column banding.
	 */
	public static final int EVEN_COLUMN_BANDING = 7;
	/**
	 Represents top left cell.
	 */
	public static final int TOP_LEFT_CELL = 8;
	/**
	 Represents top right cell.
	 */
	public static final int TOP_RIGHT_CELL = 9;
	/**
	 Represents bottom left cell.
	 */
	public static final int BOTTOM_LEFT_CELL = 10;
	/**
	 Represents bottom right cell.
	 */
	public static final int BOTTOM_RIGHT_CELL = 11;

	/**
	 * This count must equal the number of constants and the length of the array from getValues,
	 * which is 12; change all three together when adding a kind.
	 */
	public static final int length = 12;
}
