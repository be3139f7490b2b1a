/*
 * Style record that is marked as styled when built and carries one matrix through a getter and
 * setter pair.
 */
package tika.words;

/**
 * An internal class for retaining style information.
 */
class FormattedElement2 extends StyleRecord
{
	FormattedElement2(tika.words.internal.Rect note, tika.words.internal.Glyph2 note2)
	{
		super(note, note2);
		this.styleSet = true;
	}

	final tika.words.internal.Matrix getStyleSet()
	{
		return matrix;
	}
	private tika.words.internal.Matrix matrix;

	final void setStyleSet(tika.words.internal.Matrix value)
	{
		this.matrix = value;
	}
}
