/*
 * Configures CodePageProber for IBM852 with a null language, a character string and true as the
 * last argument; hasCase is not overridden.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * IBM852: DOS Central European (Polish, Czech, Slovak, Hungarian, Slovenian, Croatian).
 */
final class Cp852Prober extends CodePageProber {
	Cp852Prober() {
		super("IBM852", null, "\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c\u010d\u010f\u011b\u0148\u0159\u0161\u0165\u016f\u017e\u00e1\u00e9\u00ed\u00f3\u00fa\u00fd\u0151\u0171\u00f6\u00fc", true);
	}
}
