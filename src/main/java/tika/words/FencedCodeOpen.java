/*
 * Counts fenced code blocks line by line, with inFence carrying state between calls. An opening
 * line starts a fence, and the count rises once that fence is closed by a fence-only line or the
 * input ends while it is open, including an opener on the last line.
 */
package tika.words;

import tika.words.internal.RegexPattern;

final class FencedCodeOpen extends CountedMatcher {
    @Override
    protected final boolean matches(LineReader2 reader) throws Exception {
        if (inFence) {
            if (closePattern.isMatch(reader.getLine()) || reader.isEndOfInput()) {
                setCount(getCount() + 1);
                inFence = false;
                return true;
            }
        } else {
            inFence = openPattern.isMatch(reader.getLine());
            if (inFence) {
                if (reader.isEndOfInput()) {
                    setCount(getCount() + 1);
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected final int getWeightFactor() {
        return 2;
    }

    @Override
    protected final int getType() {
        return 1;
    }

    /**
     * Both patterns allow up to three leading spaces and an optional quote marker; the opener
     * needs three or more backticks or tildes, and the closer must be only such a run.
     */
    private RegexPattern openPattern = new RegexPattern("(^\\s{0,3}(>\\s{0,4})?(([`]{3,}(?!`))|[~]{3,}))", 0);
    private RegexPattern closePattern = new RegexPattern("(^\\s{0,3}(>\\s{0,4})?([`]{3,}|[~]{3,})$)", 0);
    private boolean inFence;

}
