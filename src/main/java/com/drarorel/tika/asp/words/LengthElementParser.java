package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.RegexMatcher;

/**
 * Turns a dimension match into a length token.
 */
final class LengthElementParser extends AnchoredPatternMatcher {

    LengthElementParser() {
        super(4, CssRegexPatterns.dimensionPattern);
    }

    @Override
    protected final Token createResult(RegexMatcher match) {
        String lowPriority = 
            match.getGroups().getGroup(CssRegexPatterns.lowPriority).getValue();
                
        // A number that does not parse yields no token at all.
        double value = IntParser.parseDouble(lowPriority);
        if (Double.isNaN(value)) {
            return null;
        }
        
        String highPriority = match.getGroups().getGroup(CssRegexPatterns.highPriority).getValue();
        String units = CssEscaper.unescape(highPriority, false);
        // The original match text is kept, but the token's text is the number followed by the
        // normalized unit.
        return new LengthContentNode(match.getValue(),  lowPriority + units, value, units);
    }
}
