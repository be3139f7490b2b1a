/*
 * Holds a parsed page rule: its selectors, the declaration rules read directly inside its block,
 * and any nested rule sets, each collection created empty at construction.
 */
package tika.words;

final class PageRule extends CssRule {
	private MediaQueryCollection selectors = new MediaQueryCollection();
	private RuleList styleRules;
	private StyleRuleList ruleSets;

	PageRule() {
		super(4);
		styleRules = new RuleList();
		ruleSets = new StyleRuleList();
	}

	final MediaQueryCollection getSelectors() {
		return selectors;
	}

	final RuleList getStyleRules() {
		return styleRules;
	}

	final StyleRuleList getRuleSets() {
		return ruleSets;
	}
}
