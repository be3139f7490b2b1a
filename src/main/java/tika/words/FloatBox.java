/*
 * Holds a box's left, top and height as floats, packs its top-left and bottom-left corners into
 * long keys, and compares boxes by value so they can be used as hash keys.
 */
package tika.words;

import tika.words.internal.PackedPoint;

final class FloatBox {

	public FloatBox() {
	}

	FloatBox(float left, float top, float height) {
		this.x = left;
		this.y = top;
		this.height = height;
	}

	private float x;
	private float y;
	private float height;
	
	final long topLeftKey() {
		return PackedPoint.packFloats(this.x, this.y);
	}
	
	/**
	 * The bottom edge is y plus height, so a box with top 10 and height 5 packs the point (x, 15).
	 */
	final long bottomLeftKey() {
		return PackedPoint.packFloats(this.x, this.y + this.height);
	}	
	
	@Override
	public final boolean equals(Object ob) {
		if (ob instanceof FloatBox) {
			FloatBox otherBox = (FloatBox)ob;

			return this.x == otherBox.x && this.y == otherBox.y && this.height == otherBox.height;
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// Hashes the same three fields that equals compares, multiplying by 397 and XOR-ing in
		// each field's float bits.
		int hash = Float.floatToIntBits(this.height);

		hash = hash * 397 ^ Float.floatToIntBits(this.x);
		hash = hash * 397 ^ Float.floatToIntBits(this.y);

		return hash;
	}	
}
