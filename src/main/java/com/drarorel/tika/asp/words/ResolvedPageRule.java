/*
 * Pairs a page selector list with a property set and renders the pair as the text of a CSS @page
 * rule.
 */
package com.drarorel.tika.asp.words;

final class ResolvedPageRule {
    private MatchList selector;
    private PropertySet declaration;
    /**
     * Holds the selector and declarations as passed in; neither is copied.
     */
    ResolvedPageRule(MatchList selector, PropertySet declaration) {
        this.selector = selector;
        this.declaration = declaration;
    }

    final MatchList getSelector()
    {
        return this.selector;
    }
    final PropertySet getDeclaration()
    {
        return this.declaration;
    }

    /**
     * The selector's joined texts fill the first slot, and the rule body comes from the result of
     * applyRules, not from the stored declaration itself.
     */
    final String toCssString()
    {
        return com.drarorel.tika.asp.words.internal.MessageFormatter.format(
                "@page {0} {{ {1} }}", this.selector.joinTexts(), this.declaration.applyRules().toCssText());
    }
}
