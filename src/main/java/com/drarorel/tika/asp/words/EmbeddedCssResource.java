/*
 * Stylesheet target that stores the CSS as a text/css part named styles.css in the part list. Its
 * URI is that same relative name, so the link and the stored part match.
 */
package com.drarorel.tika.asp.words;

final class EmbeddedCssResource extends CssResource {
	EmbeddedCssResource(PartList partList) {
		resourceSink = partList;
	}

	@Override
	final String getUri() {
		return "styles.css";
	}

	@Override
	protected final void writeCss(String css) throws Exception {
		final var charset = new com.drarorel.tika.asp.words.internal.DefaultCharsetWrapper(false);
		resourceSink.addPart(new StringStreamSource(charset, "text/css", "styles.css", css));
		return;
	}

	private PartList resourceSink;
}
