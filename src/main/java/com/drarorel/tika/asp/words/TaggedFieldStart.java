/*
 * Pairs a FieldStart node with the tag text it came from.
 */
package com.drarorel.tika.asp.words;

final class TaggedFieldStart {
	public TaggedFieldStart(FieldStart start, String tag) {
		this.start = start;
		this.tag = tag;
	}

	final FieldStart getStart() {
		return start;
	}

	final String getTag() {
		return tag;
	}

	private FieldStart start;
	private String tag;
}
