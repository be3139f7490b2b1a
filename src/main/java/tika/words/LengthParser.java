/*
 * Turns text matched by the dimension pattern into a UnitValue token. It parses group one as the
 * number and normalizes group four through NodeUtils.extractUnit. The token keeps the raw match
 * along with rebuilt text made of the number string and the normalized unit.
 */
package tika.words;

import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;

final class LengthParser extends AnchoredPatternRule {
    LengthParser() {
        super(4, CssPatterns.dimensionPattern);
    }

    @Override
    protected final Token createToken(RegexMatcher matcher) {
        String numberString = matcher.getGroups().getGroup(CssPatterns.groupOne).getValue();
        double number = NumberParser.parseOrNaN(numberString);
        // Returning null rejects the match, so no token is built with a NaN number.
        if (Double.isNaN(number)) {
            return null;
        }
        else {
            String unit = matcher.getGroups().getGroup(CssPatterns.groupFour).getValue();
            unit = NodeUtils.extractUnit(unit, false);
            return new UnitValue(matcher.getValue(), numberString + unit, number, unit);
        }
    }
}
