/*
 * Holds the difference between two packed points. x comes from the float in the low 32 bits and y
 * from PackedPoint.unpackY, and comparisons use a 1e-4 tolerance.
 */
package tika.words.internal;

public final class Vector2D {
	public static final Vector2D ZERO = new Vector2D(0L,0L);

	public Vector2D(long from, long to) {
		this((Float.intBitsToFloat((int)to) - Float.intBitsToFloat((int)from)),(PackedPoint.unpackY(to) - PackedPoint.unpackY(from)));
	}

	private Vector2D(float x, float y) {
		super();
		this.dx = x;
		this.dy = y;
	}

	public final float getY() {
		return this.dy;
	}

	private final float dx;

	/**
	 * (1,2) and (-1,-2) are opposite; each component may differ from the exact negation by less
	 * than 1e-4.
	 */
	public final boolean isOpposite(Vector2D v) {
		return (
			approxEquals(this.dx, -v.dx) &&
			approxEquals(this.dy, -v.dy)
		);
	}

	private final float dy;

	public final boolean isYZero() {
		return approxEquals(this.dy,0.0f);
	}

	public final boolean isXZero() {
		return approxEquals(this.dx,0.0f);
	}

	/**
	 * Counts as positive only from 1e-4 up, so a dx of 5e-5 is not positive even though it is
	 * greater than zero.
	 */
	public final boolean isXPositive() {
		return this.dx >= 1.0E-4F;
	}

	private static boolean approxEquals(float val1, float val2) {
		return Math.abs(val1 - val2) < 1.0E-4f;
	}
}
