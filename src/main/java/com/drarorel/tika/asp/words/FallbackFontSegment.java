/*
 * Pairs a piece of text with an optional fallback font name; both are set once by a constructor
 * and only read afterwards.
 */
package com.drarorel.tika.asp.words;

final class FallbackFontSegment {
	/**
	 * A run built this way carries no fallback font name.
	 */
	FallbackFontSegment(String text) {
		this(text, null);
	}

	/**
	 * Neither argument is checked, so the text may also be null.
	 */
	FallbackFontSegment(String text, String fallbackFontName) {
		this.text = text;
		this.fallbackFontName = fallbackFontName;
	}

	final String getText() {
		return text;
	}

	final String getFallbackFontName() {
		return fallbackFontName;
	}

	/**
	 * Both null and an empty name mean no fallback.
	 */
	final boolean hasFallbackFont() {
		return com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(fallbackFontName);
	}

	private String text;

	private String fallbackFontName;
}
