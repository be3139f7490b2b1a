/*
 * Rule of type 3 that matches the CSS percent pattern and turns each match into a ParsedPercent
 * token.
 */
package tika.words;

import tika.words.internal.NumberParser;
import tika.words.internal.RegexMatcher;

final class PercentParser extends AnchoredPatternRule
{
    PercentParser()
    {
        super(3, CssPatterns.percentPattern);
    }

    /**
     * Removes every % before parsing, so "12.5%" yields 12.5 while the token keeps "12.5%" as its
     * text. A NaN parse result produces no token, and null is returned.
     */
    @Override
    protected final Token createToken(RegexMatcher matcher)
    {
    	Token newToken = null;
    	
        String value = matcher.getValue();
        value = value.replace("%", "");
        double parsedValue;
        if (!Double.isNaN(parsedValue = NumberParser.parseDouble(value)))
        	newToken = new ParsedPercent(matcher.getValue(), parsedValue);
        return newToken;
    }
}
