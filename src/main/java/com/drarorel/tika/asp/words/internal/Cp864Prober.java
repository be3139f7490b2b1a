/*
 * Configures CodePageProber for IBM864 with language ar and the string of Cp1256Prober, and
 * returns false from hasCase.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * IBM864: DOS Arabic (letters in their presentation forms).
 */
final class Cp864Prober extends CodePageProber {
	Cp864Prober() {
		super("IBM864", "ar", "\u0627\u0644\u064a\u0645\u0648\u0646\u0647\u0631\u062a\u0628", false);
	}

	@Override
	protected final boolean hasCase() {
		return false;
	}
}
