/*
 * Configures CodePageProber for windows-1255 with language he, a character string and false, and
 * overrides hasCase to return false.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * windows-1255: Hebrew.
 */
final class Cp1255Prober extends CodePageProber {
	Cp1255Prober() {
		super("windows-1255", "he", "\u05d9\u05d5\u05d4\u05dc\u05d0\u05de\u05e8\u05d1\u05ea\u05e9", false);
	}

	@Override
	protected final boolean hasCase() {
		return false;
	}
}
