/*
 * Plain text run that only routes itself to the visitor's text-run callback.
 */
package tika.words;

final class PlainRun extends TextRun5 {
	PlainRun(Cursor span) throws Exception {
		super(span);
	}

	@Override
	final void accept(ElementVisitor2 visitor) throws Exception {
		visitor.visitTextRun(this);
	}
}
