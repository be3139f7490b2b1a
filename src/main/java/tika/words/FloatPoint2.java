/*
 * Immutable pair of float coordinates, set once by the constructor.
 */
package tika.words;

final class FloatPoint2 {
	FloatPoint2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	final float getX() {
		return x;
	}
	private float x;

	final float getY() {
		return y;
	}
	private float y;
}
