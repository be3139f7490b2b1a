/*
 * Holds a parsed media rule: its media-type tokens and the rule sets nested in its block, both
 * lists starting empty.
 */
package tika.words;

final class MediaRule extends CssRule {
	private StyleRuleList ruleSets;
	private TokenList mediaTypes;

	MediaRule() {
		super(3);
		ruleSets = new StyleRuleList();
		mediaTypes = new TokenList();
	}

	final StyleRuleList getRuleSets() {
		return ruleSets;
	}

	final TokenList getMediaTypes() {
		return mediaTypes;
	}
}
