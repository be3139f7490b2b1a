/*
 * Configures CodePageProber for windows-1257 with language lt, a character string and true as the
 * last argument.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * windows-1257: Baltic (Lithuanian, Latvian, Estonian).
 */
final class Cp1257Prober extends CodePageProber {
	Cp1257Prober() {
		super("windows-1257", "lt", "\u0105\u010d\u0119\u0117\u012f\u0161\u0173\u016b\u017e\u0101\u0113\u012b\u0137\u013c\u0146\u0123\u00f5\u00e4\u00f6\u00fc", true);
	}
}
