/*
 * Supplies Croatian words to the NumberWords base: unit and tens words, hundred words, the scale
 * words for groups 1 to 3, zero, the conjunction "i", a space separator and the cardinal and
 * ordinal tables. The base class drives the append hooks and formatGroup for each digit group.
 * These methods pick word forms from the boolean flags they receive and from the group index.
 * isOrdinal is false and the ordinal suffix is empty, so any ordinal forms come from the tables
 * and the special words here.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class CroatianNumberWords extends NumberWords
{
	@Override
	protected final void appendUnitOnly(StringBuilder sb, int digit, int originalDigit, boolean isLastPart, boolean endsWithZero, boolean prependOne, boolean isFinalSegment, ArrayList<Integer> contentHeader, int scaleIndex)
	{
		// isLastPart and scaleIndex fill leadingUnitWord's isFinalSegment and originalDigit slots,
		// so a nonzero scaleIndex with isLastPart set selects "jedna" or "dvije".
		appendSeparated(sb, leadingUnitWord(digit, isLastPart, scaleIndex), true, getSeparator());
	}

	@Override
	protected final void appendTensOnly(StringBuilder sb, int digit, int originalDigit, boolean isLastPart, boolean endsWithZero, boolean prependOne, boolean isFinalSegment, ArrayList<Integer> contentHeader, int scaleIndex)
	{
		// isFinalSegment fills tensWord's hasCompounds slot.
		appendPart(sb, tensWord(digit, isLastPart, isFinalSegment), true);
	}

	@Override
	protected final void appendCompound(StringBuilder sb, int index, int length, int otherDigit, boolean isLastPart, boolean endsWithZero, boolean hasCompounds, boolean isFinalSegment, ArrayList<Integer> contentHeader, int scaleIndex)
	{
		// index is the tens digit and length the unit digit. Both are joined by the separator into
		// one part; for example, index 2 and length 3 give tensWord(2) + separator + unitWord(3).
		appendSeparated(sb, tensWord(index, isLastPart, isFinalSegment) + getSeparator() + unitWord(length, isLastPart), true, getSeparator());
	}
	
	// Feminine forms of one and two are used when a scale word follows.
	private String leadingUnitWord(int digit, boolean isFinalSegment, int originalDigit)
	{
		String leadingWord = null;
		// The special forms apply only when the flag is set and originalDigit is nonzero. Other
		// digits, or a cleared flag, fall back to unitWord.
		if (isFinalSegment && originalDigit != 0)
		{
			switch (digit)
			{
			case 1:
				leadingWord = "jedna";
				break;
			case 2:
				leadingWord = "dvije";
				break;
			}
		}
		if (leadingWord == null)
		{
			leadingWord = unitWord(digit, isFinalSegment);
		}
		return leadingWord;
	}

	private String tensWord(int index, boolean isFinalSegment, boolean hasCompounds)
	{
		String tensWord;
		// Index 3, in a final segment without compounds, gets "tridest". Every other case goes to
		// the inherited two-argument tensWord, not back into this method.
		if (isFinalSegment && !hasCompounds && index == 3)
		{
			tensWord = "tridest";
		}
		else
		{
			tensWord = tensWord(index, isFinalSegment);
		}
		return tensWord;
	}

	@Override
	final void appendHundreds(StringBuilder sb, int digit, boolean isLastPart, boolean endsWithZero, boolean prependOne, boolean hasCompounds, boolean isFinalSegment, ArrayList<Integer> contentHeader, int scaleIndex)
	{
		// Digit 1 writes the hundred word alone. Only in that case is appendPart's flag true for
		// it.
		if (digit != 1)
		{
			appendPart(sb, hundredsWord(digit, isLastPart, endsWithZero), true);
		}
		appendPart(sb, hundredWord(isLastPart, endsWithZero), (digit == 1));
	}

	private String hundredsWord(int hundredIndex, boolean isFinalSegment, boolean endsWithZero)
	{
		// Always true, so a hundreds prefix always takes unitWord's final-segment form.
		boolean isOne = true;
		String word = null;
		// Digits 2 and 6 have their own prefixes, and digit 6 only when final or ending in zero.
		// All other digits, including a 6 that is not final and does not end in zero, use
		// unitWord.
		switch (hundredIndex)
		{
		case 2:
			word = "dvje";
			break;
		case 6:
			if (isFinalSegment || endsWithZero)
			{
				word = "\u0161e";
			}
			break;
		}
		if (word == null)
		{
			word = unitWord(hundredIndex, isOne);
		}
		return word;
	}

	private static String hundredWord(boolean isFinalSegment, boolean endsWithZero)
	{
		// "stoti" is chosen only when the group is neither final nor ending in zero.
		return (!isFinalSegment && !endsWithZero) ? "stoti" : "sto";
	}

	@Override
	protected final String getOrdinalSuffix()
	{
		return "";
	}

	@Override
	final boolean isOrdinal()
	{
		return false;
	}

	@Override
	protected final String getWordSeparator()
	{
		return " ";
	}

	@Override
	final String getConjunction()
	{
		return "i";
	}

	@Override
	final String getZeroWord(boolean isLastPart)
	{
		// The final part reads "nula"; any other position reads "nulti".
		return (isLastPart ? "nula" : "nulti");
	}

	@Override
	final String formatGroup(int thousandIndex, boolean isFinalSegment, int groupValue, ArrayList<Integer> groups)
	{
		String scaleWord;
		// The thousand word agrees with the group's deciding digit, lastDigit. For round hundreds
		// it is the hundreds digit; outside 10–19 it is the last digit; for 10–19 it is -1, which
		// takes the default form. For example, 21 gives 1 and "tisuću", 300 gives 3 and "tisuće",
		// 15 gives -1 and "tisuća", and 0 gives 0 and "tisuću".
		switch (thousandIndex)
		{
		case 1:
			// A non-final thousand group for which allZeros reports true at this index gets
			// "tisućiti" instead of an agreeing form.
			if (!isFinalSegment && allZeros(groups, thousandIndex))
			{
				scaleWord = "tisu\u0107iti";
			}
			else
			{
				int lastDigit = -1;
				int remainder = groupValue % 100;
				if (remainder == 0)
				{
					lastDigit = groupValue / 100;
				}
				else if (remainder < 10 || remainder >= 20)
				{
					lastDigit = groupValue % 10;
				}
				switch (lastDigit)
				{
				case 0:
				case 1:
					scaleWord = "tisu\u0107u";
					break;
				case 2:
				case 3:
				case 4:
					scaleWord = "tisu\u0107e";
					break;
				default:
					scaleWord = "tisu\u0107a";
					break;
				}
			}
			break;
		case 2:
			scaleWord = "milijun";
			break;
		case 3:
			scaleWord = "milijarda";
			break;
		default:
			// Only group indices 1 to 3 have scale words; larger indices throw.
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
		}
		return scaleWord;
	}

	@Override
	protected final String[] getOrdinalUnitWords()
	{
		return ordinalUnits;
	}

	@Override
	protected final String[] getUnitWords()
	{
		return cardinalUnits;
	}

	@Override
	protected final String[] getOrdinalTensWords()
	{
		return ordinalTens;
	}

	@Override
	protected final String[] getTensWords()
	{
		return cardinalTens;
	}

	/**
	 * Each unit table has 19 entries, for 1 through 19 in order. Each tens table has 8 entries,
	 * starting at twenty.
	 */
	private static String[] cardinalUnits = new String[]
	{
		"jedan", "dva", "tri", "\u010Detiri", "pet", "\u0161est", "sedam", "osam", "devet", "deset", "jedanaest", "dvanaest", "trinaest", "\u010Detrnaest", "petnaest", "\u0161esnaest", "sedamnaest", "osamnaest", "devetnaest"
	};

	private static String[] ordinalUnits = new String[]
	{
		"prvi", "drugi", "tre\u0107i", "\u010Detvrti", "peti", "\u0161esti", "sedmi", "osmi", "deveti", "deseti", "jedanaesti", "dvanaesti", "trinaesti", "\u010Detrnaesti", "petnaesti", "\u0161esnaesti", "sedamnaesti", "osamnaesti", "devetnaesti"
	};

	private static String[] cardinalTens = new String[]
	{
		"dvadeset", "trideset", "\u010Detrdeset", "pedeset", "\u0161ezdeset", "sedamdeset", "osamdeset", "devedeset"
	};

	private static String[] ordinalTens = new String[]
	{
		"dvadeseti", "trideseti", "\u010Detrdeseti", "pedeseti", "\u0161ezdeseti", "sedamdeseti", "osamdeseti", "devedeseti"
	};
}
