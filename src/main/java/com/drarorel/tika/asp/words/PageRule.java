/*
 * Created with rule code 4 and three empty collections that CssParser.parsePageRule fills: the
 * selectors read before the block, the declarations from type-0 tokens in the block, and the style
 * rules parsed from type-1 tokens.
 */
package com.drarorel.tika.asp.words;

final class PageRule extends CssRule {
    final MediaQueryListCollection getSelectors() {
        return this.selectors;
    }

    final RuleList getDeclarations() {
        return this.declarations;
    }

    final StyleRuleList getRules() {
        return this.rules;
    }

    PageRule() {
        super(4);
        this.selectors = new MediaQueryListCollection();
        this.declarations = new RuleList();
        this.rules = new StyleRuleList();
    }

    private MediaQueryListCollection selectors;
    private RuleList declarations;
    private StyleRuleList rules;
}
