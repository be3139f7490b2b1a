/*
 * Structured field run that goes to the visitor's structured callback and reports the cursor's
 * satisfied state as locked.
 */
package tika.words;

final class FieldRun2 extends TextRun5 {

	public FieldRun2(Cursor span) throws Exception {
		super(span);
	}

	@Override
	final void accept(ElementVisitor2 visitor) throws Exception {
		visitor.visitStructured(this);
	}

	final boolean isLocked() throws Exception {
		return ((BaseFieldNode) cursor).isSatisfied();
	}
}
