/*
 * Maps a control run's type code to a small kind number, and passes the run to the visitor's
 * control callback unless marks are suppressed for it.
 */
package tika.words;

final class ControlRun extends TextRun5 {

	ControlRun(Cursor span) throws Exception {
		super(span);
	}

	final int getKindCode() throws Exception {
		int typeCode = getProps().getTypeCode();

		// Code 21857 becomes 21537 when the parent of the document settings has no flag set, so it
		// yields 3 instead of 5; unlisted codes also yield 3.
		if (typeCode == 21857) {
			if (!cursor.getDocumentSettings().getParentNode().isFlagSet()) {
				typeCode = 21537;
			}
		}
		switch (typeCode) {
		case 10528:
		case 21788:
			return 1;

		case 21513:
		case 21514:
			return 0;

		case 21536:
		case 21537:
			return 3;

		case 21577:
		case 21586:
		case 21595:
			return 4;

		case 21639:
			return 10;

		case 21779:
			return 2;

		case 21857:
			return 5;

		case 21858:
			return 6;

		case 21859:
			return 8;

		case 21860:
			return 7;

		case 21861:
			return 9;

		default:
			return 3;
		}
	}

	final boolean isProtected() {
		return ((BoundaryEntity) getProps()).isProtected();
	}

	@Override
	final void accept(ElementVisitor2 visitor) throws Exception {
		SpanEntity span = (SpanEntity) cursor;
		// Runs with code 21577 whose line box suppresses marks return without visiting.
		if (21577 == span.getTypeCode()
				&& ((BorderBox) span.getContainer()).isMarkSuppressed()) {
			return;
		}
		visitor.visitControl(this);
	}
}
