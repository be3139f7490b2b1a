/*
 * Holds a parsed import rule: the URL token and a list of media-type tokens that starts empty.
 */
package tika.words;

final class ImportRule extends CssRule {
	private Token url;
	private TokenList mediaTypes;

	ImportRule() {
		super(1);
		mediaTypes = new TokenList();
	}

	final TokenList getMediaTypes() {
		return mediaTypes;
	}

	final Token getUrl() {
		return url;
	}

	final void setUrl(Token value) {
		url = value;
	}
}
