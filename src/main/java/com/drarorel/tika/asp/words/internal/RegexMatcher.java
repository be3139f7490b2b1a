/*
 * Wraps one reusable Matcher. Each search call resets it to new text, narrows the region, runs the
 * search and stores whether it found a match, and the accessors then read that stored result.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher
{
    RegexMatcher(Pattern p)
    {
        // Starts with found false, so a search call must run before the accessors mean anything.
        matcher = p.matcher(MessageFormatter.EMPTY);
    }

    RegexMatcher(Pattern p, String text, int start)
    {
        matcher = p.matcher(text);
        matcher.region(start, text.length());
        found = matcher.find();
    }

    public final RegexMatcher find(String text)
    {
        matcher.reset(text);
        found = matcher.find();

        return this;
    }

    public final RegexMatcher findFrom(String text, int start)
    {
        matcher.reset(text);
        matcher.region(start, text.length());

        found = matcher.find();

        return this;
    }

    public final RegexMatcher findRegion(String text, int start, int length)
    {
        matcher.reset(text);
        // Matcher.region throws IndexOutOfBoundsException when start plus length passes the end of
        // the text.
        matcher.region(start, start + length);

        found = matcher.find();

        return this;
    }

    public final RegexMatcher lookingAtFrom(String text, int start)
    {
        matcher.reset(text);
        matcher.region(start, text.length());

        // The match is anchored at start but need not cover the region: \d+ on ab12 from 2 finds
        // 12, with index 2 and length 2.
        found = matcher.lookingAt();

        return this;
    }

    public final String replaceAll(String text, String replaceText)
    {
        find(text);
        // Matcher.replaceAll resets the matcher again and works on the whole text, while found
        // keeps the answer from the preceding find.
        return matcher.replaceAll(replaceText);
    }

    public final MatchGroups getGroups()
    {
        if (groups == null)
            groups = new MatchGroups(this);

        return groups;
    }

    public final boolean isFound()
    {
        return found;
    }

    public final int getIndex()
    {
        // Unguarded: Matcher.start throws IllegalStateException unless the last search found a
        // match.
        return matcher.start();
    }

    public final int getLength()
    {
        return found ? matcher.end() - matcher.start() : 0;
    }

    public final String getValue()
    {
        return found ? matcher.group() : "";
    }

    public final String replaceFirst(String replaceText)
    {
        return found ? matcher.replaceFirst(replaceText) : "";
    }

    @Override
    public final String toString()
    {
        return getValue();
    }

    public final Matcher getMatcher()
    {
        return matcher;
    }

    public static Matcher matcherOf(RegexMatcher e)
    {
        return e == null ? null : e.matcher;
    }

    private Matcher matcher;
    private boolean found;
    private MatchGroups groups;
}
