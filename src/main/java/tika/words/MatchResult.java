/*
 * Holds the outcome of one match: the matched and other declaration sets, a weight and an
 * importance flag. Values are set only in the constructor and read back afterward.
 */
package tika.words;

final class MatchResult {

	MatchResult(CssDeclarations others, CssDeclarations matches, double specificity, boolean matchIsImportant) {
		this.otherRules = others;
		this.matchedRules = matches;
		this.weight = specificity;
		this.important = matchIsImportant;
	}

	final CssDeclarations getMatchedRules() {
		return this.matchedRules;
	}

	final CssDeclarations getOtherRules() {
		return this.otherRules;
	}

	final double getWeight() {
		return this.weight;
	}

	final boolean isImportant() {
		return this.important;
	}

	private CssDeclarations matchedRules;
	private CssDeclarations otherRules;
	private boolean important;
	private double weight;
}
