/*
 * Configures CodePageProber for windows-1253 with language el; Cp737Prober passes the same string.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * windows-1253: Greek.
 */
final class Cp1253Prober extends CodePageProber {
	Cp1253Prober() {
		super("windows-1253", "el", "\u03b1\u03bf\u03b9\u03b5\u03c4\u03c3\u03bd\u03b7\u03c5\u03c1\u03c2\u03ac\u03ad\u03af\u03cc", false);
	}
}
