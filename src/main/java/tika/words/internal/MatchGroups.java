/*
 * Exposes the capture groups of a RegexMatcher. It reads the live Matcher on every call, so
 * results follow the matcher's latest search.
 */
package tika.words.internal;

import java.util.regex.Matcher;

public final class MatchGroups {
    MatchGroups(RegexMatcher match) {
        this.match = match;
    }

    public final MatchGroup getGroup(int index) {
        String value = null;
        int mgIndex = 0;

        // An out-of-range index, a failed search, or a group that did not take part (Matcher.group
        // returns null) all yield MatchGroup.EMPTY.
        if (match.isFound() && index >= 0 && index < getCount()) {
            Matcher matcher = match.getMatcher();

            value = matcher.group(index);
            mgIndex = matcher.start(index);
        }

        if (value == null) {
            return MatchGroup.EMPTY;
        }

        return new MatchGroup(value, mgIndex, true);
    }

    public final int getCount() {
        if (!match.isFound()) {
            return 1;
        }

        return match.getMatcher().groupCount() + 1;
    }

    private RegexMatcher match;
}
