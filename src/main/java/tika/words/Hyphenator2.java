/*
 * Parses hyphenation dictionary lines into pattern tables and computes, for a word, one weight per
 * character, where an odd value allows a break after that character. The constructor fills the
 * main patterns, optional special cases, minimum lengths and hyphen characters, then freezes them
 * into two HyphenationConfig objects: wordConfig with the dictionary's minimums and segmentConfig
 * with fixed ones. hyphenate chooses one: the plain path handles the first run of letters, the
 * compound path each letter run. Both end in computePoints, which splits on special-case matches
 * and then applies the main patterns to each piece.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.TextEncoding;
import gti.cn.tika.words.ref.RefInt;

import java.util.HashMap;

final class Hyphenator2
{
	Hyphenator2(String[] lines, TextEncoding encoding, IWarningCallback warnings)
	{
		boolean hasDuplicates = false;
		StringBuilder sb = new StringBuilder();
		boolean nextLevelFound = false;
		for (String line : lines)
		{
			// Each line gets fresh holders seeded with the current values, so a line matching no
			// key leaves the minimums unchanged; parseMinimum writes through a holder only when
			// the line starts with that key.
			RefInt left = new RefInt(leftMin);
			RefInt right = new RefInt(rightMin);
			RefInt leftCompound = new RefInt(compoundLeftMin);
			RefInt rightCompound = new RefInt(compoundRightMin);
			// Comment lines and minimum settings are consumed here; the short-circuit stops at the
			// first test that matches.
			boolean isDirective = line.startsWith("%") ||
				line.startsWith("#") ||
				parseMinimum(line, "LEFTHYPHENMIN", left) ||
				parseMinimum(line, "RIGHTHYPHENMIN", right) ||
				parseMinimum(line, "COMPOUNDLEFTHYPHENMIN", leftCompound) ||
				parseMinimum(line, "COMPOUNDRIGHTHYPHENMIN", rightCompound);
			leftMin = left.get();
			rightMin = right.get();
			compoundLeftMin = leftCompound.get();
			compoundRightMin = rightCompound.get();
			if (isDirective)
				continue;
			else if (line.startsWith("NEXTLEVEL"))
			{
				if (nextLevelFound)
					throw new IllegalArgumentException("Dictionary has an invalid format.");
				// Everything read before NEXTLEVEL becomes the special-case table and later lines
				// fill a new main table; a second NEXTLEVEL is rejected.
				specialCases = patterns;
				patterns = new HashMap<String, String>();
				nextLevelFound = true;
				continue;
			}
			else if (line.startsWith("NOHYPHEN"))
			{
				// Takes the text after the eight-letter keyword, splits it on commas and keeps the
				// first character of each item as a hyphen character.
				String[] nohyphen = MessageFormatter.split(MessageFormatter.trimChars(line.substring(8), new char[] {}), ',');
				hyphenChars = new char[nohyphen.length];
				for (int i = 0; i < nohyphen.length; i++)
					hyphenChars[i] = MessageFormatter.trimStartChars(nohyphen[i], new char[] {}).charAt(0);
				continue;
			}
			else if (line.contains("/"))
				// Lines containing '/' are skipped.
				continue;
			// Patterns are keyed by their letters alone, so "a1b" and "ab2" both map to "ab"; the
			// stored value keeps the digits.
			String pattern = stripDigits(line, sb);
			// We have to prevent duplicates.
			if (patterns.containsKey(pattern))
			{
				// One warning is raised however many duplicates occur.
				if (!hasDuplicates && warnings != null)
				{
					warnings.warning(NodeUtils.createWarning(
						"Hyphenation dictionary contains duplicate patterns. The only first found pattern will be used. Content can be wrapped differently.", null));
					hasDuplicates = true;
				}
			}
			else
				CollectionUtil.put(patterns, pattern, line);
		}
		if (!nextLevelFound)
		{
			// Without NEXTLEVEL the special-case table is built here, and hyphenChars is set even
			// if NOHYPHEN was read. The compound minimums inherit the word minimums before the
			// default of 2 is applied below, so a dictionary without LEFTHYPHENMIN leaves the
			// compound left minimum at 0.
			specialCases = new HashMap<String, String>();
			
			if (compoundLeftMin == 0)
				compoundLeftMin = leftMin > 0 ? leftMin : 0;
			if (compoundRightMin == 0)
				compoundRightMin = rightMin > 0 ? rightMin : 0;
			boolean utf8 = encoding.equals(TextEncoding.utf8());
			hyphenChars = utf8 ? new char[4] : new char[2];
			hyphenChars[0] = '\'';
			hyphenChars[1] = '-';
			// "1-1" marks an odd weight on both sides of a hyphen. For "well-known", points[3] and
			// points[4] become 1, so computeSegmentPoints splits off "well", skips the
			// one-character "-" and handles "known" separately.
			CollectionUtil.put(specialCases, "-", "1-1");
			CollectionUtil.put(specialCases, "'", "1'1");
			if (utf8)
			{
				hyphenChars[2] = '\u2013';
				hyphenChars[3] = '\u2019';
				CollectionUtil.put(specialCases, Character.toString('\u2013'), MessageFormatter.format("1{0}1", '\u2013'));
				CollectionUtil.put(specialCases, Character.toString('\u2019'), MessageFormatter.format("1{0}1", '\u2019'));
			}
		}	
		if (leftMin == 0)
			leftMin = 2;
		if (rightMin == 0)
			rightMin = 2;
		HyphenationConfig full = new HyphenationConfig(patterns, specialCases, leftMin, rightMin, compoundLeftMin, compoundRightMin, hyphenChars);

		// The compound path uses fixed minimums and no hyphen characters, so computePoints does
		// not clear points around hyphens there.
		segmentConfig = new HyphenationConfig(patterns, specialCases, 2, 3, 2, 2, null);

		wordConfig = full;
	}

	/**
	 * Built by the no-argument constructor, so its configs stay null; isDefault compares against
	 * it by identity.
	 */
	static Hyphenator2 defaultInstance = new Hyphenator2();
	
	final boolean isDefault()
	{
		if (this == defaultInstance)
			return true;
		return false;
	}

	private Hyphenator2() { }
	
	final HyphenationPoints hyphenate(String word, boolean compound, boolean reduceHyphens)
	{
		if (compound)
			return hyphenateSegments(word, reduceHyphens);
		return hyphenateWord(word, reduceHyphens);
	}
	
	private HyphenationPoints hyphenateWord(String word, boolean skipUpper)
	{
		// Characters before the first letter or apostrophe advance index, so the points land at
		// the word's offset; the scan stops at the first other character after the run. For
		// "(don't)", index is 1 and the points for "don't" fill positions 1 to 5.
		int[] points = new int[word.length()];
		int index = 0;
		boolean foundStart = false;
		StringBuilder builder = new StringBuilder(word.length());
		for (int i = 0; i < word.length(); i++)
		{
			char ch = word.charAt(i);
			if (Character.isLetter(ch) || ch == '\'')
			{
				builder.append(ch);
				foundStart = true;
				continue;
				
			}
			else if (foundStart)
				break;
			index++;
		}
		applyWordPoints(builder, wordConfig, points, index, skipUpper);
		return new HyphenationPoints(word, points);
	}
	
	private HyphenationPoints hyphenateSegments(String word, boolean skipUpper)
	{
		// Each maximal run of letters is hyphenated on its own at the offset where it starts; an
		// apostrophe ends a run here, unlike in hyphenateWord.
		StringBuilder builder = new StringBuilder();
		int index = 0;
		int[] points = new int[word.length()];
		for (int i = 0; i < word.length(); i++)
		{
			boolean letters = true;
			char ch = word.charAt(i);
			if (letters = Character.isLetter(ch))
			{
				if (builder.length() == 0)
					index = i;
				builder.append(ch);
			}
			// The last character also flushes the builder, so a run that reaches the end of the
			// word is still processed.
			if (!letters || i == word.length() - 1)
			{
				applyWordPoints(builder, segmentConfig, points, index, skipUpper);
				builder.setLength(0);
			}
		}
		return new HyphenationPoints(word, points);
	}

	private static void applyWordPoints(StringBuilder builder, HyphenationConfig config, int[] points, int index, boolean skipUpper)
	{
		if (builder.length() == 0)
			return;
		// Mixed-case runs are lowercased before matching; with skipUpper set, an all-uppercase run
		// keeps zero points.
		boolean isLower = true;
		boolean isUpper = true;
		for (int i = 0; i < builder.length(); i++)
		{
			isLower = isLower && Character.isLowerCase(builder.charAt(i));
			isUpper = isUpper && Character.isUpperCase(builder.charAt(i));
		}
		if (skipUpper && isUpper)
			return;
		String word = builder.toString();
		if (!isLower)
			word = word.toLowerCase();
		HyphenationPoints computed = computePoints(word, config);
		for (int p : computed.getPoints())
			points[index++] = p;
	}
	
	private static HyphenationPoints computePoints(String word, HyphenationConfig config)
	{
		int[] points = computeSegmentPoints(word, config, true, true);
		// Word-level minimums: with leftMin 2 and rightMin 3, a 7-letter word keeps only points 1
		// to 3, which are breaks after its 2nd, 3rd or 4th letter.
		for (int i = 0; i < config.getLeftMin() - 1 && i < points.length; i++)
			points[i] = 0;
		int start = word.length() - config.getRightMin();
		if (start < 0)
			start = 0;
		for (int i = start; i < word.length(); i++)
			points[i] = 0;
		if (config.getHyphenChars() != null)
		{
			// No break point at or right before a hyphen character.
			for (char ch : config.getHyphenChars())
			{
				for (int i = word.indexOf(ch); i >= 0; i = word.indexOf(ch, i + 1))
				{
					points[i] = 0;
					if (i > 0)
						points[i - 1] = 0;
				}
			}
		}
		return new HyphenationPoints(word, points);
	}

	private static  int[] matchPatterns(String word, HashMap<String, String> patterns)
	{
		// The word is wrapped in dots so anchored patterns can match its ends. Every substring is
		// looked up, and each digit of a matching pattern raises, keeping the maximum, the weight
		// of its gap, stored at the index of the character before it. For ".xab." and pattern
		// "a1b", effects[1] becomes 1, a break after "a".
		String w = MessageFormatter.format(".{0}.", word);
		int[] effects = new int[word.length()];
		for (int ki = 0; ki < w.length() - 1; ki++)
		{
			// special case for anchored patterns
			for (int k = ki == 0 ? 2 : 1; k <= w.length() - ki; k++)
			{
				String pattern = w.substring(ki, ki + k);
				if (!patterns.containsKey(pattern))
					continue;
				String pString = CollectionUtil.get(patterns, pattern);
				for (int i = w.indexOf(pattern, 0); i != -1; i = w.indexOf(pattern, i + 1))
				{
					int j = MessageFormatter.indexOfAny(pString, digits, 0);
					int count = 0;
					while (j != -1)
					{
						count++;
						int pointPos = i + j - count;
						if (pointPos > 0)
						{
							int k1 = pString.charAt(j) - '0';
							if (effects[pointPos - 1] < k1)
								effects[pointPos - 1] = k1;
						}
						else
							j = 1;
						j = MessageFormatter.indexOfAny(pString, digits, j + 1);
					}
				}
			}
		}
		return effects;
	}

	private static char[] digits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	private static int[] computeSegmentPoints(String word, HyphenationConfig config, boolean skipStart, boolean skipEnd)
	{
		int start = 0;
		boolean wordJoinFound = false;
		StringBuilder builder = new StringBuilder();
		// Special cases are matched first; each odd weight marks a join, and the text up to it is
		// processed recursively as its own segment, with skipStart kept only for the first. With
		// no join, the word goes straight to the main patterns.
		int[] points = matchPatterns(word, config.getSpecialCases());
		for (int i = 0; i < points.length; i++)
		{
			builder.append(word.charAt(i));
			if (points[i] % 2 == 1)
			{
				// A join on the last character is ignored; the text collected so far is then
				// handled after the loop.
				if (i == points.length - 1)
					break;
				String segment = builder.toString();
				if (segment.length() > 1)
				{
					int[] segmentPoints = computeSegmentPoints(segment, config, skipStart && start == 0, false);
					for (int k = start; k < i; k++)
						points[k] = segmentPoints[k - start];
				}
				builder.setLength(0);
				skipStart = false;
				start = i + 1;
				wordJoinFound = true;
			}
		}
		if (!wordJoinFound)
			return computeWordPoints(word, config, skipStart, skipEnd);
		else
		{
			String segment = builder.toString();
			if (segment.length() > 1)
			{
				int[] segmentPoints = computeSegmentPoints(segment, config, false, skipEnd);
				// The last slot keeps its matched value, and each join position keeps its
				// special-case weight, since only positions before a join are overwritten.
				for (int i = start; i < points.length - 1; i++)
					points[i] = segmentPoints[i - start];
			}
		}
		return points;
	}

	private static int[] computeWordPoints(String word, HyphenationConfig config, boolean skipStart, boolean skipEnd)
	{
		// Segment edges use the compound minimums; the outer word edges are skipped because
		// computePoints applies the word minimums there.
		int leftMin = config.getCompoundLeftMin();
		int rightMin = config.getCompoundRightMin();
		int[] points = matchPatterns(word, config.getPatterns());
		if (!skipStart)
		{
			for (int i = 0; i < leftMin - 1 && i < points.length; i++)
				points[i] = 0;
		}
		if (!skipEnd)
		{
			int start = word.length() - rightMin;
			if (start < 0)
				start = 0;
			for (int i = start; i < word.length(); i++)
				points[i] = 0;
		}
		return points;
	}

	private static boolean parseMinimum(String line, String key, RefInt num)
	{
		if (line.startsWith(key))
		{
			// The text after the key is parsed by NumberParser.parseInt.
			num.set(NumberParser.parseInt(line.substring(key.length())));
			return true;
		}
		return false;
	}
	
	private static String stripDigits(String word, StringBuilder builder)
	{
		// Drops the digits 0 to 9 to get the lookup key, e.g. ".ab3c" becomes ".abc"; the caller's
		// builder is reused across lines.
		builder.setLength(0);
		char c;
		for (int i = 0; i < word.length(); i++)
		{
			if ((c = word.charAt(i)) < '0' || c > '9')
				builder.append(c);
		}
		return builder.toString();
	}

	private HashMap<String, String> patterns = new HashMap<String, String>();
	private HashMap<String, String> specialCases;
	private char[] hyphenChars;
	private int leftMin;
	private int rightMin;
	private int compoundLeftMin;
	private int compoundRightMin;
	
	/**
	 * Bundles one pattern set with its limits and hyphen characters; both configs built in the
	 * constructor share the same two maps.
	 */
	static final class HyphenationConfig
	{
		HyphenationConfig(HashMap<String, String> patterns, HashMap<String, String> specialCases, int leftMin, int rightMin,
			int compoundLeftMin, int compoundRightMin, char[] hyphenChars)
		{
			this.patterns = patterns;
			this.specialCases = specialCases;
			this.leftMin = leftMin;
			this.rightMin = rightMin;
			this.compoundLeftMin = compoundLeftMin;
			this.compoundRightMin = compoundRightMin;
			this.hyphenChars = hyphenChars;
		}

		final HashMap<String, String> getSpecialCases()
		{
			return specialCases;
		}
		
		final HashMap<String, String> getPatterns()
		{
			return patterns;
		}

		final int getLeftMin()
		{
			return leftMin;
		}

		final int getRightMin()
		{
			return rightMin;
		}

		final int getCompoundLeftMin()
		{
			return compoundLeftMin;
		}

		final int getCompoundRightMin()
		{
			return compoundRightMin;
		}
		
		final char[] getHyphenChars()
		{
			return hyphenChars;
		}

		private HashMap<String, String> specialCases;
		private HashMap<String, String> patterns;
		private int leftMin;
		private int rightMin;
		private int compoundLeftMin;
		private int compoundRightMin;
		private char[] hyphenChars;
	}
	
	private HyphenationConfig segmentConfig;
	private HyphenationConfig wordConfig;
}
