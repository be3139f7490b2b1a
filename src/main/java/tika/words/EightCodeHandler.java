/*
 * Handler for the OLE control group that reports code 8.
 */
package tika.words;

import tika.words.internal.ContentSource;

final class EightCodeHandler extends OleControlGroup {
	EightCodeHandler(ContentSource source) throws Exception {
		super(source);
	}

	@Override
	final int getCode() {
		return 8;
	}
}
