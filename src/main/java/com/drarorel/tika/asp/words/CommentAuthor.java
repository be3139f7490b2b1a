/*
 * Holds a comment author's name together with a DateValue; both are set once in the constructor
 * and are only read back through the getters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

final class CommentAuthor {
	CommentAuthor(String name, DateValue settings) {
		authorName = name;
		this.settings = settings;
	}

	final String getAuthor() {
		return authorName;
	}

	final DateValue getSettings() {
		return settings;
	}

	private String authorName;
	private DateValue settings;
}
