/*
 * Configures CodePageProber for windows-1251 with language ru, a character string and false.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * windows-1251: Cyrillic (Russian, Bulgarian, Serbian, Ukrainian).
 */
final class Cp1251Prober extends CodePageProber {
	Cp1251Prober() {
		super("windows-1251", "ru", "\u043e\u0435\u0430\u0438\u043d\u0442\u0441\u0440\u0432\u043b", false);
	}
}
