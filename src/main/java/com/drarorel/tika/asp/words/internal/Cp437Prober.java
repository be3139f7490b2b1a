/*
 * Configures CodePageProber for IBM437 with a null language, a character string and true as the
 * last argument.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * IBM437: DOS United States (Western European letters and box drawing).
 */
final class Cp437Prober extends CodePageProber {
	Cp437Prober() {
		super("IBM437", null, "\u00e9\u00e8\u00e0\u00e7\u00f9\u00e2\u00ea\u00ee\u00f4\u00fb\u00e4\u00eb\u00ef\u00f6\u00fc\u00ff\u00f1\u00e1\u00ed\u00f3\u00fa\u00e6\u00df", true);
	}
}
