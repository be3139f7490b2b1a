/*
 * Converts ODF chart attribute strings into integer codes. Each method looks the value up in one
 * shared KeywordTable and switches on the position it returns, so case labels are table positions
 * and not codes. A method sees only the keywords it lists. Any other string, including a keyword
 * that belongs to another attribute, lands in its default. Codes are chosen per attribute and
 * often do not follow table order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Maps ODF chart attribute values to integer codes by their position in valueKeywordIndex. Values
 * that are not recognised fall back to each method's default, which is usually 0.
 */
final class ChartAttributeValueParser
{
	/**
	 * Positions 0 to 3 map to codes 0 to 3 unchanged.
	 */
	static int parseTickPosition(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 0: // near-axis
				return 0;
			case 1: // near-axis-other-side
				return 1;
			case 2: // outside-end
				return 2;
			case 3: // outside-start
				return 3;
			default:
				// An unknown value gives 0, the same as near-axis.
				return 0;
		}
	}

	// "end" and "start" map to the largest and smallest double values.
	static double parseDoubleValue(String value)
	{
		// Values other than "end" and "start" go to IntParser.parseDouble.
		switch(valueKeywordIndex.indexOf(value))
		{
			case 4: // end
				return Double.MAX_VALUE;
			case 5: // start
				return -Double.MAX_VALUE;
			default:
				// Every other string goes to the number parser, including keywords of other
				// attributes such as "none".
				return IntParser.parseDouble(value);
		}
	}

	/**
	 * Codes follow the table order of positions 6 to 9, so "value" at position 8 gives 2.
	 */
	static int parseDisplayMode(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 6: // none
				return 0;
			case 7: // percentage
				return 1;
			case 8: // value
				return 2;
			case 9: // value-and-percentage
				return 3;
			default:
				return 0;
		}
	}

	/**
	 * The codes are not in table order: "cell-range" at position 10 gives 1, while "percentage" at
	 * 7 gives 4.
	 */
	static int parseErrorCategory(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 6: // none
				return 0;
			case 7: // percentage
				// "percentage" gives 4 here but 1 in parseDisplayMode. The same keyword carries
				// different codes for different attributes.
				return 4;
			case 10: // cell-range
				return 1;
			case 11: // constant
				return 2;
			case 12: // error-margin
				return 3;
			case 13: // standard-deviation
				return 5;
			case 14: // standard-error
				return 6;
			case 15: // variance
				return 7;
			default:
				return 0;
		}
	}

	/**
	 * "none" is not listed here, so it takes the default 0 like any value that is not a spline.
	 */
	static int parseCurveType(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 16: // b-spline
				return 1;
			case 17: // cubic-spline
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * "side-by-side" and any unknown value both give 0.
	 */
	static int parseStaggerMode(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 18: // side-by-side
				return 0;
			case 19: // stagger-even
				return 1;
			case 20: // stagger-odd
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * Codes jump around: "bottom" at position 22 gives 7, and "right" at 30 gives 5.
	 */
	static int parseLabelPlacement(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 21: // avoid-overlap
				return 1;
			case 22: // bottom
				return 7;
			case 23: // bottom-left
				return 8;
			case 24: // bottom-right
				return 6;
			case 25: // center
				return 2;
			case 26: // inside
				return 11;
			case 27: // left
				return 9;
			case 28: // near-origin
				return 13;
			case 29: // outside
				return 12;
			case 30: // right
				return 5;
			case 31: // top
				return 3;
			case 32: // top-left
				return 10;
			case 33: // top-right
				return 4;
			default:
				// Unknown placements default to 12, the code for "outside", not to 0.
				return 12;
		}
	}

	/**
	 * "none" is matched at the same position 6 as in parseDisplayMode and parseErrorCategory, and
	 * here it also gives 0.
	 */
	static int parseRegressionType(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 6: // none
				return 0;
			case 34: // exponential
				return 1;
			case 35: // linear
				return 2;
			case 36: // logarithmic
				return 3;
			case 37: // power
				return 4;
			default:
				return 0;
		}
	}

	/**
	 * Only "rows" gives a nonzero code, so an unknown value reads as columns.
	 */
	static int parseSeriesSource(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 38: // columns
				return 0;
			case 39: // rows
				return 1;
			default:
				return 0;
		}
	}

	static int parseSolidType(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 40: // cone
				return 1;
			case 41: // cuboid
				// "cuboid" gives 0, which is also the default, so an unknown solid type reads as a
				// cuboid.
				return 0;
			case 42: // cylinder
				return 2;
			case 43: // pyramid
				return 3;
			default:
				return 0;
		}
	}

	/**
	 * Code is position minus 43, so "square" at 44 gives 1 and "vertical-bar" at 58 gives 15. Code
	 * 0 comes only from the default, for example for "none".
	 */
	static int parseSymbolType(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 44: // square
				return 1;
			case 45: // diamond
				return 2;
			case 46: // arrow-down
				return 3;
			case 47: // arrow-up
				return 4;
			case 48: // arrow-right
				return 5;
			case 49: // arrow-left
				return 6;
			case 50: // bow-tie
				return 7;
			case 51: // hourglass
				return 8;
			case 52: // circle
				return 9;
			case 53: // star
				return 10;
			case 54: // x
				return 11;
			case 55: // plus
				return 12;
			case 56: // asterisk
				return 13;
			case 57: // horizontal-bar
				return 14;
			case 58: // vertical-bar
				return 15;
			default:
				return 0;
		}
	}

	/**
	 * Code 3 for "image" comes from position 61, the third shared keyword this table holds besides
	 * "none" and "percentage".
	 */
	static int parseMarkerStyle(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 6: // none
				return 0;
			case 59: // automatic
				return 1;
			case 60: // named-symbol
				return 2;
			case 61: // image
				return 3;
			default:
				return 0;
		}
	}

	static int parseTickMarkPlacement(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 62: // at-labels
				return 1;
			case 63: // at-axis
				return 2;
			case 64: // at-labels-and-axis
				// at-labels-and-axis and unknown values both give 0.
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * "ignore" and any unknown value both give 0.
	 */
	static int parseEmptyCellTreatment(String value)
	{
		switch(valueKeywordIndex.indexOf(value))
		{
			case 65: // ignore
				return 0;
			case 66: // leave-gap
				return 1;
			case 67: // use-zero
				return 2;
			default:
				return 0;
		}
	}

	/**
	 * All methods share this list, and entries such as "none", "percentage" and "image" are
	 * matched by several of them. Reordering or removing an entry shifts the index of every entry
	 * after it and breaks the case labels.
	 */
	private static final KeywordTable valueKeywordIndex = new KeywordTable(
		"near-axis",
		"near-axis-other-side",
		"outside-end",
		"outside-start",
		"end",
		"start",
		"none",
		"percentage",
		"value",
		"value-and-percentage",
		"cell-range",
		"constant",
		"error-margin",
		"standard-deviation",
		"standard-error",
		"variance",
		"b-spline",
		"cubic-spline",
		"side-by-side",
		"stagger-even",
		"stagger-odd",
		"avoid-overlap",
		"bottom",
		"bottom-left",
		"bottom-right",
		"center",
		"inside",
		"left",
		"near-origin",
		"outside",
		"right",
		"top",
		"top-left",
		"top-right",
		"exponential",
		"linear",
		"logarithmic",
		"power",
		"columns",
		"rows",
		"cone",
		"cuboid",
		"cylinder",
		"pyramid",
		"square",
		"diamond",
		"arrow-down",
		"arrow-up",
		"arrow-right",
		"arrow-left",
		"bow-tie",
		"hourglass",
		"circle",
		"star",
		"x",
		"plus",
		"asterisk",
		"horizontal-bar",
		"vertical-bar",
		"automatic",
		"named-symbol",
		"image",
		"at-labels",
		"at-axis",
		"at-labels-and-axis",
		"ignore",
		"leave-gap",
		"use-zero");
}
