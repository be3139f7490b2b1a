/*
 * Matches a fixed-layout timestamp in a char range: a date block at the start, 'T' at offset 10,
 * then hh:mm:ss from offset 11 with an optional fraction and time zone. parse stores the array and
 * the end limit in fields that every helper reads. matchTime carries a RefInt cursor from
 * parseTime into matchZone, which succeeds only when the cursor lands exactly on the limit. Parsed
 * values go to the public fields, and a later parse on the same instance overwrites only the parts
 * it finds.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.ref.RefInt;

final class Iso8601Parser
{
	public int hour;
	public int minute;
	public int second;
	public int fraction;
	public int zoneHour;
	public int zoneMinute;
	public int zoneKind;
	private char[] text;
	private int limit;
	private static int[] powersOfTen;
	private static int monthOffset;
	private static int dashOffset;
	private static int dayDashOffset;
	private static int dayOffset;
	private static int timeOffset;
	private static int timeStart;
	private static int colonOffset;
	private static int minuteOffset;
	private static int secondColonOffset;
	private static int secondOffset;
	private static int fractionOffset;
	private static int zoneDigitsOffset;
	private static int zoneSignLength;
	
	static
	{
		// The scale is picked at index 7 minus the digit count; with one to six fraction digits,
		// only entries 1 to 6 are ever read.
		Iso8601Parser.powersOfTen = new int[] { -1, 10, 100, 1000, 10000, 100000, 1000000 };
		Iso8601Parser.monthOffset = 4;
		Iso8601Parser.dashOffset = 5;
		Iso8601Parser.dayDashOffset = 7;
		Iso8601Parser.dayOffset = 8;
		Iso8601Parser.timeOffset = 10;
		Iso8601Parser.timeStart = 11;
		// These offsets are relative to the start of the time part: hour at 0, colons at 2 and 5,
		// minute at 3, second at 6, and the optional '.' at 8.
		Iso8601Parser.colonOffset = 2;
		Iso8601Parser.minuteOffset = 3;
		Iso8601Parser.secondColonOffset = 5;
		Iso8601Parser.secondOffset = 6;
		Iso8601Parser.fractionOffset = 8;
		// In the zone, the hour digits follow a one-character sign, and three characters (the sign
		// plus two digits) are consumed.
		Iso8601Parser.zoneDigitsOffset = 1;
		Iso8601Parser.zoneSignLength = 3;
	}
	public final boolean parse(final char[] text, final int startIndex, final int length)
	{
		this.text = text;
		// limit is one past the last character, and every helper checks it before indexing text.
		this.limit = startIndex + length;
		return this.matchDate(startIndex) && this.matchChar(Iso8601Parser.timeOffset + startIndex, 'T') && this.matchTime(Iso8601Parser.timeStart + startIndex);
	}
	private boolean matchDate(int index)
	{
		final RefInt refInt = new RefInt(0);
		new RefInt(0);
		new RefInt(0);
		this.parseFourDigits(index, refInt);
		return false;
	}
	private boolean matchTime(int index)
	{
		final RefInt refInt = new RefInt(index);
		return this.parseTime(refInt) && this.matchZone(refInt.get());
	}
	private boolean parseTime(final RefInt refInt)
	{
		int failed = 0;
		final RefInt refInt2 = new RefInt(this.hour);
		final RefInt refInt3 = new RefInt(this.minute);
		final RefInt refInt4 = new RefInt(this.second);
		// The hour may be 24 only as 24:00:00, and minutes and seconds must be below 60, so
		// 23:59:59 passes and 24:00:01 fails.
		failed |= (this.parseTwoDigits(refInt.get(), refInt2) && refInt2.get() <= 24 && this.matchChar(refInt.get() + Iso8601Parser.colonOffset, ':') && this.parseTwoDigits(refInt.get() + Iso8601Parser.minuteOffset, refInt3) && refInt3.get() < 60 && this.matchChar(refInt.get() + Iso8601Parser.secondColonOffset, ':') && this.parseTwoDigits(refInt.get() + Iso8601Parser.secondOffset, refInt4) && refInt4.get() < 60 && (refInt2.get() != 24 || (refInt3.get() == 0 && refInt4.get() == 0)) ? 0 : 1);
		this.hour = refInt2.get();
		this.minute = refInt3.get();
		this.second = refInt4.get();
		if (failed != 0)
		{
			return false;
		}
		refInt.set(refInt.get() + Iso8601Parser.fractionOffset);
		if (this.matchChar(refInt.get(), '.'))
		{
			// fraction is scaled to seven digits
			this.fraction = 0;
			int digitCount = 0;
			// The cursor is advanced before each test, so it ends on the first non-digit, on the
			// limit, or just past the seventh digit.
			while (refInt.set(refInt.get() + 1) < this.limit && digitCount < 7)
			{
				final int digit = this.text[refInt.get()] - 48;
				if (digit < 0 || digit > 9)
				{
					break;
				}
				this.fraction = this.fraction * 10 + digit;
				++digitCount;
			}
			if (digitCount < 7)
			{
				if (digitCount == 0)
				{
					return false;
				}
				// Short fractions are scaled to seven digits: ".5" gives 5 * 10^6 = 5000000, and
				// ".123" gives 1230000.
				this.fraction *= Iso8601Parser.powersOfTen[7 - digitCount];
			}
			if (this.hour == 24 && this.fraction != 0)
			{
				return false;
			}
		}
		return true;
	}
	private boolean matchZone(int index)
	{
		if (index < this.limit)
		{
			final char c;
			parsedOffset:
			{
				if ((c = this.text[index]) == 'Z')
				{
					;
				}
				else
				{
					if (c != 'z')
					{
						final RefInt refInt = new RefInt(this.zoneHour);
						// Two hour digits after the sign must fit before the limit. Then '+' sets
						// zoneKind 3 and '-' sets 2, and either one skips three characters, while
						// any other character leaves the cursor where it was.
						final int hasHour = (index + 2 < this.limit && this.parseTwoDigits(index + Iso8601Parser.zoneDigitsOffset, refInt) && this.zoneHour <= 99) ? 1 : 0;
						this.zoneHour = refInt.get();
						if (hasHour != 0)
						{
							switch (c)
							{
								case 43:
								{
									this.zoneKind = 3;
									index += Iso8601Parser.zoneSignLength;
									break;
								}
								case 45:
								{
									this.zoneKind = 2;
									index += Iso8601Parser.zoneSignLength;
									break;
								}
							}
						}
						// Minutes may follow with or without a colon: "+05:30" consumes six
						// characters and "+0530" consumes five.
						if (index < this.limit)
						{
							if (this.matchChar(index, ':'))
							{
								++index;
								final RefInt refInt2 = new RefInt(this.zoneMinute);
								final int hasMinute = (index + 1 < this.limit && this.parseTwoDigits(index, refInt2) && this.zoneMinute <= 99) ? 1 : 0;
								this.zoneMinute = refInt2.get();
								if (hasMinute != 0)
								{
									index += 2;
								}
							}
							else
							{
								final RefInt refInt3 = new RefInt(this.zoneMinute);
								final int hasMinute = (index + 1 < this.limit && this.parseTwoDigits(index, refInt3) && this.zoneMinute <= 99) ? 1 : 0;
								this.zoneMinute = refInt3.get();
								if (hasMinute != 0)
								{
									index += 2;
								}
							}
						}
						break parsedOffset;
					}
				}
				// 'Z' or 'z' sets zoneKind 1 and consumes that one character.
				this.zoneKind = 1;
				++index;
			}
		}
		return index == this.limit;
	}
	private boolean parseFourDigits(final int index, final RefInt refInt)
	{
		if (index + 3 < this.limit)
		{
			final int digit1 = this.text[index] - 48;
			final int digit2 = this.text[index + 1] - 48;
			final int digit3 = this.text[index + 2] - 48;
			final int digit4 = this.text[index + 3] - 48;
			if (digit1 >= 0 && digit1 < 10 && digit2 >= 0 && digit2 < 10 && digit3 >= 0 && digit3 < 10 && digit4 >= 0 && digit4 < 10)
			{
				// Digits are found by subtracting 48 from '0' to '9'; "2024" accumulates as
				// ((2*10+0)*10+2)*10+4 = 2024.
				refInt.set(((digit1 * 10 + digit2) * 10 + digit3) * 10 + digit4);
				return true;
			}
		}
		// A non-digit, or a block that runs past the limit, sets the result to 0 and returns
		// false.
		refInt.set(0);
		return false;
	}
	private boolean parseTwoDigits(final int index, final RefInt refInt)
	{
		if (index + 1 < this.limit)
		{
			final int digit1 = this.text[index] - 48;
			final int digit2 = this.text[index + 1] - 48;
			if (digit1 >= 0 && digit1 < 10 && digit2 >= 0 && digit2 < 10)
			{
				refInt.set(digit1 * 10 + digit2);
				return true;
			}
		}
		refInt.set(0);
		return false;
	}
	private boolean matchChar(final int index, final char c)
	{
		return index < this.limit && this.text[index] == c;
	}
}
