/*
 * A list-numbering pattern for labels written as digits followed by a closing parenthesis, such as
 * "3)".
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;

final class ParenDigitListFormat extends ListPattern {
    ParenDigitListFormat() {
        super(false, false, 0);
    }

    @Override
    final boolean matches(String text) {
        // Only the exact text "1" counts as a match.
        return "1".equals(text);
    }

    @Override
    final String extractText(String text) {
        int num;
        // MIN_VALUE marks unparsable text, which yields an empty string. Otherwise the next number
        // is returned, so "3" gives "4".
        if ((num = IntParser.parse(text)) == Integer.MIN_VALUE) {
            return "";
        }
        return Integer.toString(num + 1);
    }

    @Override
    final ListMatch matchLabel(String text) {
        RegexMatcher match;
        // The pattern needs a nonzero first digit at the very start: "12) x" matches "12)", while
        // "0)" and "a1)" return null.
        if (!(match = numberPattern.match(text)).isFound()) {
            return null;
        }
        // Drops the trailing ')' to keep only the digits.
        String num = match.getValue().substring(0,
                0 + (match.getValue().length() - 1));
        return new ListMatch(new String[] {num}, match.getValue());
    }

    @Override
    final String formatNumber(int num) {
        // The argument is ignored, so every number gets the same template string.
        return "\0)";
    }

    private RegexPattern numberPattern = new RegexPattern("^[1-9]\\d*\\)", 0);
}
