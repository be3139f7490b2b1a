/*
 * Supplies a Theme on request to code that needs theme data.
 */
package com.drarorel.tika.asp.words;

interface ThemeSource {
	/**
	 * Getting the theme may throw a checked exception.
	 */
	Theme getTheme() throws Exception;
}
