/*
 * Builds text into segments. Consecutive appends with the same fallback name merge into one
 * segment, and a change of name starts a new one. toRuns flushes the last pending text and returns
 * the segments in append order.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class TextRunBuilder {
	final void append(String text, String fallbackName) {
		// Empty pending text is never emitted, so a change of name before any text adds no empty
		// segment.
		if (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(pendingFallback, fallbackName)) {
			flushPending();
		}

		com.drarorel.tika.asp.words.internal.NodeUtils.appendString(pending, text);
		pendingFallback = fallbackName;
	}

	final FallbackFontSegment[] toRuns() {
		flushPending();
		return runs.toArray(new FallbackFontSegment[0]);
	}

	private void flushPending() {
		if (pending.length() > 0) {
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(runs, new FallbackFontSegment(pending.toString(), pendingFallback));
			pending.setLength(0);
		}
	}

	private ArrayList<FallbackFontSegment> runs = new ArrayList<FallbackFontSegment>();

	private StringBuilder pending = new StringBuilder();

	private String pendingFallback;
}
