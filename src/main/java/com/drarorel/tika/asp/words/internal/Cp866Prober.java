/*
 * Configures CodePageProber for IBM866 with language ru and the same string as Cp1251Prober.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * IBM866: DOS Cyrillic (Russian).
 */
final class Cp866Prober extends CodePageProber {
	Cp866Prober() {
		super("IBM866", "ru", "\u043e\u0435\u0430\u0438\u043d\u0442\u0441\u0440\u0432\u043b", false);
	}
}
