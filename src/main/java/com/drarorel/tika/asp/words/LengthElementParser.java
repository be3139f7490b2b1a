/*
 * Turns a regex match of a CSS dimension into a LengthContentNode, taking the number and the unit
 * from two groups of the match.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.RegexMatcher;

final class LengthElementParser extends AnchoredPatternMatcher {

    LengthElementParser() {
        super(4, CssRegexPatterns.dimensionPattern);
    }

    @Override
    protected final Token createResult(RegexMatcher match) {
        // Group 1 (highPriority) holds the number and group 4 (lowPriority) the unit, as the
        // comment on CssRegexPatterns.dimensionPattern tells.
        String number = 
            match.getGroups().getGroup(CssRegexPatterns.highPriority).getValue();
                
        double value = IntParser.parseDouble(number);
        // When the number parses to NaN, null is returned and no token is produced for this match.
        if (Double.isNaN(value)) {
            return null;
        }
        
        String unit = match.getGroups().getGroup(CssRegexPatterns.lowPriority).getValue();
        // The unit is unescaped before use, so the node's text and unit hold the unescaped form
        // while the token keeps the raw match.
        String units = CssEscaper.unescape(unit, false);
        return new LengthContentNode(match.getValue(),  number + units, value, units);
    }
}
