/*
 * Merges each run of consecutive text tokens from the symbol reader into one text token held in
 * fieldToken. The state field drives the merge: 0 means nothing is buffered, 1 means text is being
 * gathered, and 2 means the merged text has been handed out. In state 2, the non-text token that
 * ended the run waits in pendingToken until the next readNext call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

final class RtfFieldReader extends RtfSymbolReader {

	// Fields
	private int state;
	private RtfToken fieldToken;
	private RtfToken pendingToken;
	private RtfToken currentToken;

	// Constructors
	RtfFieldReader(InputSource input) {
		super(input);

		fieldToken = new RtfToken();
	}

	// Methods
	@Override
	final void readNext() throws Exception {
		switch (state) {
		case 0:
		case 1:
			this.readField();
			break;

		case 2:
			// The pending token is the base reader's reused token object, so it stays intact only
			// because it is returned here before super.readNext runs again.
			currentToken = pendingToken;
			pendingToken = null;
			state = 0;
			break;

		default:
			throw new IllegalStateException("Unknown state.");
		}
	}

	private void readField() throws Exception {
		while (true) {
			super.readNext();
			currentToken = super.getToken();

			switch (currentToken.getType()) {
			case 4: // text
				this.appendFieldText();
				break;

			default:
				this.finishField();
				return;
			}
		}
	}

	private void appendFieldText() throws Exception {
		switch (state) {
		case 0:
			fieldToken.reset(4); // text
			fieldToken.appendText(currentToken.getText());
			state = 1;
			break;

		case 1:
			fieldToken.appendText(currentToken.getText());
			break;

		default:
			throw new IllegalStateException("Unexpected state.");
		}
	}

	private void finishField() {
		switch (state) {
		case 0:
			// Nothing was buffered, so the non-text token in currentToken is returned as it is.
			break;

		case 1:
			pendingToken = currentToken;
			currentToken = fieldToken;
			state = 2;
			break;

		default:
			throw new IllegalStateException("Unexpected state.");
		}
	}

	@Override
	final RtfToken getToken() {
		return currentToken;
	}
}
