/*
 * Mutable holder that pairs one paragraph with one numbering entity; both fields stay null until
 * their setters run.
 */
package tika.words;

final class ParagraphContext {
	private Paragraph paragraph;
	private ParagraphEntity numbering;

	Paragraph getParagraph() {
		return this.paragraph;
	}

	void setParagraph(Paragraph value) {
		this.paragraph = value;
	}

	ParagraphEntity getNumbering() {
		return this.numbering;
	}

	void setNumbering(ParagraphEntity value) {
		this.numbering = value;
	}
}
