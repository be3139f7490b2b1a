/*
 * Holds one link whose fields are all final: the constructor copies the two inherited backgrounds
 * and the closing flag. The getters hand these back to whatever builds the next link or formats a
 * paragraph or table.
 */
package com.drarorel.tika.asp.words;

/**
 * One link of the chain of background colours that HTML boxes pass on to what they contain: the
 * background a containing block starts with (left edge; paragraphs and tables take it) and the
 * background of an inline box that runs on into the next block (right edge; the paragraph's font
 * takes it). A body, or a box that stands for the body, closes the chain: nothing inside it
 * inherits a background through it.
 */
final class ChainNode {

	/**
	 * @param isRoot   an html or body box, whose own background never passes on (the caller
	 *                 already leaves it out of left and right, so it is not kept)
	 * @param parent   the link this one continues, or null for a root; left and right already
	 *                 hold what it passes on, so it is not kept
	 * @param bodyLike the box is the body or stands for it, and closes the chain
	 */
	ChainNode(PropertyValue left, PropertyValue right, boolean isRoot, ChainNode parent, boolean bodyLike) {
		this.left = left;
		this.right = right;
		// Only bodyLike is stored; isRoot and parent change nothing here, so two links with equal
		// left, right and bodyLike behave alike.
		this.closed = bodyLike;
	}

	/** The background-color of the containing block, or null. */
	final PropertyValue getLeft() {
		return left;
	}

	/** The background-color of the inline box that runs on, or null. */
	final PropertyValue getRight() {
		return right;
	}

	final boolean isClosed() {
		return closed;
	}

	private final PropertyValue left;
	private final PropertyValue right;
	private final boolean closed;
}
