/*
 * Builds hyphenation rules from dictionary lines and gives each character of a string a value for
 * the gap after it, where an odd value allows a break. The constructor reads options, a NOHYPHEN
 * list and patterns keyed by their letters with digits stripped; an optional NEXTLEVEL line splits
 * them into first-level values and second-level patterns. hyphenate either treats each letter run
 * as a word with fixed minimums or takes only the first word with the dictionary's minimums. Each
 * word is split at odd gaps from the first-level values, each part is matched against the
 * second-level patterns, and edges are then cleared by the minimums and no-hyphen characters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.HashMap;

import static com.drarorel.tika.asp.words.internal.NodeUtils.get;
import static com.drarorel.tika.asp.words.internal.NodeUtils.put;
import static com.drarorel.tika.asp.words.internal.MessageFormatter.format;
import static com.drarorel.tika.asp.words.internal.MessageFormatter.indexOfAny;
import static com.drarorel.tika.asp.words.internal.StringUtil.removeChars;
import static com.drarorel.tika.asp.words.internal.MessageFormatter.split;
import static com.drarorel.tika.asp.words.internal.MessageFormatter.trim;

final class Hyphenator
{
    Hyphenator(final String[] dictionaryLines, final Encodings encoding, final IWarningCallback callback)
    {
        boolean duplicateInsertionWarned = false;
        boolean hasNextLevelPatterns = false;
        StringBuilder buffer = new StringBuilder();
        for (String line : dictionaryLines)
        {
            // Each reference starts at the current value, so a line that is not that option leaves
            // the minimum unchanged when it is written back below.
            RefInt left = new RefInt(leftMin);
            RefInt right = new RefInt(rightMin);
            RefInt compoundLeft = new RefInt(compoundLeftMin);
            RefInt compoundRight = new RefInt(compoundRightMin);
            // A line is an option when it starts with '%' or '#' or with one of the four minimum
            // names; for a minimum name the rest of the line is parsed as its value.
            boolean isOption =
                line.startsWith("%") || line.startsWith("#") || parseHyphenMin(line, "LEFTHYPHENMIN", left)
                || parseHyphenMin(line, "RIGHTHYPHENMIN", right);
            isOption |= parseHyphenMin(line, "COMPOUNDLEFTHYPHENMIN", compoundLeft)
                || parseHyphenMin(line, "COMPOUNDRIGHTHYPHENMIN", compoundRight);
            leftMin = left.get();
            rightMin = right.get();
            compoundLeftMin = compoundLeft.get();
            compoundRightMin = compoundRight.get();
            if (isOption)
            {
                continue;
            }
            if (line.startsWith("NEXTLEVEL"))
            {
                // Only one NEXTLEVEL line is allowed; a second one throws
                // IllegalArgumentException.
                if (hasNextLevelPatterns)
                {
                    throw new IllegalArgumentException("Dictionary has an invalid format.");
                }
                // Patterns read so far become the first-level values, and later lines fill a new
                // second-level map.
                values = patterns;
                patterns = new HashMap<String, String>();
                hasNextLevelPatterns = true;
                continue;
            }
            if (line.startsWith("NOHYPHEN"))
            {
                // Takes a comma-separated list and keeps the first character of each trimmed
                // entry, replacing any earlier list.
                String[] noHyphenParts =
                    split(removeChars(line.substring("NOHYPHEN".length()), new String(new char[] {})), ',');
                noHyphenChars = new char[noHyphenParts.length];
                for (int i = 0, noHyphenPartsLength = noHyphenParts.length; i < noHyphenPartsLength; i++)
                {
                    noHyphenChars[i] = trim(noHyphenParts[i], new char[] {}).charAt(0);
                }
                continue;
            }
            // Lines containing '/' are skipped and never stored as patterns.
            if (line.contains("/"))
            {
                continue;
            }
            String key = stripDigits(line, buffer);
            // The first pattern for a letter key wins; later duplicates are dropped and the
            // warning is raised at most once per dictionary.
            if (patterns.containsKey(key))
            {
                if (!duplicateInsertionWarned && callback != null)
                {
                    callback.warning(new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.LAYOUT,
                                                "Hyphenation dictionary contains duplicate patterns. The "
                                                    + "only first found pattern will be used. Content can be wrapped differently."));
                    duplicateInsertionWarned = true;
                }
            }
            else
            {
                // Patterns are stored whole, digits included, under their digit-free key.
                put(patterns, key, line);
            }
        }

        if (!hasNextLevelPatterns)
        {
            // Without NEXTLEVEL the first level holds only built-in patterns allowing a break on
            // both sides of a hyphen and an apostrophe, plus en dash and right single quote under
            // the default encoding; these characters also replace any NOHYPHEN list.
            values = new HashMap<String, String>();
            // This runs before the fallback to two below, so an unset left minimum leaves the
            // compound left minimum at zero.
            if (compoundLeftMin == 0)
            {
                compoundLeftMin = leftMin > 0 ? leftMin : 0;
            }
            if (compoundRightMin == 0)
            {
                compoundRightMin = rightMin > 0 ? rightMin : 0;
            }
            boolean all = encoding.equals(Encodings.getDefault());
            noHyphenChars = all ? new char[] {'\'', '-', '\u2013', '\u2019'} : new char[] {'\'', '-'};
            put(values, "-", "1-1");
            put(values, "'", "1'1");
            if (all)
            {
                put(values, Character.toString('\u2013'), format("1{0}1", '\u2013'));
                put(values, Character.toString('\u2019'), format("1{0}1", '\u2019'));
            }
        }

        // Unset minimums fall back to two characters.
        if (leftMin == 0)
        {
            leftMin = 2;
        }
        if (rightMin == 0)
        {
            rightMin = 2;
        }

        // Hyphenating each word uses fixed minimums; a whole word takes the dictionary's minimums and
        // no-hyphen characters.
        wordRules = new HyphenRules(patterns, values, 2, 3, 2, 2, null);
        apostropheRules =
            new HyphenRules(patterns, values, leftMin, rightMin, compoundLeftMin, compoundRightMin, noHyphenChars);
    }

    private Hyphenator() {}

    /**
     * True only for the shared DEFAULT instance, built by the private constructor with no rules.
     */
    final boolean isEmpty()
    {
        return this == DEFAULT;
    }

    final Hyphens hyphenate(final String target, final boolean hyphenateEachWord, final boolean skipFullCaps)
    {
        return hyphenateEachWord ? hyphenateSegments(target, skipFullCaps) : hyphenateWord(target, skipFullCaps);
    }

    private Hyphens hyphenateWord(final String target, final boolean skipFullCaps)
    {
        // Only the first run of letters and apostrophes is hyphenated; start counts the characters
        // before it. Example: in "(don't)." start is 1 and the word "don't" fills indices 1 to 5.
        int[] indexArray = new int[target.length()];
        StringBuilder line = new StringBuilder(target.length());
        boolean valid = false;
        int start = 0;
        char c;
        for (int i = 0; i < target.length(); i++)
        {
            c = target.charAt(i);
            if (Character.isLetter(c) || c == '\'')
            {
                line.append(c);
                valid = true;
            }
            else if (valid)
            {
                break;
            }
            else
            {
                start++;
            }
        }
        addWordHyphens(line, apostropheRules, indexArray, start, skipFullCaps);
        return new Hyphens(target, indexArray);
    }

    private Hyphens hyphenateSegments(final String target, final boolean skipFullCaps)
    {
        StringBuilder line = new StringBuilder();
        int[] indexArray = new int[target.length()];
        int wordStart = 0;
        char c;
        for (int i = 0; i < target.length(); i++)
        {
            // Any non-letter, apostrophe included, ends a word, and the last character also
            // flushes the word so a trailing word is kept. Example: "ab-cd" hyphenates "ab" at 0
            // and "cd" at 3.
            boolean separator = !Character.isLetter(c = target.charAt(i));
            if (!separator)
            {
                if (line.length() == 0)
                {
                    wordStart = i;
                }
                line.append(c);
            }
            if (separator || i == target.length() - 1)
            {
                addWordHyphens(line, wordRules, indexArray, wordStart, skipFullCaps);
                line.setLength(0);
            }
        }
        return new Hyphens(target, indexArray);
    }

    private static void addWordHyphens(final StringBuilder word, final HyphenRules rules, final int[] hyphenPoints,
                                       final int index, final boolean skipFullCaps)
    {
        // Empty words come from consecutive separators and are ignored.
        if (word.length() == 0)
        {
            return;
        }
        boolean isLower = true;
        boolean isUpper = true;
        for (int i = 0; i < word.length(); i++)
        {
            isLower &= Character.isLowerCase(word.charAt(i));
            isUpper &= Character.isUpperCase(word.charAt(i));
        }
        // isUpper stays true only if every character is uppercase, so all-capital words are
        // skipped when asked.
        if (skipFullCaps && isUpper)
        {
            return;
        }
        String target = word.toString();
        // Other words are lowercased before matching, since pattern keys are compared exactly.
        if (!isLower)
        {
            target = target.toLowerCase();
        }
        Hyphens hy = computeHyphens(target, rules);
        int pos = index;
        // The word's gap values are copied into the shared array starting at the word's offset in
        // the full string.
        for (int h : hy.getHyphenPoints())
        {
            hyphenPoints[pos++] = h;
        }
    }

    private static Hyphens computeHyphens(final String word, final HyphenRules rules)
    {
        int[] hyphenPoints = hyphenateParts(word, rules, true, true);
        // Clears the first leftMin - 1 gaps and the last rightMin gaps. Example: a six-letter word
        // with left 2 and right 3 loses indices 0, 3, 4 and 5, leaving breaks only after the
        // second and third letters.
        for (int i = 0; i < rules.getLeftMin() - 1 && i < hyphenPoints.length; i++)
        {
            hyphenPoints[i] = 0;
        }
        int start = word.length() - rules.getRightMin();
        if (start <= 0)
        {
            start = 0;
        }
        for (int i = start; i < word.length(); i++)
        {
            hyphenPoints[i] = 0;
        }
        if (rules.getNoHyphenChars() != null)
        {
            for (char c : rules.getNoHyphenChars())
            {
                // Every occurrence of a no-hyphen character loses the gaps on both sides of it.
                int index = word.indexOf(c);
                while (index >= 0)
                {
                    hyphenPoints[index] = 0;
                    if (index > 0)
                    {
                        hyphenPoints[index - 1] = 0;
                    }
                    index = word.indexOf(c, index + 1);
                }
            }
        }
        return new Hyphens(word, hyphenPoints);
    }

    private static int[] matchPatterns(final String target, final HashMap<String, String> patterns)
    {
        // Dots around the word let patterns anchor at its start or end; hyphenPoints[k] holds the
        // gap after the word's character k.
        String modifiedTarget = format(".{0}.", target);
        int[] hyphenPoints = new int[target.length()];
        for (int i = 0; i < modifiedTarget.length() - 1; i++)
        {
            // At the first position the search starts at two characters, so the leading dot is
            // never looked up alone.
            int startLength = i == 0 ? 2 : 1;
            for (int j = startLength; j <= modifiedTarget.length() - i; j++)
            {
                String key = modifiedTarget.substring(i, i + j);
                if (patterns.containsKey(key))
                {
                    String value = get(patterns, key);
                    int index = modifiedTarget.indexOf(key, 0);
                    while (index != -1)
                    {
                        int itemIndex = indexOfAny(value, DIGITS, 0);
                        int offset = 0;
                        while (itemIndex != -1)
                        {
                            offset++;
                            // offset counts the digits seen so far, turning a digit's place in the
                            // value into a place in the dotted word. Example: for word "a-b", key
                            // "-" sits at 2 in ".a-b." with value "1-1"; the first digit gives
                            // 2+0-1=1 and sets hyphenPoints[0], the second gives 2+2-2=2 and sets
                            // hyphenPoints[1].
                            int valueIndex = index + itemIndex - offset;
                            if (valueIndex > 0)
                            {
                                int intValue = value.charAt(itemIndex) - '0';
                                // Each gap keeps the largest digit that any matching pattern gives
                                // it.
                                if (hyphenPoints[valueIndex - 1] < intValue)
                                {
                                    hyphenPoints[valueIndex - 1] = intValue;
                                }
                            }
                            else
                            {
                                itemIndex = 1;
                            }
                            itemIndex = indexOfAny(value, DIGITS, itemIndex + 1);
                        }
                        index = modifiedTarget.indexOf(key, index + 1);
                    }
                }
            }
        }
        return hyphenPoints;
    }

    private static int[] hyphenateParts(final String word, final HyphenRules rules, boolean appendLeftMin,
                                        final boolean appendRightMin)
    {
        int start = 0;
        boolean partFound = false;
        StringBuilder line = new StringBuilder();
        // Odd gaps from the first-level values split the word into parts, each hyphenated on its
        // own, and the odd gap at each split is kept. Example: "well-known" with "1-1" splits
        // after "well" and after "-"; "well" keeps its left edge free and gets the compound right
        // minimum, the single "-" is skipped, and "known" gets the compound left minimum.
        int[] hyphenPoints = matchPatterns(word, rules.getValues());

        for (int i = 0; i < hyphenPoints.length; i++)
        {
            line.append(word.charAt(i));
            if (hyphenPoints[i] % 2 == 1)
            {
                // An odd gap after the last character is not a split.
                if (i == hyphenPoints.length - 1)
                {
                    break;
                }
                String part = line.toString();
                if (part.length() > 1)
                {
                    boolean isFirstPart = appendLeftMin && start == 0;
                    int[] partHyphenPoints = hyphenateParts(part, rules, isFirstPart, false);
                    for (int j = start; j < i; j++)
                    {
                        hyphenPoints[j] = partHyphenPoints[j - start];
                    }
                }
                line.setLength(0);
                // Only the first part may keep its left edge free of the compound minimum.
                appendLeftMin = false;
                start = i + 1;
                partFound = true;
            }
        }

        if (!partFound)
        {
            // With no split, the second-level patterns are applied to the whole word.
            return hyphenateWhole(word, rules, appendLeftMin, appendRightMin);
        }
        String part = line.toString();
        if (part.length() > 1)
        {
            int[] partHyphenPoints = hyphenateParts(part, rules, false, appendRightMin);
            // Copying stops before the last gap, so the word's final gap keeps its first-level
            // value.
            for (int i = start; i < hyphenPoints.length - 1; i++)
            {
                hyphenPoints[i] = partHyphenPoints[i - start];
            }
        }
        return hyphenPoints;
    }

    private static int[] hyphenateWhole(final String word, final HyphenRules rules, final boolean appendLeftMin,
                                        final boolean appendRightMin)
    {
        // Compound minimums clear only the edges whose flags are false; free edges are limited
        // afterwards by computeHyphens with the plain minimums.
        int leftMin = rules.getCompoundLeftMin();
        int rightMin = rules.getCompoundRightMin();
        int[] hyphenPoints = matchPatterns(word, rules.getPatterns());
        if (!appendLeftMin)
        {
            for (int i = 0; i < leftMin - 1 && i < hyphenPoints.length; i++)
            {
                hyphenPoints[i] = 0;
            }
        }
        if (!appendRightMin)
        {
            int pos = word.length() - rightMin;
            if (pos <= 0)
            {
                pos = 0;
            }
            for (int i = pos; i < word.length(); i++)
            {
                hyphenPoints[i] = 0;
            }
        }
        return hyphenPoints;
    }

    private static boolean parseHyphenMin(final String line, final String optionName, final RefInt result)
    {
        if (line.startsWith(optionName))
        {
            String value = line.substring(optionName.length());
            result.set(IntParser.parseInt(value));
            return true;
        }
        return false;
    }

    private static String stripDigits(final String line, final StringBuilder buffer)
    {
        // Reuses the caller's buffer; for example "a1b2c" becomes "abc".
        buffer.setLength(0);
        char c;
        for (int i = 0; i < line.length(); i++)
        {
            if ((c = line.charAt(i)) < '0' || c > '9')
            {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Holds the pattern maps, minimums and no-hyphen characters for one hyphenation mode; a null
     * no-hyphen list excludes no characters.
     */
    static final class HyphenRules
    {
        HyphenRules(final HashMap<String, String> patterns, final HashMap<String, String> values, final int leftMin,
                    final int rightMin, final int compoundLeftMin, final int compoundRightMin,
                    final char[] noHyphenChars)
        {
            this.patterns = patterns;
            this.values = values;
            this.leftMin = leftMin;
            this.rightMin = rightMin;
            this.compoundLeftMin = compoundLeftMin;
            this.compoundRightMin = compoundRightMin;
            this.noHyphenChars = noHyphenChars;
        }

        final HashMap<String, String> getValues()
        {
            return values;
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

        final char[] getNoHyphenChars()
        {
            return noHyphenChars;
        }

        private HashMap<String, String> patterns;
        private HashMap<String, String> values;
        private int leftMin;
        private int rightMin;
        private int compoundLeftMin;
        private int compoundRightMin;
        private char[] noHyphenChars;
    }

    private static char[] DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * Second-level patterns, or all patterns when the dictionary has no NEXTLEVEL line, keyed by
     * the pattern without digits.
     */
    private HashMap<String, String> patterns = new HashMap<String, String>();
    /**
     * First-level patterns, used to split words into parts.
     */
    private HashMap<String, String> values;
    private char[] noHyphenChars;
    private int leftMin;
    private int rightMin;
    private int compoundLeftMin;
    private int compoundRightMin;

    private HyphenRules wordRules;
    private HyphenRules apostropheRules;

    /**
     * Shared empty instance; isEmpty recognises it by identity.
     */
    static Hyphenator DEFAULT = new Hyphenator();
}
