/*
 * Holds one regex capture group's text, its start offset in the input, and whether it matched.
 */
package tika.words.internal;

public final class MatchGroup {
    public MatchGroup(String value, int index, boolean matched) {
        this.value = value;
        this.index = index;
        this.matched = matched;
    }

    public final boolean isMatched() {
        return matched;
    }

    public final String getValue() {
        return value;
    }

    public final int getIndex() {
        return index;
    }

    public final int getLength() {
        return value.length();
    }

    /**
     * Returned for groups that are out of range or did not take part in the match: empty text,
     * offset 0, unmatched.
     */
    static MatchGroup EMPTY = new MatchGroup("", 0, false);

    private boolean matched;
    private String value;
    private int index;
}
