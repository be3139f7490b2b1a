/*
 * Places canvases left to right. Each one gets a fresh translation equal to the running offset,
 * and then its width is added to the offset. limit packs the total width with the largest Y part
 * seen so far. Because advance moves only the offset, a trailing gap is not in limit until
 * something else is appended.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * Lays out {@link DrawCanvas} elements one after another in a single line.
 */
final class HorizontalLayout {
	/**
	 * Initializes a new instance of the {@link HorizontalLayout} class.
	 */
	HorizontalLayout() {
		super();

		// Every appended canvas becomes a child of this one canvas.
		this.content = new DrawCanvas();
	}

	/**
	 * Appends the specified element after the previous element.
	 *
	 * @param element  The element to append.
	 * @param spacing  Not used.
	 * @param location The packed size of the element; its low part advances the offset.
	 */
	final void append(DrawCanvas element, float spacing, long location) {
		// Discards any transform the element already had.
		element.setTransform(new Transform());
		//NOTE shift the inner elements by former accumulated width
		element.getTransform().translate(this.offset, 0);

		this.content.append(element);

		//accumulated the offset
		this.offset += Float.intBitsToFloat((int) location);
		// Packs the new offset with the larger extent seen so far.
		this.limit = FloatUtil.packFloats(this.offset,
				Math.max(FloatUtil.unpackY(this.limit), FloatUtil.unpackY(location)));
	}

	/**
	 * Advances the offset for the next element by the specified width.
	 *
	 * @param width The width to advance by.
	 */
	final void advance(float width) {
		// The limit is not updated here. It catches up on the next append.
		this.offset += width;
	}

	/**
	 * Gets the content in a single line layout.
	 */
	final DrawCanvas getContent() {
		return this.content;
	}

	/**
	 * Gets the packed size of the content.
	 */
	final long getLimit() {
		return this.limit;
	}

	/**
	 * The x position where the next element starts.
	 */
	private float offset;
	private DrawCanvas content;
	private long limit = 0/*sizeless*/;
}
