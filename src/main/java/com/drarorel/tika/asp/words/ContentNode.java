package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StrokeStyle;

/**
 * The line end at the end of a line (a:tailEnd): its type, width and length.
 */
final class ContentNode extends LineSpec {
	/**
	 * Sets the end arrow of the stroke's pen from this line end (ArrowHead sets the start one).
	 */
	public final void applyTo(StrokeStyle s) {
		s.getBorders().setRightBorder(toBorderSpec());
	}

	public final LineSpec copy() {
		ContentNode n = new ContentNode();
		// copyTo carries the shared state into the new node.
		copyTo(n);
		return n;
	}
}
