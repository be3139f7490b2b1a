/*
 * Wraps a java.util.regex.Pattern with instance helpers for searching, replacing and splitting.
 * The static helpers compile a fresh Pattern on every call, so using them repeatedly compiles the
 * same source again each time. RegexMatcher and Matcher2 receive the compiled pattern and the
 * text. No match state is kept here, so one RegexPattern can serve any number of searches.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A compiled regular expression. The options are java.util.regex.Pattern flags, so 66 is
 * CASE_INSENSITIVE | UNICODE_CASE and 8 is MULTILINE. Every search looks for the pattern anywhere
 * in the text; a pattern that must cover the whole text anchors itself with ^ and $.
 */
public final class RegexPattern
{
    public RegexPattern(String pattern)
    {
        this(pattern, 0);
    }

    public RegexPattern(String pattern, int options)
    {
        // Invalid syntax throws PatternSyntaxException, and unknown flag bits throw
        // IllegalArgumentException.
        this(Pattern.compile(pattern, options));
    }

    private RegexPattern(Pattern pattern)
    {
        this.pattern = pattern;
        // The options are read back from the compiled Pattern, so fromPattern reports the flags
        // the given pattern was compiled with.
        this.options = pattern.flags();
    }

    public static RegexPattern fromPattern(Pattern pattern)
    {
        return new RegexPattern(pattern);
    }

    public final int getOptions()
    {
        return options;
    }

    /**
     * The source of the pattern, as it was compiled.
     */
    @Override
    public String toString()
    {
        return pattern.pattern();
    }

    /**
     * Searches text from its start; the result tells whether and where the pattern was found.
     */
    public final RegexMatcher match(String text)
    {
        return new RegexMatcher(pattern, text, 0);
    }

    /**
     * Every match in text.
     */
    public final Matcher2 matchAll(String text)
    {
        return new Matcher2(pattern, text);
    }

    /**
     * Every match of the pattern in text.
     */
    public static Matcher2 match(String text, String pattern)
    {
        return new RegexPattern(pattern).matchAll(text);
    }

    /**
     * Searches text from start to its end.
     */
    public final RegexMatcher matchAt(String text, int start)
    {
        return new RegexMatcher(pattern, text, start);
    }

    /**
     * Whether the pattern occurs anywhere in text.
     */
    public final boolean isMatch(String text)
    {
        return pattern.matcher(text).find();
    }

    /**
     * Replaces every occurrence; $n in the replacement stands for group n.
     */
    public final String replace(String text, String replacement)
    {
        // Backslash and $ in the replacement are special; a $ that names a group the pattern lacks
        // throws.
        return pattern.matcher(text).replaceAll(replacement);
    }

    /**
     * The parts of text between the occurrences, trailing empty parts included.
     */
    public final String[] split(String text)
    {
        // A limit of -1 keeps trailing empty parts, so splitting a,b, on a comma gives a, b and an
        // empty string.
        return pattern.split(text, -1);
    }

    /**
     * Whether pattern occurs anywhere in text.
     */
    public static boolean containsPattern(String text, String pattern)
    {
        return Pattern.compile(pattern).matcher(text).find();
    }

    /**
     * Replaces every occurrence of pattern in text; $n in the replacement stands for group n.
     */
    public static String replaceAll(String text, String pattern, String replacement)
    {
        return Pattern.compile(pattern).matcher(text).replaceAll(replacement);
    }

    /**
     * Within every occurrence of pattern, replaces each occurrence of innerPattern. For example, a
     * comment pattern with a "not a line break" inner pattern blanks out comments but keeps their
     * line breaks.
     */
    public static String replace(String text, String pattern, String innerPattern, String replacement)
    {
        Pattern inner = Pattern.compile(innerPattern);
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find())
        {
            // Group references in the replacement are filled in here, within the outer match only.
            String replaced = inner.matcher(matcher.group()).replaceAll(replacement);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replaced));
        }
        // Text after the last match is added back; with no match the whole text comes back
        // unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Escapes the characters that have a meaning in a pattern, and white space, so the result
     * matches text literally. For example "a.b c" gives "a\.b\ c".
     */
    public static String escape(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                // Control characters become their escape sequences, so the result stays on one
                // line and still matches the same character.
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\\':
                case '*':
                case '+':
                case '?':
                case '|':
                case '{':
                case '}':
                case '[':
                case ']':
                case '(':
                case ')':
                case '^':
                case '$':
                case '.':
                case '#':
                // # and space matter only when the pattern uses the COMMENTS flag. Escaped, they
                // match themselves with or without it.
                case ' ':
                    sb.append('\\').append(c);
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    private final Pattern pattern;
    private final int options;
}
