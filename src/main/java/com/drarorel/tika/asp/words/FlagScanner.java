/*
 * A zero-length scanner around one FlagCharSource. After a scan, hasMatched tells the caller
 * whether an accept callback fired.
 */
package com.drarorel.tika.asp.words;

final class FlagScanner extends com.drarorel.tika.asp.words.internal.ScannerBase {
	@Override
	public final com.drarorel.tika.asp.words.internal.CharSource getReader() {
		return reader;
	}

	@Override
	public final int getLength() {
		return 0;
	}

	final boolean hasMatched() {
		return reader.hasMatched();
	}

	private FlagCharSource reader = new FlagCharSource();
}
