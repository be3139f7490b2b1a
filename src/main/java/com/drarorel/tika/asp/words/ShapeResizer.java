package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.Transform;

/**
 * A resizer which adjusts the size of a single {@link DrawCanvas}.
 */
final class ShapeResizer {
	/**
	 * Initializes a new instance of the {@link ShapeResizer} class.
	 * <p>
	 * Creates a resizer instance which adjust size
	 * for the specified {@link DrawCanvas} with an initial size and behavior.</p>
	 *
	 * @param shape    The shape to resize.
	 * @param width    The initial width.
	 * @param height   The initial height.
	 * @param behavior Defines resize behavior of the resizer.
	 */
	ShapeResizer(DrawCanvas shape, float width, float height, int behavior) {
		// Holds the caller's canvas, so every resize changes that canvas directly.
		this.elements = shape;
		this.width = width;
		this.height = height;
		this.mode = behavior;
	}

	/**
	 * Only a change of width triggers work. A call with the same width returns at once, even when
	 * the height differs.
	 */
	final void resize(float width, float height) {
		if (DoubleUtil.areEqual(this.width, width))
			return;//no change

		DrawCanvas canvas = this.elements;
		// scaleShape scales the canvas transform, so the canvas must have one before the switch.
		if (canvas.getTransform() == null) {
			canvas.setTransform(new Transform());
		}

		// Modes 1 and 4 stretch element 0 horizontally, shift element 1 and keep the height. Every
		// other mode scales the whole canvas.
		switch (this.mode) {
//NOTE: fall-through
		case 1:
		case 4:
			scaleFirst(width);
			shiftSecond(width);
			break;
		default:
			scaleShape(width, height);
			break;
		}

		// Set last because the helpers divide by the old width.
		this.width = width;
	}

	/**
	 * Gets the width of the resizer.
	 */
	final float getWidth() {
		return this.width;
	}

	/**
	 * Gets the height of the resizer.
	 */
	final float getHeight() {
		return this.height;
	}

	/**
	 * Gets the shape that the resizer resizes.
	 */
	final DrawCanvas getElements() {
		return this.elements;
	}

	private void scaleShape(float width, float height) {
		ShapeNode element;
		if ((element = NodeUtils.as(
				this.elements.getChild(0), ShapeNode.class)) == null)
			return;

		float sx = width / this.width;
		float sy = height / this.height;

		this.elements.getTransform().scale(sx, sy);

		// Only this branch updates the height.
		this.height = height;

		//update the dimension
		if (element.getStroke() != null) {
			// Divides by sx against the canvas scale. For example, width 100 to 200 gives sx 2, so
			// a dimension of 10 becomes 5.
			element.getStroke().setWidth(element.getStroke().getWidth() / sx);
		}
	}

	private void scaleFirst(float width) {
		ShapeNode element;
		if ((element = NodeUtils.as(
				this.elements.getChild(0), ShapeNode.class)) == null)
			return;

		if (element.getTransform() == null) {
			element.setTransform(new Transform());
		}

		// For example, width 100 to 150 gives a horizontal scale of 1.5. The vertical scale stays
		// 1.
		float scale = width / this.width;

		element.getTransform().scale(scale, 1);
	}

	private void shiftSecond(float width) {
		if (this.elements.getCount() < 2)
			return;

		ShapeNode element;
		if ((element = NodeUtils.as(
				this.elements.getChild(1), ShapeNode.class)) == null)
			return;

		if (element.getTransform() == null) {
			element.setTransform(new Transform());
		}

		// Moves element 1 by half the growth. For example, width 100 to 160 shifts it 30 to the
		// right.
		float shift = (width - this.width) / 2;

		element.getTransform().translate(shift, 0);
	}

	private float width;
	private float height;
	private int mode;
	private DrawCanvas elements;
}
