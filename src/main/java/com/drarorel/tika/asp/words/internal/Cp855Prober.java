/*
 * Configures CodePageProber for IBM855 with language ru and the string Cp1251Prober also passes.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * IBM855: DOS Cyrillic (Serbian, Macedonian, Bulgarian, Russian).
 */
final class Cp855Prober extends CodePageProber {
	Cp855Prober() {
		super("IBM855", "ru", "\u043e\u0435\u0430\u0438\u043d\u0442\u0441\u0440\u0432\u043b", false);
	}
}
