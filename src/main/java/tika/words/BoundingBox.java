/*
 * Holds four packed points, with X as float bits in the low 32 bits and Y read through
 * PackedPoint, plus a center fixed at construction from the left and right points. scale pulls all
 * four points toward that center, and toRect averages pairs of coordinates into a Rect.
 */
package tika.words;

import tika.words.internal.PackedPoint;
import tika.words.internal.Rect;

final class BoundingBox {
	public BoundingBox(long left, long top, long right, long bottom) {
		// These zero assignments are overwritten at once by the arguments.
		this.left = 0L;
		this.top = 0L;
		this.right = 0L;
		this.bottom = 0L;
		this.center = 0L;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Center is the midpoint between the left and right points
		this.center = PackedPoint.packFloats((Float.intBitsToFloat((int) this.left) + Float.intBitsToFloat((int) this.right)) / 2.0F,
				(PackedPoint.unpackY(this.left) + PackedPoint.unpackY(this.right)) / 2.0F);
	}

	/**
	 * The center is not recomputed: left and right move symmetrically around it, so their midpoint
	 * stays the same.
	 */
	public final void scale(float factor) {
		this.left = this.scaleCoord(this.left, factor);
		this.top = this.scaleCoord(this.top, factor);
		this.right = this.scaleCoord(this.right, factor);
		this.bottom = this.scaleCoord(this.bottom, factor);
	}

	public final Rect toRect() {
		return Rect.of((Float.intBitsToFloat((int) this.left) + Float.intBitsToFloat((int) this.top)) / 2.0F,
				(PackedPoint.unpackY(this.left) + PackedPoint.unpackY(this.bottom)) / 2.0F,
				(Float.intBitsToFloat((int) this.bottom) + Float.intBitsToFloat((int) this.right)) / 2.0F,
				(PackedPoint.unpackY(this.top) + PackedPoint.unpackY(this.right)) / 2.0F);
	}

	private long scaleCoord(long point, float factor) {
		// The new coordinate is p - (p - c) * factor. Example: x 10, center 4, factor 0.5 gives 7.
		// Factor 0 leaves the point where it is, 1 moves it onto the center, and 2 mirrors it
		// through the center.
		return PackedPoint.packFloats(
				Float.intBitsToFloat((int) point) - (Float.intBitsToFloat((int) point) - Float.intBitsToFloat((int) this.center)) * factor,
				PackedPoint.unpackY(point) - (PackedPoint.unpackY(point) - PackedPoint.unpackY(this.center)) * factor);
	}

	public final long getLeft() {
		return this.left;
	}

	public final long getTop() {
		return this.top;
	}

	public final long getRight() {
		return this.right;
	}

	public final long getBottom() {
		return this.bottom;
	}

	public final long getCenter() {
		return this.center;
	}

	public final long[] toArray() {
		// Each call builds a new array, so changing the array doesn't change the box.
		return new long[] { this.left, this.top, this.right, this.bottom };
	}

	private long left;
	private long top;
	private long right;
	private long bottom;
	private long center;
}
