/*
 * Reads the groups of its RegexMatcher's current match on demand, so each result follows that
 * matcher's latest search.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.regex.Matcher;

public final class MatchGroups
{
    MatchGroups(RegexMatcher regex)
    {
        this.regex = regex;
    }

    public final MatchGroup getGroup(int index)
    {
        String value = null;
        int start = 0;

        if (regex.isFound() && index >= 0 && index < getCount())
        {
            Matcher matcher = regex.getMatcher();

            value = matcher.group(index);
            start = matcher.start(index);
        }

        // An out-of-range index, no match, or a group that did not take part, such as group 1 of
        // (a)|(b) on b, all give MatchGroup.EMPTY.
        return value == null ? MatchGroup.EMPTY : new MatchGroup(value, start, true);
    }

    public final int getCount()
    {
        return !regex.isFound() ? 1 : regex.getMatcher().groupCount() + 1;
    }

    private RegexMatcher regex;
}
