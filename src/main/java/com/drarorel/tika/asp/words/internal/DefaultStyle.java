/*
 * Holds the x and y difference between two packed points and tests it for zero, sign and negation
 * with a tolerance of 0.0001. Each point is a long: the low 32 bits are the bits of its x float,
 * and FixedPoint.getY reads its y.
 */
package com.drarorel.tika.asp.words.internal;

public final class DefaultStyle {
	
	public static final DefaultStyle ZERO = new DefaultStyle(0L, 0L);
	
	private final float deltaY;
	private final float deltaX;
	
	public DefaultStyle(long leftPoint, long rightPoint) {
		// Subtracts left from right on each axis, so x values 1.5 and 4.0 give deltaX 2.5. ZERO
		// uses this constructor, which gives zero on both axes.
		this(Float.intBitsToFloat((int) rightPoint) - Float.intBitsToFloat((int) leftPoint), FixedPoint.getY(rightPoint) - FixedPoint.getY(leftPoint));
	}
	
	private DefaultStyle(float deltaX, float deltaY) {
		this.deltaY = deltaY;
		this.deltaX = deltaX;
	}
	
	public final float getY() {
		return this.deltaY;
	}
	
	public final boolean isNegationOf(DefaultStyle other) {
		return nearlyEqual(this.deltaX, -other.deltaX) && nearlyEqual(this.deltaY, -other.deltaY);
	}
	
	public final boolean isYZero() {
		return nearlyEqual(this.deltaY, 0);
	}
	
	public final boolean isXZero() {
		return nearlyEqual(this.deltaX, 0);
	}
	
	public final boolean isXPositive() {
		// The tolerance applies here as well, so a deltaX of 0.00005 counts as zero and not as
		// positive.
		return this.deltaX >= 0.0001f;
	}
	
	private static boolean nearlyEqual(float value1, float value2) {
		return Math.abs(value1 - value2) < 0.0001f;
	}

}
