/*
 * Collects every match up front in the constructor by starting a new RegexMatcher after the end of
 * the last match; after that the list is only read.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Every match of a pattern in a text, left to right and not overlapping. An empty match moves the
 * next search on by one char.
 */
public final class Matcher2 implements Iterable<RegexMatcher>
{
    private final List<RegexMatcher> matches = new ArrayList<>();

    Matcher2(Pattern pattern, String text)
    {
        int start = 0;
        // Using <= lets an empty match at the very end of the text be found. A match at 3 of
        // length 2 moves start to 5, and an empty match at 3 moves it to 4, so the loop always
        // advances.
        while (start <= text.length())
        {
            RegexMatcher match = new RegexMatcher(pattern, text, start);
            if (!match.isFound())
                break;
            matches.add(match);
            int end = match.getIndex() + match.getLength();
            start = match.getLength() > 0 ? end : end + 1;
        }
    }

    public final int getCount()
    {
        return matches.size();
    }

    public final RegexMatcher getMatch(int index)
    {
        return matches.get(index);
    }

    @Override
    public final Iterator<RegexMatcher> iterator()
    {
        return matches.iterator();
    }
}
