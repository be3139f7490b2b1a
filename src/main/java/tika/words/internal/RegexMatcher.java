/*
 * Wraps one reusable Matcher. Each search method resets it to new input, may narrow it to a
 * region, records whether a match was found, and returns this for chaining. The accessors then
 * read the state left by the last search.
 */
package tika.words.internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher {
    RegexMatcher(Pattern pattern) {
        // found stays false until a search method runs.
        matcher = pattern.matcher(MessageFormatter.EMPTY_TEXT);
    }

    RegexMatcher(Pattern pattern, String input, int start) {
        matcher = pattern.matcher(input);

        matcher.region(start, input.length());

        this.found = matcher.find();
    }

    public final RegexMatcher find(String input) {
        matcher.reset(input);

        found = matcher.find();

        return this;
    }

    public final RegexMatcher findFrom(String input, int start) {
        // reset also clears any region left by an earlier call before the new region is set.
        matcher.reset(input);

        matcher.region(start, input.length());

        found = matcher.find();

        return this;
    }

    public final RegexMatcher findRegion(String input, int start, int length) {
        matcher.reset(input);

        // Matcher.region throws IndexOutOfBoundsException if start + length goes past the end of
        // the input.
        matcher.region(start, start + length);

        found = matcher.find();

        return this;
    }

    public final RegexMatcher matchPrefix(String input, int start) {
        matcher.reset(input);

        matcher.region(start, input.length());

        // lookingAt needs the match to begin exactly at start but not to reach the end; for
        // example, pattern a+ on "baa" from 1 matches "aa".
        found = matcher.lookingAt();

        return this;
    }

    /**
     * Replaces every match in the whole input, since Matcher.replaceAll resets the matcher itself.
     */
    public final String replaceAll(String input, String replacement) {
        find(input);

        return matcher.replaceAll(replacement);
    }

    public final MatchGroups getGroups() {
        if (groups == null) {
            groups = new MatchGroups(this);
        }

        return groups;
    }

    public final boolean isFound() {
        return found;
    }

    /**
     * Call only after a successful search, because Matcher.start throws IllegalStateException
     * otherwise.
     */
    public final int getIndex() {
        return matcher.start();
    }

    public final int getLength() {
        return found ? matcher.end() - matcher.start() : 0;
    }

    public final String getValue() {
        return found ? matcher.group() : "";
    }

    public final String replaceFirst(String replacement) {
        return found ? matcher.replaceFirst(replacement) : "";
    }

    @Override
    public final String toString() {
        return getValue();
    }

    private Matcher matcher;
    private boolean found;
    private MatchGroups groups;

    public final Matcher getMatcher() {
        return matcher;
    }

    public static Matcher matcherOf(RegexMatcher matcher) {
        if (matcher == null) {
            return null;
        }

        return matcher.matcher;
    }
}
