/*
 * Counts lines matching a thematic break, meaning at most three leading spaces, then three or more
 * of one of '-', '*' or '_' with up to two spaces between them. Lines whose current flags contain
 * 3 are never counted.
 */
package tika.words;

import tika.words.internal.RegexPattern;

final class HorizontalRuleParser extends CountedMatcher {
    @Override
    protected final boolean matches(LineReader2 lineReader) {
        if (lineReader.getCurrentFlags().contains(3)) return false;
        if (thematicBreakPattern.isMatch(lineReader.getLine())) {
            this.setCount(this.getCount() + 1);
            return true;
        }
        return false;
    }

    private RegexPattern thematicBreakPattern = new RegexPattern("^[ ]{0,3}([-*_])(?>[ ]{0,2}\\1){2,}[ ]*$", 8);

    @Override
    protected final int getWeightFactor() {
        return 2;
    }

    @Override
    protected final int getType() {
        return 6;
    }
}
