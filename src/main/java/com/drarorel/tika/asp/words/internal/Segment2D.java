/*
 * Holds a line as four floats unpacked from two FixedPoint longs. It offers a sideways offset, a
 * perpendicular through a point, a parallel test and a line–line intersection. Instances never
 * change: each operation returns a new instance or writes into an array the caller owns. intersect
 * relies on overlaps to rule out the near-parallel case before it divides.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A straight line given by two points packed as FixedPoint longs (x as float bits in the low 32
 * bits, y in the high 32 bits). Offsets and intersections treat it as an unbounded line through
 * both points.
 */
public final class Segment2D {
	/**
	 * Directions whose cross product is below this are taken as parallel.
	 */
	private static final double PARALLEL_EPSILON = 1e-9;

	private final float x1;
	private final float y1;
	private final float x2;
	private final float y2;

	public Segment2D(long start, long end) {
		// The x coordinate is the float whose bits are the low 32 bits, reached by the int cast; y
		// comes from FixedPoint.getY.
		this(Float.intBitsToFloat((int) start), FixedPoint.getY(start),
				Float.intBitsToFloat((int) end), FixedPoint.getY(end));
	}

	private Segment2D(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public long getStart() {
		// Packs the stored floats back into the same layout, so a start point read here
		// round-trips through the public constructor.
		return FixedPoint.pack(x1, y1);
	}

	public long getEnd() {
		return FixedPoint.pack(x2, y2);
	}

	/**
	 * The line shifted sideways by the given distance along its normal (-dy, dx). A negative
	 * distance shifts it to the other side; a line whose points coincide is returned unshifted.
	 */
	public Segment2D offset(float distance) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double length = Math.sqrt(dx * dx + dy * dy);
		// Two coincident points give no direction, so the normal cannot be scaled to unit length;
		// returning early avoids a division by zero.
		if (length == 0.0) {
			return new Segment2D(x1, y1, x2, y2);
		}
		// The unit normal is scaled by the distance. Example: (0,0)-(2,0) with distance 1 gives dx
		// 2, dy 0, length 2, so ox 0 and oy 1, and the result is (0,1)-(2,1).
		float ox = (float) (-dy / length * distance);
		float oy = (float) (dx / length * distance);
		return new Segment2D(x1 + ox, y1 + oy, x2 + ox, y2 + oy);
	}

	/**
	 * The line through the given point at right angles to this one, with the same length.
	 */
	public Segment2D reflectAt(long point) {
		float px = Float.intBitsToFloat((int) point);
		float py = FixedPoint.getY(point);
		float dx = x2 - x1;
		float dy = y2 - y1;
		// The direction (dx, dy) is turned a quarter turn to (-dy, dx), which keeps its length.
		// Example: (0,0)-(3,0) at point (1,1) gives (1,1)-(1,4).
		return new Segment2D(px, py, px - dy, py + dx);
	}

	/**
	 * True when the two lines run parallel (in the same or in opposite directions), so they have
	 * no single point of intersection.
	 */
	public static boolean overlaps(Segment2D a, Segment2D b) {
		double cross = (double) (a.x2 - a.x1) * (b.y2 - b.y1) - (double) (a.y2 - a.y1) * (b.x2 - b.x1);
		// The cross product is divided by both lengths, which makes the test compare the sine of
		// the angle and not depend on how long the lines are. MIN_NORMAL keeps the divisor above
		// zero, so a degenerate line yields 0 and counts as parallel.
		double scale = Math.max(length(a) * length(b), Double.MIN_NORMAL);
		return Math.abs(cross) / scale < PARALLEL_EPSILON;
	}

	/**
	 * Stores the intersection point of the two lines in result[0] and returns true. Parallel
	 * lines have none: result[0] then gets the start point of b, the nearest point known to lie
	 * on b, and false is returned.
	 */
	public static boolean intersect(Segment2D a, Segment2D b, long[] result) {
		double adx = a.x2 - a.x1;
		double ady = a.y2 - a.y1;
		double bdx = b.x2 - b.x1;
		double bdy = b.y2 - b.y1;
		// This is computed before the parallel test but used only after it, so the division below
		// never sees a value near zero.
		double denominator = adx * bdy - ady * bdx;
		if (overlaps(a, b)) {
			result[0] = b.getStart();
			return false;
		}
		// Solve a.start + t * a.direction = b.start + u * b.direction for t.
		double t = ((b.x1 - a.x1) * bdy - (b.y1 - a.y1) * bdx) / denominator;
		// Moving t direction lengths along a from its start gives the shared point, which is
		// packed back into a FixedPoint long.
		result[0] = FixedPoint.pack((float) (a.x1 + t * adx), (float) (a.y1 + t * ady));
		return true;
	}

	private static double length(Segment2D s) {
		double dx = s.x2 - s.x1;
		double dy = s.y2 - s.y1;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
