/*
 * Recognises and builds list labels written as a positive integer followed by a closing
 * parenthesis.
 */
package tika.words;

import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;

/**
 * Numbered list format with a closing parenthesis, such as "1)".
 */
final class NumberedParenFormat extends ListNumberingFormat {

    NumberedParenFormat() {
        super(false, false, 0);
    }

    @Override
    final boolean isValidLabel(String label) {
        return "1".equals(label);
    }

    @Override
    final String normalizeLabel(String label) {
        // For example "4" becomes "5"; a parse result of Integer.MIN_VALUE gives an empty string.
        int value = NumberParser.parseInt(label);
        return value == Integer.MIN_VALUE ? "" : Integer.toString(value + 1);
    }

    /**
     * A leading nonzero digit is required, so "0)" and "07)" do not match.
     */
    private RegexPattern pattern = new RegexPattern("^[1-9]\\d*\\)", 0);

    @Override
    final NumberingMatch matchLabel(String label) {
        RegexMatcher m = pattern.matcher(label);
        if (!m.isFound())
            return null;
        // Drops the trailing parenthesis, so "12)" gives the key "12".
        String key = m.getValue().substring(0, m.getValue().length() - 1);
        return new NumberingMatch(new String[]{
                key
        }, m.getValue());
    }

    @Override
    final String formatNumber(int number) {
        // The number argument is ignored.
        return "\0)";
    }
}
