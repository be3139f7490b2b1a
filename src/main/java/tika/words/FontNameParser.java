/*
 * Splits a lowercased string of letter words and numbers into a list of PathCommand runs and a
 * list of Point2 pairs. parseTokens walks the characters with a small state machine, ending words
 * through flushWord and numeric segments through flushSegment; both share the buffer, segmentCount
 * and the two stored relative-mode values. flushWord also back-fills the previous run's count from
 * the number of pairs gathered since that run began. The constructor then copies the runs into an
 * array and groups consecutive entries into pairs.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

final class FontNameParser
{
	FontNameParser(String srcName)
	{
		parseTokens(srcName.toLowerCase());
		runs = new PathCommand[runList.size()];
		for (int i = 0; i < runList.size(); i++)
		{
			runs[i] = runList.get(i);
		}
		// Entries are paired in order (0,1), (2,3) and so on; with five entries only two pairs are
		// made and the last entry is ignored.
		pairs = new Point2[entryList.size() / 2];
		for (int i = 0; i < entryList.size() / 2; i++)
		{
			pairs[i] = new Point2(entryList.get(2 * i), entryList.get(2 * i + 1));
		}
	}

	// state: 0 after ',', 1 inside a word, 2 after '@', 3 inside a number
	private void parseTokens(String srcName)
	{
		// Starting in the word state means a leading number first flushes an empty word as a run.
		int state = 1;
		for (int i = 0; i < srcName.length(); i++)
		{
			char c = srcName.charAt(i);
			if (!Character.isDigit(c) && (c != '-'))
			{
				if (Character.isLowerCase(c))
				{
					switch (state)
					{
						case 0:
							flushSegment();
							break;

						case 1:
							// A letter ends the current word only when the text gathered so far
							// already classifies, so with "rv" the "r" is flushed before "v" is
							// appended, while unclassified letters keep accumulating.
							if (isKnownName(buffer.toString()))
							{
								flushWord();
							}
							break;

						case 2:
						case 3:
							flushSegment();
							break;

						default:
							break;
					}
					state = 1;
					buffer.append(c);
				}
				else if (c == ',')
				{
					switch (state)
					{
						case 1:
							flushWord();
							break;

						default:
							break;
					}
					// flushSegment runs even right after flushWord or another comma, so an empty
					// segment still becomes a default entry and counts toward segmentCount; "1,,2"
					// gives entries 1, empty, 2.
					flushSegment();
					state = 0;
					continue;
				}
				else if (c == '@')
				{
					switch (state)
					{
						case 1:
							flushWord();
							break;

						case 2:
						case 3:
							flushSegment();
							break;

						default:
							break;
					}
					// The '@' stays in the buffer as the start of a new numeric segment;
					// parseFontEntry later strips it and sets the flag.
					state = 2;
					buffer.append(c);
				}
			}
			else
			{
				// Digits and '-' only append; they start a segment from the comma or word state
				// and otherwise extend the current one, so '-' does not split numbers.
				switch (state)
				{
					case 0:
						state = 3;
						break;

					case 1:
						flushWord();
						state = 3;
						break;

					default:
						break;
				}
				buffer.append(c);
			}
		}
		finishToken(state);
	}

	private void finishToken(int state)
	{
		// A pending number is flushed, then 'e' is placed in the buffer so the closing flushWord
		// records a final run after it; from the word state the pending word itself is flushed
		// instead.
		switch (state)
		{
			case 2:
			case 3:
				flushSegment();
				buffer.append('e');
				break;

			default:
				break;
		}
		flushWord();
	}

	private void flushWord()
	{
		// Before a new run starts, the previous run gets its count from the segments gathered
		// since it began: segmentCount / 2 pairs, e.g. 6 segments with 3 points per command give
		// 1.
		if (runList.size() > 0)
		{
			PathCommand entry = runList.get(runList.size() - 1);
			runList.set(runList.size() - 1, new PathCommand(
														 entry.getPathType(), scaleForRatio(entry, segmentCount / 2)));
		}
		String word = buffer.toString();
		buffer.setLength(0);
		PathCommand newEntry = new PathCommand(classify(word), 0);
		CollectionUtil.add(runList, newEntry);
		// Only the words in KINDS switch the following segments into relative mode.
		atPrefixed = isSimpleKind(word);
		segmentCount = 0;
	}

	private static int scaleForRatio(PathCommand entry, int ratio)
	{
		switch (entry.getPathType())
		{
			case 3:
				return 1;

			default:
				int pointCount = entry.pointsPerCommand();
				if (pointCount > 0)
					return ratio / pointCount;
				return 0;
		}
	}

	private static boolean isKnownName(String srcName)
	{
		return classify(srcName) != -1;
	}

	private static int classify(String srcName)
	{
		// Indexes 0 to 2 in KINDS map straight to 0 to 2; anything else goes to
		// EnumMappings.parseShortCode, whose -1 is what isKnownName treats as unknown.
		switch (KINDS.indexOf(srcName))
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;

			default:
				return EnumMappings.parseShortCode(srcName);
		}
	}

	private static boolean isSimpleKind(String srcName)
	{
		switch (KINDS.indexOf(srcName))
		{
			case 0:
			case 1:
			case 2:
				return true;

			default:
				return false;
		}
	}

	private void flushSegment()
	{
		String segment = buffer.toString();
		buffer.setLength(0);
		FlaggedValue2 entry = parseFontEntry(segment);
		// Even and odd positions since the last word are tracked separately. In relative mode the
		// stored value of the same parity is added, e.g. after absolute 10,20 a relative 5,5 gives
		// 15,25; the stored values are not updated in that mode.
		boolean flag = MathUtil.isEven(segmentCount);
		if (atPrefixed)
		{
			if (flag)
			{
				entry = new FlaggedValue2(entry.getValue() + eastAsiaValue);
			}
			else
			{
				entry = new FlaggedValue2(entry.getValue() + latinValue);
			}
		}
		else if (flag)
		{
			eastAsiaValue = entry.getValue();
		}
		else
		{
			latinValue = entry.getValue();
		}
		CollectionUtil.add(entryList, entry);
		segmentCount++;
	}

	static FlaggedValue2 parseFontEntry(String segment)
	{
		// Blank text yields a default FlaggedValue2; otherwise leading '@' characters are removed
		// and flagged, so "@12" gives 12 with the flag set.
		if (StringUtil.hasText(segment))
		{
			boolean atPrefixed = false;
			if (segment.startsWith("@"))
			{
				atPrefixed = true;
				segment = MessageFormatter.trimStart(segment, '@');
			}
			return new FlaggedValue2(NumberParser.parseInt(segment), atPrefixed);
		}
		else
		{
			return new FlaggedValue2();
		}
	}

	final PathCommand[] getRuns()
	{
		return runs;
	}

	final Point2[] getPairs()
	{
		return pairs;
	}

	private StringBuilder buffer = new StringBuilder();
	private ArrayList<PathCommand> runList = new ArrayList<PathCommand>();
	private ArrayList<FlaggedValue2> entryList = new ArrayList<FlaggedValue2>();
	private PathCommand[] runs;
	private Point2[] pairs;
	private int segmentCount, latinValue, eastAsiaValue;
	private boolean atPrefixed;
	private static final KeywordTable KINDS = new KeywordTable("r", "v", "t");

}
