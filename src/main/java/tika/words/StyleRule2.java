/*
 * Holds one parsed declaration: its leading token, the collected value tokens and whether an
 * importance token appeared, all fixed at construction.
 */
package tika.words;

final class StyleRule2 {
	private Token selector;
	private TokenList declarations;
	private boolean important;

	StyleRule2(Token selector, TokenList declarations, boolean important) {
		this.selector = selector;
		this.declarations = declarations;
		this.important = important;
	}

	final boolean isImportant() {
		return important;
	}

	final Token getSelector() {
		return selector;
	}

	final TokenList getDeclarations() {
		return declarations;
	}
}
