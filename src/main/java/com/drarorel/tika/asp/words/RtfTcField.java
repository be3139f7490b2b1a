/*
 * Collects the \tcl and \tcf properties of an element and writes them as switches after the TC
 * field code; other properties and values go to the base handler. The level defaults to 1 and is
 * written only when it differs, so \tcl3 adds " \l 3". The \f switch takes its character from the
 * control word's number, or from the first character of the next value token when the word has no
 * number.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class RtfTcField extends FieldResultHandler {

	// Fields
	private boolean emitLineBreak;
	private int level;
	private Object fieldChar;
	private boolean nextIsChar;

	// Constructor
	RtfTcField(RtfReaderState state, boolean flag) {
		super(state);
		level = 1;
		emitLineBreak = flag;
	}

	// Methods
	@Override
	final void beginElement(RtfToken token) throws Exception {
		if (this.getCurrentKey().getType() == 130)
			this.beginField();

		// Quote escaping covers exactly the span of the element; endElement turns it off only
		// after the base handler has finished.
		readerState.escapeQuotes = true;
		super.beginElement(token);
	}

	@Override
	final void endElement() throws Exception {
		if (this.getCurrentKey().getType() == 130)
			this.endField();

		super.endElement();
		readerState.escapeQuotes = false;
	}

	@Override
	protected final void writeFieldBody() throws Exception {
		// This inserts the literal two characters backslash and n.
		if (emitLineBreak)
			this.getContentSink().insertText("\\n");

		if (level != 1)
			this.getContentSink().insertText(
					MessageFormatter.format(" \\l {0}", level));

		if (fieldChar != null)
			this.getContentSink().insertText(
					MessageFormatter.format(" \\f {0}", (Character) fieldChar));
	}

	@Override
	final void handleProperty(RtfToken token) throws Exception {
		// Any property clears a pending \tcf request, so its character must come from the very
		// next value token.
		nextIsChar = false;
		switch (KEYWORDS.indexOf(token.getName())) {
		case 0:
			level = token.readParam();
			break;

		case 1:
			// getParam is the count of parameter characters, not the value: \tcf67 has two, so
			// fieldChar becomes 'C', code 67.
			if (token.getParam() > 0)
				fieldChar = (char) token.readParam();
			else
				nextIsChar = true;
			break;

		default:
			super.handleProperty(token);
			break;
		}
	}

	@Override
	final void handleValue(RtfToken token) throws Exception {
		if (nextIsChar) {
			if (token.getTextLength() > 0)
				fieldChar = token.getText().charAt(0);
			nextIsChar = false;

		} else {
			super.handleValue(token);
		}
	}

	@Override
	protected final String fieldCode() {
		return " TC  ";
	}

	// Static Field
	private static final KeywordTable KEYWORDS = new KeywordTable("\\tcl",
			"\\tcf");
}
