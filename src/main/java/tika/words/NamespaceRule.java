/*
 * Holds a parsed namespace rule as an optional prefix token and a URI token, both null until their
 * setters run.
 */
package tika.words;

final class NamespaceRule extends CssRule {
	private Token prefix;
	private Token uri;

	public NamespaceRule() {
		super(2);
	}

	final Token getPrefix() {
		return prefix;
	}

	final void setPrefix(Token value) {
		value.getKind();
		prefix = value;
	}

	final Token getUri() {
		return uri;
	}

	final void setUri(Token value) {
		if (value.getKind() != 5) {
			value.getKind();
		}
		uri = value;
	}
}
