/*
 * Turns a regex match for a CSS percentage into a ParsedPercent token, or into null when the
 * number cannot be read.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.RegexMatcher;

final class PercentParser extends AnchoredPatternMatcher
{
    PercentParser()
    {
        super(3, CssRegexPatterns.percentPattern);
    }

    @Override
    protected final Token createResult(final RegexMatcher match)
    {
        // Every percent sign is stripped before parsing, but the token keeps the matched text,
        // sign included.
        final double value = IntParser.tryParseDouble(match.getValue().replace("%", ""));
        if (!Double.isNaN(value))
            return new ParsedPercent(match.getValue(), value);
        else
            return null;
    }
}
