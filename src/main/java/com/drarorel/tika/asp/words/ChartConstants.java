/*
 * Builds shared static tables that chart style definitions use: six-entry index arrays and
 * six-entry arrays of color adjustments. percentFraction and percentRatio both divide a percent by
 * 100 and differ only in the wrapper type. For example, 88.5 becomes a TintTransform of 0.885, and
 * 50 becomes a ColorShade of 0.5.
 */
package com.drarorel.tika.asp.words;

final class ChartConstants
{
	static TintTransform percentFraction(double percent)
	{
		return new TintTransform(percent / 100);
	}

	static ColorShade percentRatio(double percent)
	{
		return new ColorShade(percent / 100);
	}

	static int[] defaultIndexes = {4, 5, 6, 7, 8, 9};
	static int[] zeroIndexes = {0, 0, 0, 0, 0, 0};

	static ElementContext[] defaultFractions =
	{
		percentFraction(88.5),
		percentFraction(55),
		percentFraction(78),
		percentFraction(92.5),
		percentFraction(70),
		percentFraction(30)
	};

	/**
	 * defaultSlots, defaultSlotsAlt and defaultIndexes refer to the same array object, so writing
	 * into any one of them changes all three.
	 */
	static int[] defaultSlots = defaultIndexes;
	static ElementContext[] emptyRules =
	{
		null,
		null,
		null,
		null,
		null,
		null
	};

	static int[] defaultSlotsAlt = defaultIndexes;
	static ElementContext[] halfPercents =
	{
		percentRatio(50),
		percentRatio(50),
		percentRatio(50),
		percentRatio(50),
		percentRatio(50),
		percentRatio(50)
	};

	static int[] zeroSlots = zeroIndexes;
	static ElementContext[] fivePercents =
	{
		percentFraction(5),
		percentFraction(55),
		percentFraction(78),
		percentFraction(15),
		percentFraction(70),
		percentFraction(30)
	};
}
