/*
 * Configures CodePageProber for windows-1256 with language ar and returns false from hasCase;
 * Cp864Prober shares its string.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * windows-1256: Arabic.
 */
final class Cp1256Prober extends CodePageProber {
	Cp1256Prober() {
		super("windows-1256", "ar", "\u0627\u0644\u064a\u0645\u0648\u0646\u0647\u0631\u062a\u0628", false);
	}

	@Override
	protected final boolean hasCase() {
		return false;
	}
}
