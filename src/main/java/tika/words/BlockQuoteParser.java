/*
 * Counts block-quote openings: a line counts only when its run of '>' markers is deeper than on
 * the previous quote line, and each counted line weighs double.
 */
package tika.words;

import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;

final class BlockQuoteParser extends CountedMatcher {
    /**
     * Returns -1 when the text has no '>', otherwise the length of the unbroken run of '>'
     * starting at the first one, so "  >> a" gives 2.
     */
    static int countQuoteMarkers(String markdown) {
        int pos = markdown.indexOf('>');
        if (pos == -1)
            return -1;

        int count = 0;
        for (char ch; pos + count < markdown.length() && (ch = markdown.charAt(pos + count)) == '>';)
            ++count;

        return count;
    }

    @Override
    protected final boolean matches(LineReader2 reader) {
        // Pending content resets the depth, so a marker found right after it counts as deeper.
        if (reader.hasContent())
            quoteDepth = -1;

        RegexMatcher matcher = blockQuotePattern.match(reader.getLine());
        if (matcher.isFound()) {
            int oldLevel = quoteDepth;

            // get the block quote level at this line
            quoteDepth = countQuoteMarkers(matcher.getValue());
            if (quoteDepth > oldLevel) {
                setCount(getCount() + 1);
                return true;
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
        return 7;
    }

    private RegexPattern blockQuotePattern = new RegexPattern("^[ ]{0,3}>", 0);
    private int quoteDepth;
}
