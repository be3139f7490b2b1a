/*
 * Named shape for a word field that adds a label, a hint and a maximum length to the rectangle, id
 * and background colour passed to NamedShape.
 */
package tika.words.internal;

public final class WordInfo extends NamedShape {

	private String label;
	private String hint;
	private int maxLength;

	public WordInfo(String id, Rect rect, String label, String hint, ColorValue backgroundColor, int maxLength) {
		super(rect, id, backgroundColor, ColorValue.BLACK_KEY);
		this.label = label;
		this.hint = hint;
		this.maxLength = maxLength;
	}

	public final String getLabel() {
		return this.label;
	}

	public final String getHint() {
		return this.hint;
	}

	public final int getMaxLength() {
		return this.maxLength;
	}

	/**
	 * Passes itself to the visitor so that the WordInfo overload of visit is chosen.
	 */
	@Override
	public final void accept(ImageField visitor) throws Exception {
		visitor.visit(this);
	}
}
