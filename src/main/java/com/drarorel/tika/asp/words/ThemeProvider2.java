package com.drarorel.tika.asp.words;

interface ThemeProvider2 {
	/**
	 * Getting the theme may throw a checked exception.
	 */
	Theme getTheme() throws Exception;
}
