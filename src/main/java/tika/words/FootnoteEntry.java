/*
 * Holds a footnote or endnote together with its bracketed label, element id and back-link href,
 * queued for output after the main text.
 */
package tika.words;

final class FootnoteEntry {

	private String label;

	private String id;

	private String href;

	private Footnote footnote;

	FootnoteEntry(String label, String id, String href, Footnote footnote) {
		this.label = label;
		this.id = id;
		this.href = href;
		this.footnote = footnote;
	}

	final String getLabel() {
		return this.label;
	}

	final String getId() {
		return this.id;
	}

	final String getHref() {
		return this.href;
	}

	final Footnote getFootnote() {
		return this.footnote;
	}
}
