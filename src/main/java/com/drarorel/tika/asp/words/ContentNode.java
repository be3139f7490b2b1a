package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StrokeStyle;

final class ContentNode extends LineSpec {
	public final void accept(StrokeStyle s) {
		// Writes the content unchanged to the visitor's output.
		s.getOutput().write(getContent());
	}

	public final LineSpec copy() {
		ContentNode n = new ContentNode();
		// copyTo carries the shared state into the new node.
		copyTo(n);
		return n;
	}
}
