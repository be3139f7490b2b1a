/*
 * Configures CodePageProber for windows-1258 with language vi, a character string and true as the
 * last argument.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * windows-1258: Vietnamese (tone marks as combining marks).
 */
final class Cp1258Prober extends CodePageProber {
	Cp1258Prober() {
		super("windows-1258", "vi", "\u0103\u00e2\u0111\u00ea\u00f4\u01a1\u01b0\u00e0\u00e1\u00e3\u00e8\u00e9\u00ec\u00ed\u00f2\u00f3\u00f9\u00fa\u00fd", true);
	}
}
