/*
 * Parses a declaration block string with the stored CssParser and has the RuleFactory build a
 * PropertySet from the resulting rules; both collaborators come from the constructor.
 */
package com.drarorel.tika.asp.words;

final class StyleLookup {
    
    StyleLookup(CssParser styleSheet, RuleFactory styleSource) {
        this.styleSheet = styleSheet;
        this.styleSource = styleSource;
    }

    private CssParser styleSheet;
    private RuleFactory styleSource;

    final PropertySet lookupStyle(String text) {
        RuleList rules = 
            styleSheet.parseDeclarationBlock(text);

        return styleSource.buildStyle(rules);
    }
}
