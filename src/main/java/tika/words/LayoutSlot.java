/*
 * Tracks a canvas with its current width, height and a resize mode, and applies width changes to
 * the canvas's children or matrix. resize picks the strategy from the mode: modes 1 and 4 stretch
 * the first child horizontally and shift the second child, and any other mode scales the whole
 * container matrix. The helpers read the old width, so the stored width must be updated only after
 * they have run.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Matrix;
import tika.words.internal.MathUtil;
import tika.words.internal.ShapeElement;

final class LayoutSlot {
	private Canvas2 container;

	private int mode;

	private float width;

	private float height;

	LayoutSlot(Canvas2 container, float width, float height, int mode) {
		this.container = container;
		this.width = width;
		this.height = height;
		this.mode = mode;
	}

	/**
	 * A change in height alone is ignored, because only the width is compared; the matrix is
	 * created before the switch, so it exists even when a helper returns early.
	 */
	final void resize(float newWidth, float newHeight) {
		if (MathUtil.approxEqual(width, newWidth))
			return;

		if (container.getMatrix() == null)
			container.setMatrix(new Matrix());

		switch (mode) {
		case 1:
		case 4:
			// 1st child - scale X
			scaleFirstChild(newWidth);
			// 2nd child - move X
			shiftSecondChild(newWidth);
			break;

		default:
			applyScale(newWidth, newHeight);
			break;
		}

		width = newWidth;
	}

	final float getWidth() {
		return width;
	}

	final float getHeight() {
		return height;
	}

	final Canvas2 getContainer() {
		return container;
	}

	/**
	 * Scales both axes by the ratio of new to old size; widening 100 to 200 gives scaleX 2, so a
	 * geometry width of 50 becomes 25. Only this mode updates the stored height.
	 */
	private void applyScale(float newWidth, float newHeight) {
		ShapeElement shape = CollectionUtil.castTo(container.get(0), ShapeElement.class);

		if (shape == null)
			return;

		// scale matrix
		float scaleX = newWidth / width;
		float scaleY = newHeight / height;
		Matrix m = container.getMatrix();
		m.scale(scaleX, scaleY);
		height = newHeight;

		// scale geometry
		if (shape.getGeometry() != null)
			shape.getGeometry().setWidth(shape.getGeometry().getWidth() / scaleX);
	}

	private void scaleFirstChild(float newWidth) {
		ShapeElement shape = CollectionUtil.castTo(container.get(0), ShapeElement.class);

		if (shape == null)
			return;

		if (shape.getPen() == null)
			shape.setPen(new Matrix());

		// The first child is stretched by the width ratio with the vertical scale left at 1.
		shape.getPen().scale(newWidth / width, 1.0f);
	}

	private void shiftSecondChild(float newWidth) {
		if (container.getCount() < 2)
			return;

		ShapeElement shape = CollectionUtil.castTo(container.get(1), ShapeElement.class);

		if (shape == null)
			return;

		if (shape.getPen() == null)
			shape.setPen(new Matrix());

		// Half of the growth is applied; widening 100 to 140 moves the second child 20 to the
		// right.
		float deltaX = (newWidth - width) / 2f;
		shape.getPen().translate(deltaX, 0.0f);
	}
}
